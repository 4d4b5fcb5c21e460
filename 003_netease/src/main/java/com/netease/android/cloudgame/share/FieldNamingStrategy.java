/*
 * Maps a reflected field to the name that is used for it.
 */
package com.netease.android.cloudgame.share;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
    String translateName(Field f);
}
