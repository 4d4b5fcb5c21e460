// Stand-in for the push SDK's entry (the push service is not rebuilt): init answers its listener
// on the main thread; permission results are only logged.
package com.netease.pushclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class PushManager {
    private static final String TAG = "NGPush";

    /** The push SDK's answer to init. */
    public interface InitListener {
        void onInitFinish(boolean success, String message);
    }

    public static void init(final Context ctx, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(true, ctx.getPackageName());
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "permissions " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
