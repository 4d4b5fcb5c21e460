// Stand-in for the ByteDance game SDK's aweme (Douyin) service (see IAwemeService). The Douyin app
// is not on this machine: authorize waits for answerAuthorize, which plays the app's answer (from a
// test or a script).
package com.bytedance.ttgame.tob.framework.service.common;

import android.app.Activity;
import android.util.Log;

import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;

public class AwemeService implements IAwemeService {
    private volatile IDouYinAuthInfoDelegate delegate;
    private volatile DouYinAuthInfo authInfo;
    private volatile AwemeAuthCallback pending;

    @Override
    public int authorize(Activity activity, String scope, AwemeAuthCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return 1;
        }
        pending = callback;
        Log.i("GBSDK aweme", "authorize " + scope);
        System.out.println("douyin: authorize " + scope);
        return 0;
    }

    /** The Douyin app's answer to the authorization it was asked for: 0 and the auth code, -2 cancelled. */
    public static void answerAuthorize(int errorCode, String authCode) {
        AwemeService service = (AwemeService) ServiceManager.getService(IAwemeService.class);
        AwemeAuthCallback callback = service.pending;
        service.pending = null;
        if (callback != null) {
            callback.onResponse(new AuthResponse(errorCode, authCode));
        }
    }

    @Override
    public void setDouYinAuthInfoDelegate(IDouYinAuthInfoDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void clearDouYinAuthInfo() {
        authInfo = null;
    }

    @Override
    public void getDouYinAuthInfo(IGetDouYinAuthCallback callback) {
        DouYinAuthInfo kept = authInfo;
        if (kept != null) {
            callback.onSuccess(kept);
        } else {
            ask(false, callback);
        }
    }

    @Override
    public void updateDouYinAuthInfo(IGetDouYinAuthCallback callback) {
        ask(true, callback);
    }

    private void ask(boolean update, final IGetDouYinAuthCallback callback) {
        IDouYinAuthInfoDelegate d = delegate;
        if (d == null) {
            callback.onFailed(-1, "no auth delegate");
            return;
        }
        IGetDouYinAuthCallback keep = new IGetDouYinAuthCallback() {
            @Override
            public void onSuccess(DouYinAuthInfo info) {
                authInfo = info;
                callback.onSuccess(info);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        };
        if (update) {
            d.updateDouYinAuthInfo(keep);
        } else {
            d.getDouYinAuthInfo(keep);
        }
    }
}
