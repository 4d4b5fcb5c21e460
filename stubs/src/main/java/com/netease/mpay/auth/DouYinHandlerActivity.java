// Stand-in for the mpay SDK's callback activity: it takes the launch intent and finishes.
package com.netease.mpay.auth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class DouYinHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("mpay DouYinHandlerActivity", "callback " + getIntent());
        finish();
    }
}
