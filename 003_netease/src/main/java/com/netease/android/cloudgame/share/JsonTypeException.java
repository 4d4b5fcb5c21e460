/*
 * It is a JsonParseException subclass, so handlers for parse errors also catch type mismatches.
 */
package com.netease.android.cloudgame.share;

/**
 * Thrown when a read value is not of the requested type.
 */
public class JsonTypeException extends JsonParseException {
    public JsonTypeException(String message) {
        super(message);
    }
}
