/*
 * Base of the JSON node types. It offers a checked cast to a primitive value and renders any node
 * as JSON text through the shared element adapter.
 */
package com.netease.android.cloudgame.share;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {
    public PrimitiveValue asJsonPrimitive() {
        if (this instanceof PrimitiveValue) {
            return (PrimitiveValue)this;
        } else {
            throw new IllegalStateException("Not a JSON Primitive: " + this);
        }
    }
    public String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.lenient = true;
            TypeAdapters.JSON_ELEMENT.write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            // A StringWriter does not raise I/O errors, so one here is treated as impossible
            // rather than passed to the caller.
            throw new AssertionError(e);
        }
    }
}
