package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

/**
 * Kind 0 passes first and second on as a LazySet and a Provider, and any other kind as a Map.Entry
 * and an Event. A pair of the wrong types throws ClassCastException in run.
 */
public final class g_2 implements Runnable {
    public final int d;
    public final Object e;
    public final Object f;

    public g_2(Object first, Object second, int kind) {
        this.d = kind;
        this.e = first;
        this.f = second;
    }

    @Override
    public final void run() {
        int kind = this.d;
        Object second = this.f;
        Object first = this.e;
        switch (kind) {
            case 0:
                ComponentRuntime.c((LazySet) first, (Provider) second);
                return;
            default:
                EventBus.a((Map.Entry) first, (Event) second);
                return;
        }
    }
}
