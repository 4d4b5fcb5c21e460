package com.netease.android.cloudgame.share;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Wraps a declared-type adapter. Writing may switch to the adapter for the value's runtime class;
 * reading always uses the delegate.
 */
public final class RuntimeTypeAdapter<T>  extends TypeAdapter<T> {
    public final Gson gson;
    public final TypeAdapter<T> delegate;
    public final Type declaredType;

    public RuntimeTypeAdapter(Gson context, TypeAdapter<T> delegate, Type declaredType) {
        this.gson = context;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        // The runtime type's adapter is preferred unless it is reflective
        // while the declared type's adapter is not.

        TypeAdapter chosen = delegate;
        // A null value keeps the declared type, so null is always written by the delegate.
        Type runtimeType = getRuntimeTypeIfMoreSpecific(declaredType, value);
        // Identity check: when the runtime class is the declared Class itself, the same object
        // comes back and no extra adapter is looked up.
        if (runtimeType != declaredType) {
            TypeAdapter runtimeTypeAdapter = gson.getAdapter(new TypeToken(runtimeType));
            if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.ReflectiveAdapter)) {
                // Non-reflective adapter for the runtime type
                chosen = runtimeTypeAdapter;
            } else if (!(delegate instanceof ReflectiveTypeAdapterFactory.ReflectiveAdapter)) {
                // Runtime type only has a reflective adapter, the declared type has a non-reflective one
                chosen = delegate;
            } else {
                // Both reflective: use the adapter for the runtime type
                chosen = runtimeTypeAdapter;
            }
        }
        chosen.write(out, value);
    }


    @Override
    public T read(JsonReader reader) throws JsonParseException, MalformedURLException, UnknownHostException {
        return delegate.read(reader);
    }

    /**
     * Finds a compatible runtime type if it is more specific
     */
    private static Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
        if (value != null) {
            // Only Object, type variables and plain classes are widened. Parameterized types keep
            // their arguments. For example, declared Object with value "abc" gives String.class.
            if (type == Object.class || (type instanceof TypeVariable<?>) || (type instanceof Class<?>) ) {
                return value.getClass();
            }
        }
        return type;
    }
}
