/*
 * Supplies a new empty ArrayDeque on each create call and ignores the context argument.
 */
package com.netease.android.cloudgame.share;

import java.util.ArrayDeque;

public class ArrayDequeConstructor implements InstanceCreator {
    public ArrayDequeConstructor(ConstructorContext context) {
    }

    @Override
    public Object create() {
        return new ArrayDeque();
    }
}
