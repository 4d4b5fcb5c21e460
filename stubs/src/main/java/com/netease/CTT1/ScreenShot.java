// Stand-in for the screenshot module: it takes no screenshots; the results handed to it are logged.
package com.netease.CTT1;

import android.content.Intent;
import android.util.Log;

public class ScreenShot {
    public static void onActivityResultStatic(int requestCode, int resultCode, Intent data) {
        Log.d("ScreenShot", "onActivityResult " + requestCode + " " + resultCode);
    }
}
