/*
 * Declares no methods, so types implement it only as a marker.
 */
package com.netease.android.cloudgame.share;

public interface ReflectionMarker {
}
