/*
 * Builds an empty EnumSet for a declared generic type, taking the enum class from the type's first
 * type argument.
 */
package com.netease.android.cloudgame.share;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public class EnumSetInstanceCreator implements InstanceCreator {
    public final Type type;

    /**
     * context is not kept; only type is used by create.
     */
    public EnumSetInstanceCreator(ConstructorContext context, Type type) {
        this.type = type;
    }

    @Override
    public Object create() {
        if (!(type instanceof ParameterizedType)) {
            throw new InvalidTypeException("Invalid EnumSet type: " + type.toString());
        } else {
            Type[] typeArguments = ((ParameterizedType)type).getActualTypeArguments();
            // EnumSet<Color> yields Color.class and an empty set; a raw EnumSet, or an argument
            // that is not a Class such as a type variable, throws InvalidTypeException.
            if (!(typeArguments[0] instanceof Class)) {
                throw new InvalidTypeException("Invalid EnumSet type: " + type.toString());
            } else {
                // noinspection unchecked
                return EnumSet.noneOf((Class)typeArguments[0]);
            }
        }
    }
}
