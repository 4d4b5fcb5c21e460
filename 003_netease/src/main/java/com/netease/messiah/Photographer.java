/*
 * The class tracks no state of its own. onPause and onResume only log, and initialize logs the
 * stored activity's class name, so these calls can come in any order.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Camera. Keeps the activity and follows its pause and resume.
 */
public class Photographer {
    private static final String TAG = "Messiah Photographer";
    private final Activity m_activity;

    public Photographer(Activity activity) {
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
}
