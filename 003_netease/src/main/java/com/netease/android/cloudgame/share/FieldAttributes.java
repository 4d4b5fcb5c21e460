package com.netease.android.cloudgame.share;

/**
 * The field an ExclusionStrategy is asked about.
 */
public final class FieldAttributes {
}
