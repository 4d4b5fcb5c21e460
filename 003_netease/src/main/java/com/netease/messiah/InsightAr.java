/*
 * initialize logs the stored activity's class name and does nothing else, so calling it again has
 * no further effect.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * AR module. The AR SDK is not part of this build; this keeps the activity and logs.
 */
public class InsightAr {
    private static final String TAG = "Messiah InsightAr";
    private final Activity m_activity;

    public InsightAr(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        Log.d(TAG, "initialize " + m_activity.getLocalClassName());
    }
}
