/*
 * The activity is stored once and is read only by initialize, which logs its class name. There is
 * no teardown method.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Vendor haptics. The vendor SDK is not part of this build; this keeps the activity and logs.
 */
public class HuaweiHapticsKit {
    private static final String TAG = "Messiah HuaweiHapticsKit";
    private final Activity m_activity;

    public HuaweiHapticsKit(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}
