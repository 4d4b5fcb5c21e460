/*
 * Holds a single static hook, and that hook only logs.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import com.netease.ntunisdk.base.UniSdkUtils;

/** The host SDK's data link. */
public class DataLink {
    /** Events held back until the host SDK starts. */
    public static class CachedEventData {
        /** The host SDK started: this plug-in holds no events back, so none are sent. */
        public static void onDouyinInitSuccess() {
            // Only logs, so repeated calls have no effect beyond extra log lines.
            UniSdkUtils.d("UniSDK NeteaseDouyinLink", "DataLink: no cached events");
        }
    }
}
