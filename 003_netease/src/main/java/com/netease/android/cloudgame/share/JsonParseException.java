/*
 * The exception is unchecked, so it can be raised without being declared. One constructor takes a
 * message, and the other wraps a cause such as an IOException.
 */
package com.netease.android.cloudgame.share;

/**
 * Thrown when JSON cannot be read or does not fit the requested type.
 */
public class JsonParseException extends RuntimeException {
    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
