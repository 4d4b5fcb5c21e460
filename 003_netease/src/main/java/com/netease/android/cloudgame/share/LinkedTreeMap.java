package com.netease.android.cloudgame.share;

import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in insertion order.
 */
public final class LinkedTreeMap<K, V> extends LinkedHashMap<K, V> {
}
