/*
 * Supplies a new empty ArrayList on each create call and ignores the context argument.
 */
package com.netease.android.cloudgame.share;

import java.util.ArrayList;

public class ArrayListConstructor implements InstanceCreator {
    public ArrayListConstructor(ConstructorContext context) {
    }

    @Override
    public Object create() {
        return new ArrayList();
    }
}
