// Stand-in for Firebase components: adds a late-registered provider to its set.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class ComponentRuntime {
    private ComponentRuntime() {
    }

    public static <T> void addProvider(LazySet<T> lazySet, Provider<T> provider) {
        lazySet.add(provider);
    }
}
