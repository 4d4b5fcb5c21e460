/*
 * Decides, for each field and for each class, whether it should be skipped.
 */
package com.netease.android.cloudgame.share;

public interface ExclusionStrategy {
    boolean shouldSkipField(FieldAttributes fa);

    boolean shouldSkipClass(Class<?> clazz);
}
