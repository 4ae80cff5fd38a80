// Stand-in for Firebase components: delivers an event to one handler on that handler's executor.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

public final class EventBus {
    private EventBus() {
    }

    public static <T> void deliver(Map.Entry<EventHandler<T>, Executor> entry, Event<T> event) {
        entry.getValue().execute(() -> entry.getKey().handle(event));
    }
}
