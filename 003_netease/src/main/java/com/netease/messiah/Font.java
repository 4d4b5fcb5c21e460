/*
 * The activity is set once at construction. initialize only logs the activity's class name, so a
 * null activity throws there.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * System fonts for the engine's text. Keeps the activity.
 */
public class Font {
    private static final String TAG = "Messiah Font";
    private final Activity m_activity;

    public Font(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}
