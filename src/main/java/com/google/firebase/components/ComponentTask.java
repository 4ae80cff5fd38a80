/*
 * Holds two untyped arguments and a kind code, and when run dispatches them: kind 0 casts them to
 * a LazySet and Provider for ComponentRuntime.addProvider, while every other kind casts them to a
 * map entry and Event for EventBus.deliver.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class ComponentTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ComponentTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ComponentRuntime.addProvider((LazySet) first, (Provider) second);
                return;
            default:
                EventBus.deliver((Map.Entry) first, (Event) second);
                return;
        }
    }
}
