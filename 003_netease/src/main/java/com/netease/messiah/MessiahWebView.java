/*
 * Holds the activity from construction. initialize only logs its class name, and no page is loaded
 * or shown by this code.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * In-game web view. Keeps the activity that a page would be shown over.
 */
public class MessiahWebView {
    private static final String TAG = "Messiah MessiahWebView";
    private final Activity m_activity;

    public MessiahWebView(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}
