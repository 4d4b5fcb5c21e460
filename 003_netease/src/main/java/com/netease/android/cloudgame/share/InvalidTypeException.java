/*
 * It extends JsonParseException, so it is unchecked, and any handler for parse errors also catches
 * it.
 */
package com.netease.android.cloudgame.share;

/**
 * Thrown when no instance can be made for a declared type.
 */
public class InvalidTypeException extends JsonParseException {
    public InvalidTypeException(String message) {
        super(message);
    }
}
