/*
 * Receives share callbacks by handing each incoming intent to an API object built from the SDK's
 * APPID property. Responses are logged and turned into a success or failure share result on the
 * SDK instance.
 */
package com.netease.aceracer.glapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.godlikeshare.BaseReq;
import com.netease.godlikeshare.BaseResp;
import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.IGLAPIEventHandler;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class GLEntryActivity extends Activity implements IGLAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
        UniSdkUtils.d("UniSdk glsdk", "share onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        UniSdkUtils.d("UniSdk glsdk", "share onResp, errorCode=" + resp.errorCode + ", errorMessage=" + resp.errorMessage);
        SdkBase base = (SdkBase) SdkMgr.getInst();
        // An error code of 0 counts as success, and any other code as failure.
        if (resp.errorCode == 0) {
            base.shareFinished(true);
        } else {
            base.shareFinished(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCallbak(getIntent());
        // The activity closes right after the launch intent is handled, so it shows no screen of
        // its own.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent delivered to an already running instance goes through the same handling path.
        handleCallbak(intent);
    }

    private void handleCallbak(Intent intent) {
        // The API is rebuilt on each call, with this activity passed as both the intent's context
        // and its event handler.
        GLAPIFactory.createGLAPI(SdkMgr.getInst().getPropStr("APPID"), this).handleIntent(intent, this);
    }
}
