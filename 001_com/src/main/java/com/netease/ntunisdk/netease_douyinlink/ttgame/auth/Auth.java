/*
 * Obtains a Douyin authorization code through the host SDK's aweme service, and turns codes into
 * authorization info through server tasks. A single lazily created instance holds the pending code
 * callback. authorize stores that callback, and retSucceed or retFailed each give it one result
 * and then clear it, so a later result for the same request finds no callback and is dropped.
 * queryAuthInfo and authCode2Info keep no state. Each wraps a server task and reports any failure
 * as code -1, dropping the server's own code and message.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinGetUserInfoByAidTask;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinGetUserInfoTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;

public class Auth {
    private static final String TAG = "UniSDK NeteaseDouyinLink";
    private static final String LOG_PREFIX = "[Auth] ";

    /**
     * Volatile so that the double-checked locking in getInst never hands another thread a partly
     * built instance.
     */
    private static volatile Auth sInst;

    /**
     * Pending caller of authorize. Each call to authorize replaces it, even if an earlier request
     * has not resolved, and it is set to null once a result has been delivered.
     */
    private GetAuthCodeCallback mAuthCodeCallback;

    private Auth() {}

    public static Auth getInst() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (sInst == null) {
            synchronized (Auth.class) {
                if (sInst == null) {
                    sInst = new Auth();
                }
            }
        }
        return sInst;
    }

    /**
     * 授权
     *
     * @param callback 授权回调
     */
    public void authorize(GetAuthCodeCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "authorize");
        // Stored before any check so that retFailed below has a callback to report to when no
        // activity is available.
        mAuthCodeCallback = callback;

        Activity act = SdkDouyinLink.getInst().getAct();
        if (act == null) {
            retFailed();
            return;
        }

        // The test-community property adds the whitelist scope. For example, DOUYIN_TEST_APP "1"
        // gives "user_info,trial.whitelist", and any other value, or none, gives "user_info".
        String scope = isDouyinTestApp() ? "user_info,trial.whitelist" : "user_info";
        IAwemeService service = GBCommonSDK.getService(IAwemeService.class);
        int ret = service.authorize(act, scope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse authResponse) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authorize response: " + authResponse);
                // A success flag with an empty code counts as an error, so callers never receive
                // an empty authorization code.
                if (authResponse.isSuccess() && !TextUtils.isEmpty(authResponse.authCode)) {
                    UniSdkUtils.d(TAG, LOG_PREFIX + "authorize success");
                    retSucceed(authResponse.authCode);
                } else if (authResponse.isCancel()) { // 用户取消授权
                    UniSdkUtils.d(TAG, LOG_PREFIX + "authorize cancel");
                    retFailed();
                } else {
                    UniSdkUtils.d(TAG, LOG_PREFIX + "authorize error");
                    retFailed();
                }
            }
        });
        // A return value of 1 is handled as a failure to start and reported at once. For other
        // values, the result is left to onResponse.
        if (ret == 1) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "authorize failed");
            retFailed();
        }
    }


    /**
     * 判断：是否使用抖音测试社区环境
     */
    private boolean isDouyinTestApp() {
        // Only the exact string "1" enables the test environment. Because equals is called on the
        // literal, a null property yields false rather than throwing.
        return "1".equals(SdkMgr.getInst().getPropStr("DOUYIN_TEST_APP"));
    }

    /**
     * 授权结果回调-成功
     */
    private void retSucceed(String authCode) {
        // The field is copied to a local, used, then cleared, so each authorize request is
        // answered at most once and later results return early.
        GetAuthCodeCallback callback = mAuthCodeCallback;
        if (callback == null) {
            return;
        }

        callback.onSuccess(authCode);
        mAuthCodeCallback = null;
    }

    /**
     * 授权结果回调-失败
     */
    private void retFailed() {
        GetAuthCodeCallback callback = mAuthCodeCallback;
        if (callback == null) {
            return;
        }

        // Every failure, including a user cancel, reaches the caller as -1.
        callback.onFailed(-1);
        mAuthCodeCallback = null;
    }


    /**
     * 从服务端请求目前已授权的授权信息
     *
     * @param callback 回调
     */
    public void queryAuthInfo(GetAuthInfoCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "queryAuthInfo");
        new DouYinGetUserInfoByAidTask(new ServerApiCallback<AuthInfoResp>() {
            @Override
            public void onSuccess(AuthInfoResp resp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "queryAuthInfo onSuccess: " + resp);
                // The callback must be non-null, since both outcomes call it directly.
                callback.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "queryAuthInfo onFailure: " + code + ", " + msg);
                callback.onFailed(-1);
            }
        }).execute();
    }

    /**
     * 通过 authCode 请求获取授权信息
     * @param callback 回调
     */
    public void authCode2Info(String authCode, GetAuthInfoCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info");
        new DouYinGetUserInfoTask(new ServerApiCallback<AuthInfoResp>() {
            @Override
            public void onSuccess(AuthInfoResp resp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info onSuccess: " + resp);
                callback.onSuccess(resp);
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info onFailure: " + code + ", " + msg);
                callback.onFailed(-1);
            }
        }).addData(authCode).execute();
    }

    /**
     * Receives the outcome of authorize. Every failure path in Auth passes -1.
     */
    public interface GetAuthCodeCallback {
        /**
         * 成功
         *
         * @param authCode 授权码
         */
        void onSuccess(String authCode);

        /**
         * 失败
         *
         * @param code 错误码
         */
        void onFailed(int code);
    }


    /**
     * Receives server authorization info for both queryAuthInfo and authAuthCode2Info. Failures
     * arrive as -1.
     */
    public interface GetAuthInfoCallback {
        /**
         * 成功
         *
         * @param authInfoResp 授权信息
         */
        void onSuccess(AuthInfoResp authInfoResp);

        /**
         * 失败
         *
         * @param code 错误码
         */
        void onFailed(int code);
    }
}
