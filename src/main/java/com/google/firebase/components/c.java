package com.google.firebase.components;

import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplayRegistrar;

public final class c implements ComponentFactory {
    public final int a;
    public final Object b;

    public c(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Tag 0 delegates to Component.b; any other tag casts the stored object to
        // FirebaseInAppMessagingDisplayRegistrar, so it must be one.
        switch (this.a) {
            case 0:
                return Component.b(this.b, componentContainer);
            default:
                return FirebaseInAppMessagingDisplayRegistrar.a((FirebaseInAppMessagingDisplayRegistrar) this.b, componentContainer);
        }
    }
}
