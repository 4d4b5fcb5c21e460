/*
 * Follows the activity lifecycle through initialize, onPause, onResume and onDestroy, and each of
 * these only logs. Only initialize touches the activity, to read its class name, so a null
 * activity fails there and nowhere else.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Live streaming. The live-stream SDK is not part of this build; this keeps the activity and logs.
 */
public class CCLive {
    private static final String TAG = "Messiah CCLive";
    private final Activity m_activity;

    public CCLive(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
