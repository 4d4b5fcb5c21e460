/*
 * Loads the engine's native library by its short name; which copy loads depends on the directory
 * order the class loader holds when this runs.
 */
package com.netease.sofix;

import android.util.Log;

/**
 * Loads the engine library. Called after SOFixManager has put the patch folder first in the
 * class loader's library path, so a patched copy wins over the packaged one.
 */
public class SOLoader {
    private static final String TAG = "MSOFix";

    public static void Load() {
        Log.v(TAG, "Load engine library Game");
        System.loadLibrary("Game");
    }
}
