/*
 * Supplies a new empty ConcurrentSkipListMap on each create call, ordered by natural key order
 * because no comparator is given.
 */
package com.netease.android.cloudgame.share;

import java.util.concurrent.ConcurrentSkipListMap;

public class ConcurrentSkipListMapConstructor implements InstanceCreator {
    public ConcurrentSkipListMapConstructor(ConstructorContext context) {
    }

    @Override
    public Object create() {
        return new ConcurrentSkipListMap();
    }
}
