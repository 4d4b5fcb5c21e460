/*
 * Applies one adapter to a base type and all of its subtypes. create wraps that adapter for each
 * requested type, so reads are checked against the exact requested class while writes pass
 * straight through.
 */
package com.netease.android.cloudgame.share;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public final class TypeHierarchyAdapterFactory implements TypeAdapterFactory {
    public final Class baseType;
    public final TypeAdapter adapter;

    public TypeHierarchyAdapterFactory(Class baseType, TypeAdapter adapter) {
        this.baseType = baseType;
        this.adapter = adapter;
    }

    public <T2> TypeAdapter<T2> create(Gson context, TypeToken<T2> type) {
        final Class<? super T2> rawType = type.rawType;
        // isAssignableFrom also matches baseType itself; any unrelated type gets null.
        if (!baseType.isAssignableFrom(rawType)) {
            return null;
        }

        return new TypeAdapter<T2>() {
            @SuppressWarnings("unchecked")
            public T2 read(JsonReader reader) throws JsonParseException, MalformedURLException, UnknownHostException {
                T2 value = (T2) adapter.read(reader);
                // The shared adapter may return any subtype of baseType. If a subclass B is
                // requested but a sibling C is read, this throws instead of returning a value of
                // the wrong type; null passes through unchanged.
                if (value != null && !rawType.isInstance(value)) {
                    throw new JsonTypeException("Expected a " + rawType.getName()
                            + " but was " + value.getClass().getName());
                }
                return value;
            }

            public void write(JsonWriter out, T2 value) throws IOException {
                adapter.write(out, value);
            }
        };
    }

    public String toString() {
        return "Factory[typeHierarchy=" + baseType.getName()
                + ",adapter=" + adapter + "]";
    }
}
