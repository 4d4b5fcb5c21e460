/*
 * JSON array node that keeps its elements in an insertion-ordered list. Equality, hashing and
 * iteration all delegate to that list, so two arrays are equal when their items match in order.
 */
package com.netease.android.cloudgame.share;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
    public final List<JsonElement> items = new ArrayList<>();

    public boolean equals(Object obj) {
        return obj == this || obj instanceof JsonArray && ((JsonArray)obj).items.equals(items);
    }

    public int hashCode() {
        return items.hashCode();
    }

    public Iterator<JsonElement> iterator() {
        return items.iterator();
    }
}
