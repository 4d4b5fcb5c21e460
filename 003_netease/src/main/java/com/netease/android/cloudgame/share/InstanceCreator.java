/*
 * The single abstract method lets a lambda supply each new instance.
 */
package com.netease.android.cloudgame.share;

/**
 * Makes a new empty instance.
 */
public interface InstanceCreator {
    Object create();
}
