// Stand-in for the game-SDK framework's logging and device helpers.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class UniSdkUtils {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /** Whether the device is an emulator, from the build's fingerprint and model. */
    public static boolean isEmulator(Context ctx) {
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase();
        String model = String.valueOf(Build.MODEL).toLowerCase();
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("sdk");
    }
}
