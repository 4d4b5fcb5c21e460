/*
 * Splits a reflected Type into the full type and the Class used for lookups by raw type.
 */
package com.netease.android.cloudgame.share;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A type with its raw class: a class is its own raw type, List<String> has List, and anything
 * else has Object.
 */
public class TypeToken<T> {
    public final Type type;
    public final Class<? super T> rawType;

    @SuppressWarnings("unchecked")
    public TypeToken(Type type) {
        this.type = type;
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        // Type variables, wildcards and generic arrays are not Class instances. For a T or a ?
        // extends Number, rawType is therefore Object.class.
        this.rawType = (Class<? super T>) (raw instanceof Class ? raw : Object.class);
    }
}
