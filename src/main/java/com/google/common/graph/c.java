package com.google.common.graph;

import com.google.common.base.Function;

/**
 * Holds a selector tag and one stored object; apply picks the delegate by the tag.
 */
public final class c implements Function {
    public final int a;
    public final Object b;

    public c(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object apply(Object obj) {
        // Tag 0 hands the stored object to AbstractBaseGraph$2; any other tag treats the input as
        // a NodeConnection.
        switch (this.a) {
            case 0:
                return AbstractBaseGraph$2.c((AbstractBaseGraph$2) this.b, obj);
            default:
                return DirectedGraphConnections.a(this.b, (DirectedGraphConnections.NodeConnection) obj);
        }
    }
}
