/*
 * Runnable that performs one of three deferred calls chosen by a. Value 0 hands an
 * OptionalProvider and a Provider to ComponentRuntime.b, and 1 hands a LazySet and a Provider to
 * ComponentRuntime.d. Any other value passes a map entry and an Event to EventBus.a.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class d_2 implements Runnable {
    public final int a;
    public final Object c;
    public final Object b;

    /**
     * The arguments arrive in the order a, c, b, and run passes c first.
     */
    public d_2(int a, Object c, Object b) {
        this.a = a;
        this.c = c;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ComponentRuntime.b((OptionalProvider) this.c, (Provider) this.b);
                return;
            case 1:
                ComponentRuntime.d((LazySet) this.c, (Provider) this.b);
                return;
            default:
                EventBus.a((Map.Entry) this.c, (Event) this.b);
                return;
        }
    }
}
