/*
 * JSON_ELEMENT converts between a JsonElement tree and JSON text by recursion. Writing walks the
 * tree depth first, and reading builds the tree from the next token. Both public methods step past
 * this package's wrappers to the underlying Android reader and writer, so each recursion works on
 * a single stream. Reading turns an IOException into a JsonParseException, while writing passes it
 * on to the caller.
 */
package com.netease.android.cloudgame.share;

import java.io.IOException;
import java.util.Map;

/**
 * Adapters for the JSON tree types.
 */
public final class TypeAdapters {
    /**
     * Writes and reads a JsonElement tree: null, primitive, array or object.
     */
    public static final TypeAdapter<JsonElement> JSON_ELEMENT = new TypeAdapter<JsonElement>() {
        @Override
        public void write(JsonWriter out, JsonElement value) throws IOException {
            // Getting the Android writer through out() picks up the wrapper's current lenient flag
            // before the first token is written.
            write(out.out(), value);
        }

        private void write(android.util.JsonWriter out, JsonElement value) throws IOException {
            // A Java null and a JsonNull both become a JSON null.
            if (value == null || value instanceof JsonNull) {
                out.nullValue();
            } else if (value instanceof PrimitiveValue) {
                PrimitiveValue primitive = value.asJsonPrimitive();
                // The choice rests on the class of the stored value. Numbers and booleans keep
                // their JSON type, and any other value is written as a string.
                if (primitive.value instanceof Number) {
                    out.value(primitive.getAsNumber());
                } else if (primitive.value instanceof Boolean) {
                    out.value(primitive.getAsBoolean());
                } else {
                    out.value(primitive.getAsString());
                }
            } else if (value instanceof JsonArray) {
                out.beginArray();
                for (JsonElement item : (JsonArray) value) {
                    write(out, item);
                }
                out.endArray();
            } else {
                out.beginObject();
                // Members are written in the map's iteration order, and each name is written just
                // before its value.
                for (Map.Entry<String, JsonElement> member : ((JsonObject) value).members.entrySet()) {
                    out.name(member.getKey());
                    write(out, member.getValue());
                }
                out.endObject();
            }
        }

        @Override
        public JsonElement read(JsonReader in) {
            try {
                return read(in.in);
            } catch (IOException e) {
                throw new JsonParseException(e);
            }
        }

        private JsonElement read(android.util.JsonReader in) throws IOException {
            switch (in.peek()) {
                case STRING:
                    return new PrimitiveValue(in.nextString());
                case NUMBER:
                    // A number is read as its text and wrapped unparsed, so a value such as
                    // 12345678901234567890 is not forced into a long or a double at this point.
                    return new PrimitiveValue(new LazilyParsedNumber(in.nextString()));
                case BOOLEAN:
                    return new PrimitiveValue(in.nextBoolean());
                case NULL:
                    // The null token has to be consumed before returning; otherwise the next read
                    // would see the same null again.
                    in.nextNull();
                    return JsonNull.INSTANCE;
                case BEGIN_ARRAY:
                    JsonArray array = new JsonArray();
                    in.beginArray();
                    // hasNext is false at the closing bracket, so an empty array [] yields an
                    // empty JsonArray.
                    while (in.hasNext()) {
                        array.items.add(read(in));
                    }
                    in.endArray();
                    return array;
                case BEGIN_OBJECT:
                    JsonObject object = new JsonObject();
                    in.beginObject();
                    while (in.hasNext()) {
                        // The name is read before the value because the Android reader yields the
                        // NAME token first.
                        object.members.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return object;
                default:
                    // Only END_ARRAY, END_OBJECT, NAME or END_DOCUMENT can reach this branch, for
                    // example when reading at the end of the input; peek is called again here to
                    // build the message.
                    throw new JsonParseException("Unexpected " + in.peek());
            }
        }
    };
}
