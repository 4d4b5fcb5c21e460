/*
 * The single instance is created lazily. getInstance is synchronized, so concurrent first calls
 * still create only one instance. initialize only logs, so calling it more than once changes
 * nothing.
 */
package com.netease.messiah;

import android.util.Log;

/**
 * Started once at launch, with no context. Its SDK is not part of this build; this only logs.
 */
public class AceProvider {
    private static final String TAG = "Messiah AceProvider";
    private static AceProvider instance = null;

    public static synchronized AceProvider getInstance() {
        if (instance == null) {
            instance = new AceProvider();
        }
        return instance;
    }

    public void initialize() {
        Log.d(TAG, "initialize");
    }
}
