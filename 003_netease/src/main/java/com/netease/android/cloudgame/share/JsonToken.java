/*
 * The constant names match android.util.JsonToken, which JsonReader.peek converts by name.
 */
package com.netease.android.cloudgame.share;

/**
 * The kind of the next value in a JsonReader.
 */
public enum JsonToken {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
