/*
 * The activity is kept from construction and is read only by initialize, which logs its class
 * name.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Voice recording. Keeps the activity.
 */
public class Record {
    private static final String TAG = "Messiah Record";
    private final Activity m_activity;

    public Record(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}
