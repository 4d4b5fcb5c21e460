/*
 * Wraps the cloud-game service reached through GBCommonSDK. It detects whether the app runs in the
 * cloud, relays custom messages between game and host, logs in with a server-issued game code and
 * fetches encrypted device info. One lazily created instance holds all state. init caches the
 * running-in-cloud flag that most methods check, so until init runs they do nothing or report "not
 * running cloud". Game calls arrive by method id through extendFunc. login chains a token step, a
 * code request and the service login, each started from the previous step's callback.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.mpay.DouYinCloudConfig;
import com.netease.ntunisdk.netease_douyinlink.mpay.DouYinCloudGame2;
import com.netease.ntunisdk.netease_douyinlink.task.GetCloudGameCodeTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.CloudGameCodeResp;

import java.util.Map;

import org.json.JSONObject;

/**
 * 云游戏信息接口
 */

public class CloudGame {

    private static final boolean CLIENTLOG_CLOUDGAME_MSG = true;    //是否上传mClientLog日志

    /**
     * Public and mutable; when true, cloudGameLog also shows each message as a long toast.
     */
    public static boolean ECHO_CLOUDGAME_MSG = false;       //是否通过toast输出日志

    private static final String DOUYIN_OPEN_ID = "DOUYIN_OPENID";   //扩展配置
    /**
     * Property key under which loginWithGameUserId publishes the current open id through SdkMgr.
     */
    private static final String DOUYIN_CLOUD_OPEN_ID = "DOUYIN_CLOUD_OPENID";   //扩展配置

    private static final String TAG = "UniSDK NeteaseDouyinLink";

    /**
     * volatile, so the double-checked lock in getInst never hands out a partly built instance.
     */
    private static volatile CloudGame sInst;

    private Context mCtx;

    /**
     * The ids isSupportMethodId accepts; extendFunc dispatches on the same four names.
     */
    private static final String METHODS[] = {
            "registerCloudListener",
            "unregisterCloudListener",
            "sendCloudMessage",
            "exitCloud",
    };

    /**
     * When true, isRunningCloud returns true before the property or the service is consulted.
     */
    public static boolean MOCK_RUNNING_CLOUD = false;

    private MessageHandler mMessageHandler;
    /**
     * Stays "mobile" until init reads the real scene from the service.
     */
    private String mLaunchScene = "mobile";
    /**
     * Cached by init. Most methods read this field instead of calling isRunningCloud again, so
     * while it is false they return early.
     */
    private boolean mIsRunningCloud = false;
    /**
     * Set from the code response in getCloudGameCodeTask; it can become null there, which
     * getDouyinOpenId turns into an empty string.
     */
    private String douyinOpenId = "";   //OPEN_ID登录时赋值
    private String encDeviceInfo = "";  //抖音云机型信息

    /**
     * Bound to the main looper so cloudGameLog can show toasts from any thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CloudGame() {
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static CloudGame getInst() {
        if (sInst == null) {
            synchronized (CloudGame.class) {
                if (sInst == null) {
                    sInst = new CloudGame();
                }
            }
        }
        return sInst;
    }

    public void setCtx(Context ctx) {
        this.mCtx = ctx;
    }

    public Context getCtx() {
        return mCtx;
    }

    /**
     * Can run more than once, because the registerCloudListener id calls it again. Each run
     * re-reads the scene and the flag; in the cloud it also replaces the message handler and
     * repeats the bridge setup and the device-info request.
     */
    public void init(final Callback callback) {
        mLaunchScene = GBCommonSDK.getService(ICloudGameService.class).getCloudGameLaunchScene();
        mIsRunningCloud = isRunningCloud();

        UniSdkUtils.d(TAG, "init: launchScene = " + mLaunchScene + ", isRunningCloud = " + mIsRunningCloud);

        if (mIsRunningCloud) {

            // Incoming cloud messages reach the caller's callback under the id
            // "onReceiveCloudMessage".
            registerListener("onReceiveCloudMessage", callback);

            //注册云游戏
            mpayBridgeCloudGame();

            //获取抖音推出的机型信息
            obtainEncryptDeviceInfo();
        }
    }

    /**
     * 注册云游戏扩展实现
     */
    private void mpayBridgeCloudGame() {
        // Without the optional dependencies the whole bridge setup is skipped.
        if (!DouyinLinkUtils.isNeteaseDepsInstalled()) {
            UniSdkUtils.d(TAG, "mpayBridgeCloudGame: netease deps not installed");
            return;
        }
        String appChannel = SdkMgr.getInst().getAppChannel();
        String appGameId = SdkMgr.getInst().getPropStr("APPID");
        // The config is filled before registration, and the implementing class is registered by
        // its canonical name, not as an instance.
        DouYinCloudConfig.getIntance()
                .setAppId("")
                .setAppChannel(appChannel)
                .setAppGameId(appGameId);

        MPayBridge.getInstance().registerCloudGame(DouYinCloudGame2.class.getCanonicalName());
    }

    /**
     * Each message is passed to callback as {"type":...,"data":...} with code 0. If building it
     * throws, the callback gets code 10, an empty object and the exception message instead.
     */
    private void registerListener(final String methodId, final Callback callback) {
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "registerListener: not running cloud");
            return;
        }

        UniSdkUtils.d(TAG, "registerListener: " + methodId);

        // Each call replaces the stored handler, so only one handler is registered at a time.
        if (mMessageHandler != null) {
            GBCommonSDK.getService(ICloudGameService.class).unregisterMessageHandler(mMessageHandler);
        }
        mMessageHandler = new MessageHandler() {
            @Override
            public void handleMessage(GameCustomMessage message) {

                try {
                    JSONObject data = new JSONObject();
                    data.put("type", message.type);
                    data.put("data", message.data);

                    UniSdkUtils.d(TAG, "registerListener: handleMessage: " + methodId + " " + data.toString());
                    callback.onFinish(methodId, data, 0, "success");
                } catch (Exception e) {
                    // to avoid exception passed to sdk
                    callback.onFinish(methodId, new JSONObject(), 10, String.valueOf(e.getMessage()));
                }

            }
        };

        GBCommonSDK.getService(ICloudGameService.class).registerMessageHandler(mMessageHandler);
    }

    private void unregisterListener() {
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "unregisterListener: not running cloud");
            return;
        }

        UniSdkUtils.d(TAG, "unregisterListener");

        // mMessageHandler stays set, so a later registerListener unregisters the same handler
        // again before installing a new one.
        GBCommonSDK.getService(ICloudGameService.class).unregisterMessageHandler(mMessageHandler);
    }

    /**
     * Outside the cloud the message is dropped without calling messageCallback; sendCloudMessage
     * checks the flag first so that its own caller still gets an answer.
     */
    private void sendMessage(String type, String data, MessageCallback messageCallback) {
        if (!mIsRunningCloud) {
            return;
        }

        UniSdkUtils.d(TAG, "sendMessage: " + type + " " + data);
        GBCommonSDK.getService(ICloudGameService.class).sendMessage(new GameCustomMessage(type, data), messageCallback);
    }

    /**
     * Reports code 1 when not in the cloud or when type is empty; otherwise it reports 0 on
     * success, or the service's retCode and message. Because optString gives an empty string for a
     * missing key, {"data":"x"} fails as "type is empty", while {"type":"t"} sends empty data.
     */
    private void sendCloudMessage(final String methodId, JSONObject params, final Callback callback) {
        if (!mIsRunningCloud) {
            callback.onFinish(methodId, new JSONObject(), 1, "not running cloud");
            return;
        }

        String type = params.optString("type");
        String data = params.optString("data");

        if (TextUtils.isEmpty(type)) {
            callback.onFinish(methodId, new JSONObject(), 1, "type is empty");
            return;
        }

        sendMessage(type, data, new MessageCallback() {
            @Override
            public void onSuccess() {
                callback.onFinish(methodId, new JSONObject(), 0, "success");
            }

            @Override
            public void onFail(int retCode, String errMsg) {
                callback.onFinish(methodId, new JSONObject(), retCode, errMsg);
            }
        });
    }

    private void exitCloud() {
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "exitCloud: not running cloud");
            return;
        }

        UniSdkUtils.d(TAG, "exitCloud");
        GBCommonSDK.getService(ICloudGameService.class).unregisterMessageHandler(mMessageHandler);
        GBCommonSDK.getService(ICloudGameService.class).exitCloud();
    }

    /**
     * Routes a method id to its handler. sendCloudMessage answers through callback, and
     * registerCloudListener keeps callback for incoming messages. unregisterCloudListener and
     * exitCloud never call it, and an unknown id does nothing.
     */
    public void extendFunc(final String methodId, JSONObject params, final Callback callback) {

        if ("sendCloudMessage".equals(methodId)) {
            sendCloudMessage(methodId, params, callback);
        } else if ("registerCloudListener".equals(methodId)) {
            init(callback);
        } else if ("unregisterCloudListener".equals(methodId)) {
            unregisterListener();
        }
        else if ("exitCloud".equals(methodId)) {
            exitCloud();
        }
    }

    public boolean isSupportMethodId(String methodId) {
        for (String id : METHODS) {
            if (id.equals(methodId))
                return true;
        }
        return false;
    }

    /**
     * 获取云游戏启动场景
     */
    public String getLaunchScene() {
        // Asks the service on every call, unlike mLaunchScene, which holds the value read at init.
        return GBCommonSDK.getService(ICloudGameService.class).getCloudGameLaunchScene();
    }

    /**
     * Checked in order: the mock flag forces true, the IS_RUNNING_CLOUD_MINI property equal to "1"
     * forces false, and otherwise the SDK decides. With the mock on and the property "1", the
     * result is still true.
     */
    public boolean isRunningCloud() {
        if (MOCK_RUNNING_CLOUD) {
            return true;
        }
        if ("1".equals(SdkMgr.getInst().getPropStr("IS_RUNNING_CLOUD_MINI"))) {
            return false;
        }
        return GBCommonSDK.isRunningCloud();
    }

    /**
     * 获取云游戏风控因子，用于获取code入参
     */
    public String getCloudRiskInfo() {
        return GBCommonSDK.getService(ICloudGameService.class).getRiskControlInfo();
    }

    public int getOsdkPkgType() {
        return DouyinLinkUtils.getOsdkPkgType();
    }

    public String getDouyinOpenId() {
        if (douyinOpenId == null) {
            return "";
        }
        return douyinOpenId;
    }

    /**
     * retCode 0 means success, and each negative value names the step that stopped the login.
     * ERR_NOT_CLOUD comes with isSuccess true, so a caller that tests only isSuccess treats
     * running outside the cloud as success.
     */
    public interface CGLoginCallback {
        int SUCCESS = 0;
        int ERR_NOT_CLOUD = -1;
        int ERR_GET_GAME_CODE = -2;
        int ERR_LOGIN_BY_GAME_CODE = -3;
        int ERR_OTHER = -4;
        int ERR_GET_MOBILE_TOKEN = -5;

        void onFinish(boolean isSuccess, int retCode, String retMsg);
    }

    /**
     * Uses the live isRunningCloud check, while loginWithGameUserId tests the flag cached by init.
     * If init has not run, the token and code steps still run, and the login then ends with
     * ERR_NOT_CLOUD.
     */
    public void login(final CGLoginCallback callback) {
        if (!isRunningCloud()) {
            callback.onFinish(true, CGLoginCallback.ERR_NOT_CLOUD, "not running cloud");
            return;
        }

        // When an earlier token request is reported, that step is skipped and the code request
        // starts at once. A failed token request ends the login with ERR_GET_MOBILE_TOKEN.
        if (DouYinCloudGame2.getInst().isHasCalledGPTokenBefore()) {
            getCloudGameCodeTask(callback);
        } else {
            DouYinCloudGame2.getInst().getMobileToken(new CloudGameGetGPTokenCallback() {

                @Override
                public void onSuccess(String token, Map<String, Object> extra) {
                    getCloudGameCodeTask(callback);
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFinish(false, CGLoginCallback.ERR_GET_MOBILE_TOKEN, "get token failed");
                }
            });
        }
    }

    /**
     * Sends the risk-control info and the package type to the server. On success the returned open
     * id is stored in douyinOpenId and also used as the game user id for the service login. Any
     * server failure becomes ERR_GET_GAME_CODE.
     */
    private void getCloudGameCodeTask(final CGLoginCallback callback) {
        new GetCloudGameCodeTask(new ServerApiCallback<CloudGameCodeResp>() {
            @Override
            public void onSuccess(CloudGameCodeResp data) {
                UniSdkUtils.d(TAG, "getCloudGameCode onSuccess: " + data);
                douyinOpenId = data.openId;
                loginWithGameUserId(data.openId, data.gameCode, callback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                UniSdkUtils.d(TAG, "getCloudGameCode onFailure: " + errorCode + ", " + message);
                callback.onFinish(false, CGLoginCallback.ERR_GET_GAME_CODE, "get game code failed");
            }
        }).addData(getCloudRiskInfo(), getOsdkPkgType())
                .execute();
    }

    public void loginWithGameUserId(String gameUserId, String gameCode, final CGLoginCallback callback) {
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "loginWithGameUserId: not running cloud");
            callback.onFinish(true, CGLoginCallback.ERR_NOT_CLOUD, "not running cloud");
            return;
        }

        if (!DouyinLinkUtils.isNeteaseDepsInstalled()) {
            UniSdkUtils.d(TAG, "loginWithGameUserId: netease deps not installed");
            callback.onFinish(false, CGLoginCallback.ERR_OTHER, "netease deps not installed");
            return;
        }

        // This local shadows the field. getDouyinOpenId never returns null, so the property is
        // always set to a string, which is empty before any code response.
        String douyinOpenId = getDouyinOpenId();
        SdkMgr.getInst().setPropStr(DOUYIN_CLOUD_OPEN_ID, douyinOpenId);

        UniSdkUtils.d(TAG, "loginWithGameUserId: " + gameUserId + "," + gameCode + "," + douyinOpenId);
        cloudGameLog("[login after] params: loginWithGameUserId: " + gameUserId + "," + gameCode + "," + douyinOpenId);

        // Only ret 0 counts as success; any other code maps to ERR_LOGIN_BY_GAME_CODE with the
        // service message appended.
        GBCommonSDK.getService(ICloudGameService.class).loginByGameAccountGPTokenAfter(new CloudGameLoginInfo(gameUserId, gameCode), new CloudGameLoginCallback() {
            @Override
            public void onResult(int ret, String message, CloudGameLoginData cloudGameLoginData) {
                cloudGameLog("[login after] result, code:" + ret + ", msg:" + message + ", data:" + cloudGameLoginData);
                if (ret == 0) {     //登录成功
                    UniSdkUtils.d(TAG, "[login after] success, code:" + ret + ", msg:" + message);
                    callback.onFinish(true, CGLoginCallback.SUCCESS, "success");
                    // Runs after the caller has been told of success.
                    onDouYinLoginSuccess();
                } else {
                    UniSdkUtils.d(TAG, "[login after] failed, code:" + ret + ", msg:" + message);
                    callback.onFinish(false, CGLoginCallback.ERR_LOGIN_BY_GAME_CODE, "login by game code failed: " + message);
                }
            }
        });
    }

    /**
     * Returns silently when SdkDouyinLink has no context; otherwise the result only reaches the
     * debug log.
     */
    public void loginWithGameUserId(Context ctx, String gameUserId, String gameCode) {
        if (SdkDouyinLink.getInst().getCtx() == null) {
            return;
        }
        loginWithGameUserId(gameUserId, gameCode, new CGLoginCallback() {
            @Override
            public void onFinish(boolean isSuccess, int retCode, String retMsg) {
                UniSdkUtils.d(TAG, "loginWithGameUserId: " + isSuccess + ", code:" + retCode + ", msg:" + retMsg);
            }
        });
    }

    private void onDouYinLoginSuccess() {
        String deviceInfo = GBCommonSDK.getService(ICloudGameService.class).getDeviceInfo();
        UniSdkUtils.d(TAG, "[login after] getDeviceInfo, deviceInfo:" + deviceInfo);
        cloudGameLog("[login after] getDeviceInfo, deviceInfo:" + deviceInfo);
    }

    /**
     * Empty until the asynchronous request started by init succeeds.
     */
    public String getEncDeviceInfo() {
        if (encDeviceInfo == null) {
            return "";
        }
        return encDeviceInfo;
    }

    /**
     * The result arrives asynchronously and is stored only on success; a failure is logged and
     * leaves the earlier value in place.
     */
    public void obtainEncryptDeviceInfo() {
        UniSdkUtils.d(TAG, "[init] getEncryptDeviceInfo start");
        cloudGameLog("[init] getEncryptDeviceInfo start");

        GBCommonSDK.getService(ICloudGameService.class).getEncryptDeviceInfo(new CloudGameCallback<String>() {
            @Override
            public void onSuccess(String info) {
                UniSdkUtils.d(TAG, "[init] getEncryptDeviceInfo success, result:" + info);
                cloudGameLog("[init] getEncryptDeviceInfo success, result:" + info);

                encDeviceInfo = info;
            }

            @Override
            public void onFail(int code, String msg) {
                UniSdkUtils.d(TAG, "[init] getEncryptDeviceInfo failed, code:" + code + ", msg:" + msg);
                cloudGameLog("[init] getEncryptDeviceInfo failed, code:" + code + ", msg:" + msg);
            }
        });
    }

    /**
     * Does nothing outside the cloud, or before setCtx has supplied a context.
     */
    public void cloudGameLog(final String msg) {
        if (!mIsRunningCloud) {
            UniSdkUtils.d(TAG, "cloudGameLog: not running cloud");
            return;
        }
        final Context ctx = CloudGame.getInst().getCtx();
        if (ctx == null) {
            return;
        }
        if (ECHO_CLOUDGAME_MSG) {
            // Posted through the main-looper handler so the toast is shown on the UI thread
            // whatever thread logs.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                }
            });
        }

        if (CLIENTLOG_CLOUDGAME_MSG) {
            try {
                //上传云端mClientLog日志
                JSONObject log = new JSONObject();
                // Each upload is one JSON object tagged with step "douyin_cloud" and holding the
                // message under cloud_msg; upload failures are printed and never reach the caller.
                log.put("step", "douyin_cloud");
                log.put("cloud_msg", msg);
                ClientLogAgent.getInst().saveClientLog(ctx, log.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
