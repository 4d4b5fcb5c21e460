/*
 * Process-wide settings shared by the Douyin link plug-in.
 */
package com.netease.ntunisdk.netease_douyinlink;

public class Consts {
    /** The game server's address (scheme and host); the plug-in sets it from the framework. */
    public static volatile String SERVER_URL = "";
}
