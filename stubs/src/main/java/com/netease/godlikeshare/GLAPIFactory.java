// Stand-in for the godlike share SDK's API factory. The API reads the share result that the
// share app puts on the callback intent ("errorCode", "errorMessage") and hands it to the handler.
package com.netease.godlikeshare;

import android.content.Context;
import android.content.Intent;

public class GLAPIFactory {
    public static GLAPI createGLAPI(String appId, Context context) {
        return new GLAPI(appId);
    }

    public static class GLAPI {
        private final String appId;

        GLAPI(String appId) {
            this.appId = appId;
        }

        public boolean handleIntent(Intent intent, IGLAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("errorCode")) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errorCode = intent.getIntExtra("errorCode", -1);
            resp.errorMessage = intent.getStringExtra("errorMessage");
            handler.onResp(resp);
            return true;
        }
    }
}
