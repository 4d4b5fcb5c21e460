/*
 * The instance methods only log. The static native methods pass screen orientation, view size,
 * unzip results, permission results and patcher choices into the engine's native code. The natives
 * are bound at runtime, so calling one before its defining library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Hands platform events to the engine. The static methods are the engine's entry points; they
 * may be called from any thread.
 */
public class Platform {
    private static final String TAG = "Messiah Platform";
    private final Activity m_activity;

    public Platform(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public static native void SetScreenOrientation(int orientation);

    public static native void OnViewConfigChanged(int width, int height);

    public static native void OnFileUnzipped(String path, boolean success);

    public static native void OnRequestPermissionsResult(String permission, int result);

    public static native void OnPatcherAlert(int confirm);

    public static native void OnPatcherRepair();
}
