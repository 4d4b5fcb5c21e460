/*
 * Acts as a channel adapter between the host SDK framework (SdkMgr) and a Douyin-link integration
 * built on GBCommonSDK and the CloudGame, GameRoleService and Profile helpers. init either reuses
 * an already initialized GBCommonSDK or starts it on the main thread. The init listener hears back
 * at most once, guarded by hasRetInitFinish, with a 3-second fallback. A successful init runs
 * onDouyinInitSuccess, which sets up the helpers, the cloud props, the auth delegate and a logout
 * observer. extendFunc parses a JSON request and dispatches it by methodId, and helper results
 * come back through onExtendFuncCall in one JSON envelope.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.StubSdkBase;
import com.netease.ntunisdk.netease_douyinlink.handler.LogoutDoneHandler;
import com.netease.ntunisdk.netease_douyinlink.handler.WebViewHandler;
import com.netease.ntunisdk.netease_douyinlink.ttgame.Callback;
import com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame;
import com.netease.ntunisdk.netease_douyinlink.ttgame.DataLink;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;
import com.netease.ntunisdk.netease_douyinlink.ttgame.Profile;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkDouyinLink extends StubSdkBase {

    public static final String TAG = "UniSDK NeteaseDouyinLink";
    public static final String VER = "2.4.4.0(3)";

    private static final String CHANNEL = "netease_douyin_link";
    private static final String DOUYIN_APK_ATTRIBUTION = "DOUYIN_APK_ATTRIBUTION";
    private static final String LAUNCH_SCENE = "LAUNCH_SCENE";
    private static final String IS_RUNNING_CLOUD = "IS_RUNNING_CLOUD";

    /**
     * Bound to the main looper, so both the deferred GBCommonSDK init and the timeout check run on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once the init listener has been told. It is volatile so a value written from the init
     * callback's thread is visible to the timeout check.
     */
    private volatile boolean hasRetInitFinish = false;

    /**
     * Holds the most recently constructed instance and stays null until a constructor has run.
     */
    private static volatile SdkDouyinLink sInst;

    public static SdkDouyinLink getInst() {
        return sInst;
    }

    public Context getCtx() {
        return myCtx;
    }

    public Activity getAct() {
        // Throws ClassCastException if myCtx is not an Activity; douyinInit and
        // onDouyinInitSuccess make the same cast.
        return (Activity) myCtx;
    }

    public SdkDouyinLink(Context ctx) {
        super(ctx);
        setPropInt("LOGIN_PLUGIN_PRIORITY", 2);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true); // 支持双选择器
        // Assigned last, so getInst never returns an instance whose props and features are not yet
        // set.
        sInst = this;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init... " + VER);
        // If GBCommonSDK is already initialized, setup and the listener call (status 0) happen
        // synchronously, and no timeout is scheduled.
        if (GBCommonSDK.isInited()) {
            onDouyinInitSuccess();
            onInitFinish(listener, 0);
        } else {
            // Posting defers douyinInit to the main thread even when init is called from another
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    douyinInit(listener);
                }
            });
            // 超时 3 秒仍未回调则按成功结束初始化
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If neither onSuccess nor onFailed has reported within 3000 ms, success (0)
                    // is reported; a real result arriving later is then only logged by
                    // onInitFinish.
                    if (!hasRetInitFinish) {
                        UniSdkUtils.w(TAG, "init timeout after 3s");
                        onInitFinish(listener, 0);
                    }
                }
            }, 3000);
        }
    }

    private void douyinInit(final OnFinishInitListener listener) {
        GBCommonSDK.init((Activity) myCtx, new InitCallback() {
            @Override
            public void onSuccess() {
                onDouyinInitSuccess();
                onInitFinish(listener, 0);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure reports status 1 and skips onDouyinInitSuccess, so the cloud props,
                // profile and auth delegate are never set up.
                UniSdkUtils.e(TAG, "init failed: " + code + " " + msg);
                onInitFinish(listener, 1);
            }
        });
    }

    private void onInitFinish(OnFinishInitListener listener, int status) {
        // A null listener returns before the flag is set, so a later call with a real listener can
        // still report.
        if (listener == null) return;
        if (hasRetInitFinish) {
            UniSdkUtils.w(TAG, "onInitFinish has ret");
        } else {
            hasRetInitFinish = true;
            listener.finishInit(status);
        }
    }

    private void onDouyinInitSuccess() {
        UniSdkUtils.d(TAG, "onDouyinInitSuccess");
        // 确保传入 Activity 类型
        GBCommonSDK.setGameActivity((Activity) myCtx);

        // The context is handed over before init, which must come first because every later step
        // in this method queries CloudGame.
        CloudGame.getInst().setCtx(myCtx);
        CloudGame.getInst().init(new Callback() {
            @Override
            public void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg) {
                // Asynchronous CloudGame results use the same response envelope as extendFunc
                // requests.
                onExtendFuncCall(methodId, result, errorCode, errorMsg);
            }
        });

        // 同步下云环境信息
        SdkMgr.getInst().setPropInt(IS_RUNNING_CLOUD, CloudGame.getInst().isRunningCloud() ? 1 : 0);
        SdkMgr.getInst().setPropStr(LAUNCH_SCENE, CloudGame.getInst().getLaunchScene());
        // douyinlink 组件统计打包背景包来源和归因
        SdkMgr.getInst().setPropStr(DOUYIN_APK_ATTRIBUTION, DouyinLinkUtils.getApkAttributionEx());

        // 玩家中心模块
        Profile.getInst().init(myCtx);

        // 设置 auth 的 delegate
        AuthDelegate.getInst().setDouYinAuthInfoDelegate();

        // 增加注销事件的观察者，收到注销事件时清理 authinfo 缓存
        LogoutDoneHandler.replaceLogoutDoneListener();
        LogoutDoneHandler.addObserver(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int loginStatus) {
                UniSdkUtils.d(TAG, "observer logoutDone code:" + loginStatus);
                AuthDelegate.getInst().clearDouYinAuthInfo();
            }
        });

        // Runs last, after auth, profile and the logout observer are in place.
        DataLink.CachedEventData.onDouyinInitSuccess();
    }

    @Override
    public void extendFunc(String jstr) {
        // Any exception is logged and swallowed, and the caller gets no extendFuncCall response.
        // This includes the JSONException from a missing methodId.
        try {
            innerExtendFunc(jstr);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    private void innerExtendFunc(String jstr) throws Exception {
        JSONObject jobj = new JSONObject(jstr);
        final String channel = jobj.optString("channel");
        final String methodId = jobj.getString("methodId");
        UniSdkUtils.d(TAG, "innerExtendFunc: " + methodId + " " + channel + " " + jstr);
        // Example: loginDoneCode 0 on a netease channel, running in the cloud and not mocked, goes
        // through CloudGame login; any other case, such as 0 outside the cloud, is forwarded
        // unchanged.
        if ("loginPlugin".equals(methodId)) {
            int code = jobj.getInt("loginDoneCode");
            if (code == 0 && DouyinLinkUtils.isNeteaseChannel() && CloudGame.getInst().isRunningCloud() && !CloudGame.MOCK_RUNNING_CLOUD) { // 登录成功 && 网易渠道 && 处于云，非测试包
                onLoginPlugin();
            } else {
                onLoginDone(code);
            }
        } else if ("getApkAttribution".equals(methodId)) {
            // Refreshes the same prop that onDouyinInitSuccess set, then returns the value as
            // result.apk_attribution.
            String apkAttr = DouyinLinkUtils.getApkAttributionEx();
            SdkMgr.getInst().setPropStr(DOUYIN_APK_ATTRIBUTION, apkAttr);
            JSONObject result = new JSONObject();
            result.put("apk_attribution", apkAttr);
            onExtendFuncCall(methodId, result, 0, "success");
        } else if ("douyinOpenBindManager".equals(methodId)) {
            GameRoleService.getInst().douyinBindManage(jobj, new GameRoleService.BindManageCallback() {
                @Override
                public void onFinish(int errorCode, String errorMsg) {
                    UniSdkUtils.d(TAG, "douyinBindManage onFinish: " + errorCode + ", " + errorMsg);
                    onExtendFuncCall(methodId, null, errorCode, errorMsg);
                }
            });
        } else if ("ngwebview_notify_native".equals(methodId)) {
            // Web-view notifications produce no onExtendFuncCall response here; an unknown or
            // empty reqData methodId is ignored.
            JSONObject reqData = jobj.optJSONObject("reqData");
            if (reqData != null) {
                String reqMethodId = reqData.optString("methodId");
                if ("DouyinBindRole".equals(reqMethodId)) {
                    String callbackId = jobj.optString("callback_id", "");
                    WebViewHandler.getInst().douyinBindRole(callbackId);
                } else if ("closeWebView".equals(reqMethodId)) {
                    WebViewHandler.getInst().onCloseWebView();
                }
            }
        } else if (CloudGame.getInst().isSupportMethodId(methodId)) {
            CloudGame.getInst().extendFunc(methodId, jobj, new Callback() {
                @Override
                public void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg) {
                    onExtendFuncCall(methodId, result, errorCode, errorMsg);
                }
            });
        } else if (GameRoleService.getInst().isSupportMethodId(methodId)) {
            GameRoleService.getInst().extendFunc(methodId, jobj, new Callback() {
                @Override
                public void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg) {
                    onExtendFuncCall(methodId, result, errorCode, errorMsg);
                }
            });
        } else if (Profile.getInst().isSupportMethodId(methodId)) {
            // Only Profile requests are filtered by channel. An empty channel or
            // "netease_douyin_link" is handled, while any other channel, such as "other", is
            // ignored.
            if (!TextUtils.isEmpty(channel) && !CHANNEL.equals(channel)) {
                return; // 只处理未指定渠道或本渠道的请求
            }
            Profile.getInst().extendFunc(methodId, jobj, new Callback() {
                @Override
                public void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg) {
                    onExtendFuncCall(methodId, result, errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * respCode and respMsg are fixed at 0 and "success"; the helper's outcome travels in errorCode
     * and errorMsg, and "result" is left out when null.
     */
    private void onExtendFuncCall(String methodId, JSONObject result, int errorCode, String errorMsg) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("channel", getChannel());
            jobj.put("methodId", methodId);

            if (result != null) {
                jobj.put("result", result);
            }
            jobj.put("respCode", 0);
            jobj.put("respMsg", "success");
            jobj.put("errorCode", errorCode);
            jobj.put("errorMsg", errorMsg);

            UniSdkUtils.d(TAG, "onExtendFuncCall: " + jobj.toString());
            extendFuncCall(jobj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the cloud login outcome to a loginDoneCode: success gives 0 and failure gives 10.
     * CloudGame's own errorCode is only logged.
     */
    private void onLoginPlugin() {
        UniSdkUtils.d(TAG, "onLoginPlugin...");
        CloudGame.getInst().login(new CloudGame.CGLoginCallback() {
            @Override
            public void onFinish(boolean isSuccess, int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, "onLoginPlugin: " + isSuccess + ", code:" + errorCode + ", msg:" + errorMsg);
                if (isSuccess) {
                    onLoginDone(0);
                } else {
                    onLoginDone(10);
                }
            }
        });
    }

    /**
     * Hands the result back to the framework as a "loginPluginCallback" extend call through SdkMgr
     * rather than through extendFuncCall.
     */
    private void onLoginDone(int loginDoneCode) {
        UniSdkUtils.d(TAG, "onLoginDone code: " + loginDoneCode);
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("methodId", "loginPluginCallback");
            jobj.put("loginDoneCode", loginDoneCode);
            SdkMgr.getInst().ntExtendFunc(jobj.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void gameLoginSuccess() {
        // The base handling runs first. The logout listener is then replaced again after each game
        // login, and the role report follows.
        super.gameLoginSuccess();
        // 重新替换注销监听
        LogoutDoneHandler.replaceLogoutDoneListener();
        // 登录成功后，直接上报 role 信息
        reportGameRoleOnCloud();
    }

    /**
     * Reports only when running in the cloud and when both USERINFO_UID and USERINFO_NAME are
     * non-empty; otherwise it returns without a callback.
     */
    private static void reportGameRoleOnCloud() {
        if (!CloudGame.getInst().isRunningCloud()) {
            return;
        }
        JSONObject jobj = new JSONObject();
        final String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID", "");
        final String roleName = SdkMgr.getInst().getPropStr("USERINFO_NAME", "");
        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName)) {
            UniSdkUtils.d(TAG, "reportGameRoleOnCloud: roleId or roleName is empty");
            return;
        }

        // A JSONException here is ignored, and the report is still sent with whatever fields were
        // put.
        try {
            jobj.put("methodId", "reportGameRoleOnCloud");
            jobj.put("roleID", roleId); // 注意这个 id 是 ID
            jobj.put("roleName", roleName);
        } catch (JSONException e) {
        }

        // The outcome is only logged locally and to the cloud game log; nothing is returned to the
        // game.
        GameRoleService.getInst().reportGameRole("reportGameRoleOnCloud", jobj, new Callback() {
            @Override
            public void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, "reportGameRoleOnCloud: " + methodId + " " + result + " " + errorCode + " " + errorMsg);
                CloudGame.getInst().cloudGameLog("[reportGameRoleOnCloud] " + methodId + " " + result + " " + errorCode + " " + errorMsg);
            }
        });
    }

    @Override
    public String getSDKVersion() {
        // getSDKVersion and getUniSDKVersion both report VER.
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return VER;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }
}
