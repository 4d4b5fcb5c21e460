/*
 * Defines how a value of type T is written to a JSON writer and read back from a JSON reader.
 */
package com.netease.android.cloudgame.share;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public abstract class TypeAdapter<T> {
    public abstract void write(JsonWriter out, T value) throws IOException;

    public abstract T read(JsonReader in) throws JsonParseException, MalformedURLException, UnknownHostException;
}
