/*
 * Lookup asks each factory in list order and passes this Gson to each as context, so the list's
 * order decides which factory wins. The list is the one the caller handed in.
 */
package com.netease.android.cloudgame.share;

import java.util.List;

/**
 * Finds a type's adapter: the first factory that does not answer null wins.
 */
public final class Gson {
    public final List<TypeAdapterFactory> factories;

    public Gson(List<TypeAdapterFactory> factories) {
        this.factories = factories;
    }

    public <T> TypeAdapter<T> getAdapter(TypeToken<T> type) {
        for (TypeAdapterFactory factory : factories) {
            TypeAdapter<T> adapter = factory.create(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        // The exception is reached when the list is empty or when every factory returns null.
        throw new IllegalArgumentException("No adapter for " + type.type);
    }
}
