/*
 * Provider whose get dispatches on a. Values 0 and 1 pass b as a ComponentRegistrar to two runtime
 * factories, and any other value passes b as a String to ComponentDiscovery.a.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class b_2 implements Provider {
    public final int a;
    public final Object b;

    public b_2(Object b, int a) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final Object get() {
        switch (this.a) {
            case 0:
                return ComponentRuntime.c((ComponentRegistrar) this.b);
            case 1:
                return ComponentRuntime.Builder.a((ComponentRegistrar) this.b);
            default:
                return ComponentDiscovery.a((String) this.b);
        }
    }
}
