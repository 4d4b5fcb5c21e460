package com.netease.android.cloudgame.share;

/**
 * Returns an adapter for the type, or null when this factory does not handle it.
 */
public interface TypeAdapterFactory {
    <T> TypeAdapter<T> create(Gson context, TypeToken<T> type);
}
