/*
 * JSON object node whose members live in a LinkedTreeMap keyed by name; equality and hashing
 * delegate to that map.
 */
package com.netease.android.cloudgame.share;

public final class JsonObject extends JsonElement {
    public final LinkedTreeMap<String, JsonElement> members = new LinkedTreeMap<>();

    public boolean equals(Object obj) {
        return obj == this || obj instanceof JsonObject && ((JsonObject)obj).members.equals(members);
    }

    public int hashCode() {
        return members.hashCode();
    }
}
