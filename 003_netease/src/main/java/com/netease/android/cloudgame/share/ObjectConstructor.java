/*
 * Builds an instance for the given reflected type.
 */
package com.netease.android.cloudgame.share;

import java.lang.reflect.Type;

public interface ObjectConstructor<T> {
    T construct(Type type);
}
