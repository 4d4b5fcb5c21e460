/*
 * Receives the push SDK's init result and writes one info line, "push init done: " or "push init
 * failed: " followed by the message; nothing else changes.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.util.Log;

import com.netease.pushclient.PushManager;

/** The push SDK's answer to AndroidPlugin's init, logged. */
public class PushInitListener implements PushManager.InitListener {
    public PushInitListener(AndroidPlugin plugin) {
    }

    @Override
    public void onInitFinish(boolean success, String message) {
        Log.i("L22_AndroidPlugin", "push init " + (success ? "done: " : "failed: ") + message);
    }
}
