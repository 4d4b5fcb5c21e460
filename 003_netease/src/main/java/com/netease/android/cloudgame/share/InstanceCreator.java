package com.netease.android.cloudgame.share;

/**
 * Makes a new empty instance. Implementors override either create() or construct(); each one
 * answers for the other.
 */
public interface InstanceCreator {
    default Object create() {
        return construct();
    }

    default Object construct() {
        return create();
    }
}
