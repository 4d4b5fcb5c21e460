// Stand-in for UniWebView's Android plug-in (a Unity asset): no web view is open in a run, so the
// activity's events it is handed are only logged.
package com.onevcat.uniwebview;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

public class UniWebViewPlugin {
    private static final String TAG = "UniWebView";
    private static final UniWebViewPlugin INSTANCE = new UniWebViewPlugin();

    public static UniWebViewPlugin Instance() {
        return INSTANCE;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
