/*
 * JSON null node: every instance equals every other and shares one class-based hash, so INSTANCE
 * can stand for all of them.
 */
package com.netease.android.cloudgame.share;

public final class JsonNull extends JsonElement {
    public static final JsonNull INSTANCE = new JsonNull();

    @Deprecated
    public JsonNull() {
    }

    public boolean equals(Object obj) {
        return this == obj || obj instanceof JsonNull;
    }

    public int hashCode() {
        return JsonNull.class.hashCode();
    }
}
