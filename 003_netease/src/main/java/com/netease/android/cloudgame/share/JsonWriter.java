/*
 * Wraps android.util.JsonWriter. Every access through out() first copies the public lenient flag
 * onto it, so a change to the flag applies to the next write.
 */
package com.netease.android.cloudgame.share;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON through android.util.JsonWriter. A lenient writer also takes a lone primitive or
 * null as the whole document.
 */
public final class JsonWriter {
    public boolean lenient;
    private final android.util.JsonWriter out;

    public JsonWriter(Writer writer) {
        out = new android.util.JsonWriter(writer);
    }

    public android.util.JsonWriter out() {
        out.setLenient(lenient);
        return out;
    }

    /**
     * The null goes through out(), so the current lenient setting is applied before it is written.
     */
    public JsonWriter nullValue() throws IOException {
        out().nullValue();
        return this;
    }
}
