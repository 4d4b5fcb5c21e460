/*
 * Keeps a Douyin openId and access token in memory and supplies them to the host SDK's aweme
 * service. setDouYinAuthInfoDelegate registers a delegate that handles two kinds of request. A get
 * request answers from the cached pair, then from the EXT_ACCOUNT_ID and EXT_ACCESS_TOKEN
 * properties during a Douyin-channel login, then from the server. An update request runs a fresh
 * authorization through Auth. douyinAuthInfo lets other code ask directly: it first fills the
 * cache from the properties, then falls back to authorization. Each fetch that reaches the
 * properties, the server or authorization stores its result through cacheLocalDouYinAuthInfo, so
 * later requests reuse the pair until a clear method empties it.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame.auth;

import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;

public class AuthDelegate {
    private static final String TAG = "UniSDK NeteaseDouyinLink";
    private static final String LOG_PREFIX = "[AuthDelegate] ";

    private static volatile AuthDelegate sInst;

    /**
     * The cached pair counts as valid only when both values are non-empty. The two fields are
     * always written together or cleared together.
     */
    private String douYinOpenId;
    private String douYinAccessToken;

    private AuthDelegate() {}

    public static AuthDelegate getInst() {
        if (sInst == null) {
            synchronized (AuthDelegate.class) {
                if (sInst == null) {
                    sInst = new AuthDelegate();
                }
            }
        }

        return sInst;
    }

    /**
     * Each call registers a new delegate object that reads this instance's cached fields.
     */
    public void setDouYinAuthInfoDelegate() {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call setDouYinAuthInfoDelegate");

        IAwemeService service = GBCommonSDK.getService(IAwemeService.class);
        service.setDouYinAuthInfoDelegate(new IDouYinAuthInfoDelegate() {
            @Override
            public void getDouYinAuthInfo(IGetDouYinAuthCallback iCallback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "on getDouYinAuthInfo");
                // Answers from the cache only when both values are non-empty. A half-filled pair
                // falls through to authInfoFromServer.
                if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
                    iCallback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
                } else {
                    // 本地没有授权数据，从服务端获取
                    authInfoFromServer(iCallback);
                }
            }

            @Override
            public void updateDouYinAuthInfo(IGetDouYinAuthCallback iCallback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "on updateDouYinAuthInfo");
                // An update ignores the cache and asks the user to authorize again. The cached
                // pair is replaced only when that succeeds with a non-null response.
                authInfoFromAuthorize(iCallback);
            }
        });
    }

    /**
     * 同步授权数据缓存 douYinOpenId / douYinAccessToken
     */
    private void syncAuthInfoCache() {
        // 1. 如果当前不是抖音渠道登录，不需要处理授权数据
        if (!DouyinLinkUtils.isNeteaseDouYinLogin()) {
            return;
        }

        // 2. 如果已经存在有效授权数据，不需要处理授权数据
        if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
            return;
        }

        // 3. 从 SDK 属性中获取授权数据
        String accountId = SdkMgr.getInst().getPropStr("EXT_ACCOUNT_ID");
        String accessToken = SdkMgr.getInst().getPropStr("EXT_ACCESS_TOKEN");
        // Both properties must be present. With only one of them, the cache stays empty and
        // douyinAuthInfo moves on to authorization.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accessToken)) {
            return;
        }

        // 4. 缓存授权数据到本地
        cacheLocalDouYinAuthInfo(accountId, accessToken);
    }

    public void douyinAuthInfo(IGetDouYinAuthCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call douyinAuthInfo");
        // Syncing first means that a Douyin-channel login whose properties already carry a token
        // is answered without starting authorization.
        syncAuthInfoCache();

        // 如果本地有授权数据，使用本地数据
        if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
            callback.onSuccess(new DouYinAuthInfo(this.douYinAccessToken, this.douYinOpenId));
            return;
        }

        // 本地没有授权数据，主动触发授权
        authInfoFromAuthorize(callback);
    }

    /**
     * Chains two asynchronous steps: a user authorization that yields a code, then a server
     * exchange of that code. A failure at either step gives the service -1 with the same message.
     */
    private void authInfoFromAuthorize(IGetDouYinAuthCallback iCallback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call authInfoFromAuthorize");
        Auth.getInst().authorize(new Auth.GetAuthCodeCallback() {
            @Override
            public void onSuccess(String authCode) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authorize success");

                // 1. 通过 authCode 请求开发者服务端获取授权信息
                Auth.getInst().authCode2Info(authCode, new Auth.GetAuthInfoCallback() {
                    @Override
                    public void onSuccess(AuthInfoResp authInfoResp) {
                        UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info success : " + authInfoResp);
                        if (authInfoResp != null) {
                            // 2. 本地缓存授权数据
                            cacheLocalDouYinAuthInfo(authInfoResp.openId, authInfoResp.accessToken);

                            // 3. 回调抖音授权信息
                            iCallback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
                        } else {
                            // A null response is treated like a failed request, with the same code
                            // and message.
                            iCallback.onFailed(-1, "获取抖音授权信息失败");
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info error : code = " + code);
                        iCallback.onFailed(-1, "获取抖音授权信息失败");
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authorize fail: " + code);
                iCallback.onFailed(-1, "获取抖音授权信息失败");
            }
        });
    }

    private void authInfoFromServer(IGetDouYinAuthCallback iCallback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call authInfoFromServer");
        // 抖音登录时优先使用 SDK 属性中的授权数据，没有则向服务端请求
        String accountId = SdkMgr.getInst().getPropStr("EXT_ACCOUNT_ID");
        String accessToken = SdkMgr.getInst().getPropStr("EXT_ACCESS_TOKEN");
        // Unlike syncAuthInfoCache, this branch also answers the service directly, using the
        // account id property as the openId.
        if (DouyinLinkUtils.isNeteaseDouYinLogin() && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accessToken)) {
            cacheLocalDouYinAuthInfo(accountId, accessToken);
            iCallback.onSuccess(new DouYinAuthInfo(accessToken, accountId));
        } else {
            // Asks the server for a pair that was already authorized, without prompting the user.
            // If this fails, the service gets -1 and no authorization is started.
            Auth.getInst().queryAuthInfo(new Auth.GetAuthInfoCallback() {
                @Override
                public void onSuccess(AuthInfoResp authInfoResp) {
                    UniSdkUtils.d(TAG, LOG_PREFIX + "queryAuthInfo success : " + authInfoResp);
                    if (authInfoResp != null) {
                        cacheLocalDouYinAuthInfo(authInfoResp.openId, authInfoResp.accessToken);
                        iCallback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
                    } else {
                        iCallback.onFailed(-1, "从服务端获取抖音信息失败");
                    }
                }

                @Override
                public void onFailed(int code) {
                    UniSdkUtils.d(TAG, LOG_PREFIX + "queryAuthInfo error : code = " + code);
                    iCallback.onFailed(-1, "从服务端获取抖音信息失败");
                }
            });
        }
    }

    /**
     * 获取抖音 openId
     */
    public String getOpenId() {
        // Returns null until a fetch or cacheLocalDouYinAuthInfo fills the cache, and again after
        // either clear method.
        return this.douYinOpenId;
    }

    /**
     * 获取抖音 access_token
     */
    public String getAccessToken() {
        return this.douYinAccessToken;
    }

    /**
     * 清除抖音授权存储信息，包括清除本地缓存、抖音平台授权信息
     */
    public void clearDouYinAuthInfo() {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call clearDouYinAuthInfo");
        // With the local fields cleared, the next get request skips the cache and falls back to
        // the properties or the server.
        clearLocalDouYinAuthInfo();
        IAwemeService service = GBCommonSDK.getService(IAwemeService.class);
        service.clearDouYinAuthInfo();
    }

    /**
     * 缓存抖音授权信息
     */
    public void cacheLocalDouYinAuthInfo(String openId, String accessToken) {
        // Only the openId is logged, not the token.
        UniSdkUtils.d(TAG, LOG_PREFIX + "call cacheLocalDouYinAuthInfo: " + openId);
        // Both fields are overwritten with no emptiness check, so passing nulls has the same
        // effect as clearLocalDouYinAuthInfo.
        this.douYinOpenId = openId;
        this.douYinAccessToken = accessToken;
    }

    /**
     * 清除缓存抖音授权信息
     */
    public void clearLocalDouYinAuthInfo() {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call clearLocalDouYinAuthInfo");
        this.douYinOpenId = null;
        this.douYinAccessToken = null;
    }
}
