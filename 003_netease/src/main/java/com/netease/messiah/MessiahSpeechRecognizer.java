/*
 * Construction stores the activity. initialize writes one debug line with the activity's class
 * name and starts nothing, and a null activity makes that call throw.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Speech recognition. The speech SDK is not part of this build; this keeps the activity and logs.
 */
public class MessiahSpeechRecognizer {
    private static final String TAG = "Messiah MessiahSpeechRecognizer";
    private final Activity m_activity;

    public MessiahSpeechRecognizer(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}
