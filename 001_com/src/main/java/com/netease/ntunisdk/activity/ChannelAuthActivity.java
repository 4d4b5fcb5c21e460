/*
 * Bridges an external caller's activity result to the SDK's asynchronous channel auth. The
 * activity registers itself as the auth callback and stays open while the auth runs. The callback
 * then sets the result and closes the activity.
 */
package com.netease.ntunisdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.IChannelAuthCallBack;
import com.netease.ntunisdk.SdkChannelAuth;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

/**
 * Entry of the channel auth that the trading app opens: it marks the start of the 30-minute window,
 * and once the game has logged in (already, or when it reports finishJfSauth and the SDK opens this
 * again with startByUniSDK=1) it shows the loading dialog, gets the login token and returns it as
 * the result ("token", "code"; RESULT_OK when a token came) before it finishes.
 */
public class ChannelAuthActivity extends Activity implements IChannelAuthCallBack {
    private static final String TAG = "UniSDK ChannelAuthActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before any branch, so the SDK sees this start-up even on the path where the
        // activity finishes at once.
        SdkChannelAuth.isCbgStartUp = true;
        boolean byUniSdk = getIntent().getIntExtra("startByUniSDK", 0) == 1;
        SdkChannelAuth auth = SdkChannelAuth.getInst();
        UniSdkUtils.d(TAG, "startByUniSDK:" + byUniSdk + ", isJfSauth:" + SdkChannelAuth.isJfSauth);
        // Without an auth instance, or before login, there is nothing to wait for; this is the
        // only path on which the activity stays open.
        if (auth != null && (byUniSdk || SdkChannelAuth.isJfSauth)) {
            auth.setAuthCallBack(this);
            auth.showChannelAuthLoadingDialog();
            return;
        }
        // No SDK manager means the game is not running, so its launch activity is started to bring
        // it up.
        if (SdkMgr.getInst() == null) {
            HookManager.startActivity(this, getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
        finish();
    }

    @Override
    public void authCallBack(String token, int code) {
        // Success needs both a non-empty token and a non-zero code; for example, token "" with
        // code 1 still returns RESULT_CANCELED.
        boolean ok = token != null && !token.isEmpty() && code != 0;
        setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("token", token).putExtra("code", code));
        finish();
    }
}
