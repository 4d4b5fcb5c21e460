/*
 * Wraps android.util.JsonReader and reports its next token as this package's JsonToken. Checked
 * IOExceptions become unchecked JsonParseExceptions.
 */
package com.netease.android.cloudgame.share;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads JSON through android.util.JsonReader; read errors become JsonParseException.
 */
public final class JsonReader {
    public final android.util.JsonReader in;

    public JsonReader(Reader reader) {
        in = new android.util.JsonReader(reader);
    }

    public JsonToken peek() {
        try {
            // The conversion goes by constant name, so JsonToken needs a constant for every name
            // the Android reader can report, or valueOf throws IllegalArgumentException.
            return JsonToken.valueOf(in.peek().name());
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
    }

    public void nextNull() {
        try {
            in.nextNull();
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
    }
}
