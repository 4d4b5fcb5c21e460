/*
 * Only the nested abstract adapter type is declared here; it is a TypeAdapter that also has the
 * ReflectionMarker type.
 */
package com.netease.android.cloudgame.share;

/**
 * Holds the type of the adapters that read and write an object field by field.
 */
public final class ReflectiveTypeAdapterFactory {
    public abstract static class ReflectiveAdapter<T> extends TypeAdapter<T> implements ReflectionMarker {
    }
}
