package com.google.firebase.components;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingRegistrar;

public final class a_2 implements ComponentFactory {
    public final int a;
    public final Object b;

    public a_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Tag 0 delegates to Component.c; any other tag casts the stored object to
        // FirebaseInAppMessagingRegistrar, so it must be one.
        switch (this.a) {
            case 0:
                return Component.c(this.b, componentContainer);
            default:
                return FirebaseInAppMessagingRegistrar.a((FirebaseInAppMessagingRegistrar) this.b, componentContainer);
        }
    }
}
