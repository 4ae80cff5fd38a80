// Stand-in for Firebase components: a set of providers whose values are read on get().
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.LinkedHashSet;
import java.util.Set;

public class LazySet<T> implements Provider<Set<T>> {
    private final Set<Provider<T>> providers = new LinkedHashSet<>();

    public synchronized void add(Provider<T> provider) {
        providers.add(provider);
    }

    @Override
    public synchronized Set<T> get() {
        Set<T> values = new LinkedHashSet<>();
        for (Provider<T> provider : providers) {
            values.add(provider.get());
        }
        return values;
    }
}
