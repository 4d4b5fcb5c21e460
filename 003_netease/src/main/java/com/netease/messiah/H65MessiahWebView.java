/*
 * Stores the activity given at construction, and initialize only logs its class name. No other
 * method reads the field.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Game web view. Keeps the activity that a page would be shown over.
 */
public class H65MessiahWebView {
    private static final String TAG = "Messiah H65MessiahWebView";
    private final Activity m_activity;

    public H65MessiahWebView(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}
