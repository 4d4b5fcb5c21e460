/*
 * Supplies a new empty LinkedHashSet on each create call and ignores the context argument.
 */
package com.netease.android.cloudgame.share;

import java.util.LinkedHashSet;

public class LinkedHashSetConstructor implements InstanceCreator {
    public LinkedHashSetConstructor(ConstructorContext context) {
    }

    @Override
    public Object create() {
        return new LinkedHashSet();
    }
}
