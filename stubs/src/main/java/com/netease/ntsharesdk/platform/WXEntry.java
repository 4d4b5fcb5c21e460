// Stand-in for the share SDK's WeChat callback activity: it takes the launch intent and finishes.
package com.netease.ntsharesdk.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ntsharesdk WXEntry", "callback " + getIntent());
        finish();
    }
}
