/*
 * Holds two independent switches, both off until set, so nothing is logged by default; debug
 * output does not depend on the log switch.
 */
package netease.permission.sdk.utils;

import android.util.Log;

/**
 * The kit's log switches, set by UIKitSDK.setDebugMode: log() writes only while logging is on,
 * debug() only while debug output is on.
 */
public class LogConfig {

    private static final String TAG = "UIKitSDK";
    /**
     * Static, so the switches are shared by every caller in the process.
     */
    private static boolean logEnabled;
    private static boolean debugEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void log(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }
}
