/*
 * The activity is held from construction. initialize reads only the activity's class name for the
 * log, and onDestroy releases nothing. A null activity makes initialize throw a
 * NullPointerException.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Vendor haptics. The vendor SDK is not part of this build; this keeps the activity and logs.
 */
public class AACRichTap {
    private static final String TAG = "Messiah AACRichTap";
    private final Activity m_activity;

    public AACRichTap(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
