/*
 * Wraps another adapter so that JSON nulls are handled here and the delegate only ever sees
 * non-null values in either direction.
 */
package com.netease.android.cloudgame.share;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public class NullSafeTypeAdapter extends TypeAdapter {
    public final TypeAdapter delegate;

    public NullSafeTypeAdapter(TypeAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object read(JsonReader reader) throws JsonParseException, MalformedURLException, UnknownHostException {
        if (reader.peek() == JsonToken.NULL) {
            // Consuming the null token moves the reader past it, so the next read starts on the
            // following token.
            reader.nextNull();
            return null;
        } else {
            return this.delegate.read(reader);
        }
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // A null value is written as a JSON null and is never passed to the delegate.
        if (value == null) {
            writer.nullValue();
        } else {
            this.delegate.write(writer, value);
        }
    }
}
