// Stand-in for the game-SDK framework's logging helpers.
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
