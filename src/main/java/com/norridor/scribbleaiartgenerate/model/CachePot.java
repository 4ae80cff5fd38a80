/*
 * Keeps one process-wide store of objects that are pushed and later popped, with each pop removing
 * its entry. Keys can be longs, classes, strings, or a string group with an int; a group's entries
 * sit in an inner map stored under the group string.
 */
package com.norridor.scribbleaiartgenerate.model;

import java.util.HashMap;
import java.util.Map;

public class CachePot {

    private static volatile CachePot instance;
    
    /**
     * Long and Class keys never collide with String keys, but a plain string entry and a group
     * with the same name share one slot.
     */
    private final Map<Object, Object> pot = new HashMap<>();

    public static CachePot getInstance() {
        if (instance == null) {
            synchronized (CachePot.class) {
                if (instance == null) {
                    instance = new CachePot();
                }
            }
        }
        return instance;
    }

    private <T> T popObject(Object key) {
        
        return (T) pot.remove(key);
    }

    private void pushObject(Object key, Object value) {
        pot.put(key, value);
    }

    public void clear() {
        pot.clear();
    }

    public void clear(String key) {
        Object cache = pot.get(key);
        if (!(cache instanceof Map)) {
            return;
        }
        Map<?, ?> map = (Map<?, ?>) cache;
        map.clear();
        pop(key);
    }

    public <T> T pop(long key) {
        return popObject(key);
    }

    public <T> T pop(Class zlass) {
        return popObject(zlass);
    }

    public <T> T pop(String key) {
        return popObject(key);
    }

    public <T> T pop(String group, int key) {
        Object cache = pot.get(group);
        if (!(cache instanceof Map)) {
            return null;
        }
        Map map = (Map) cache;
        try {
            return (T) map.remove(key);
        } finally {
            // The check runs after the removal, so push("g", 1, a) then pop("g", 1) returns a,
            // empties the inner map, drops "g" and lowers size() by one.
            if (map.isEmpty()) {
                pop(group);
            }
        }
    }

    public void push(long key, Object value) {
        pushObject(key, value);
    }

    public void push(Object value) {
        // Keyed by the runtime class, so pop(Class) must be given that exact class, not a
        // supertype.
        pushObject(value.getClass(), value);
    }

    public void push(String group, int key, Object value) {
        Object cache = pot.get(group);
        Map<Integer, Object> map;
        // Any value under the group name that is not a map is replaced by a new inner map.
        if (!(cache instanceof Map)) {
            map = new HashMap<>();
            pushObject(group, map);
        } else {
            map = (Map) cache;
        }
        map.put(key, value);
    }

    public void push(String key, Object value) {
        pushObject(key, value);
    }

    public int size() {
        return pot.size();
    }

    public int size(String group) {
        Object cache = pot.get(group);
        if (!(cache instanceof Map)) {
            return 0;
        }
        return ((Map) cache).size();
    }
}
