/*
 * The stored activity is used only for the class name in initialize's debug log. This code sends
 * no hint anywhere.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Vendor performance hints. Its SDK is not part of this build; this keeps the activity and logs.
 */
public class OppoHyperBoost {
    private static final String TAG = "Messiah OppoHyperBoost";
    private final Activity m_activity;

    public OppoHyperBoost(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}
