package com.netease.android.cloudgame.share;

/**
 * The context handed to each InstanceCreator; the creators here ignore it.
 */
public class ConstructorContext {
}
