/*
 * Keeps the activity for its lifetime. Initialization is capitalized, unlike the other modules'
 * initialize, and it only logs the activity's class name.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Vendor mobile services. Its SDK is not part of this build; this keeps the activity and logs.
 */
public class HmsAutoManager {
    private static final String TAG = "Messiah HmsAutoManager";
    private final Activity m_activity;

    public HmsAutoManager(Activity activity) {
        m_activity = activity;
    }

    public void Initialization() {
        Log.d(TAG, "Initialization " + m_activity.getLocalClassName());
    }
}
