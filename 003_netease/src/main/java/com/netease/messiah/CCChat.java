/*
 * The activity is fixed at construction and is used only for its class name in the initialize log.
 * onDestroy only logs, so calling it twice, or before initialize, changes nothing.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Voice chat. The voice-chat SDK is not part of this build; this keeps the activity and logs.
 */
public class CCChat {
    private static final String TAG = "Messiah CCChat";
    private final Activity m_activity;

    public CCChat(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
