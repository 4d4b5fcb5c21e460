/*
 * initialize logs the stored activity's class name. onNewIntent logs the intent's text form and
 * neither keeps the intent nor acts on it.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Notifications. Keeps the activity and logs the intents a notification opens it with.
 */
public class Push {
    private static final String TAG = "Messiah Push";
    private final Activity m_activity;

    public Push(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }
}
