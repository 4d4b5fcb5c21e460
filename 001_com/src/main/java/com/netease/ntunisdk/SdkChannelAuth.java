/*
 * Acts as an SDK channel that logs in at once with fixed placeholder values and runs a
 * channel-authorization handshake. showChannelAuthLoadingDialog waits a configured delay and shows
 * a progress dialog. It then either asks the game for a token through extendFuncCall or, when
 * CHANNEL_AUTH_MODE is 1, posts a signed request to the client_sauth endpoint itself. Both paths
 * end in getCbgChannelAuth, reached through extendFunc or through handleToken on the UI thread. It
 * closes the dialog, clears the startup flag on success, passes token and code to the registered
 * callback and may reopen an H5 page carrying the token.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.netease.ntunisdk.activity.ChannelAuthActivity;
import com.netease.ntunisdk.activity.ChannelAuthH5Activity;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkChannelAuth extends SdkBase {

    /**
     * Created on first show and reused while non-null; set back to null when a result arrives and
     * on exit, so the next show builds a fresh dialog.
     */
    private ProgressDialog mChannelAuthLoadingDialog;

    public static final String CHANNEL_HUAWEI = "huawei";
    public static final String CHANNEL_XIAOMI = "xiaomi_app";
    public static final String CHANNEL_VIVO = "nearme_vivo";
    public static final String CHANNEL = "channel_auth";

    private static final String SDK_VER = "1.0.6";
    private static final String TAG = "UniSDK " + SdkChannelAuth.class.getSimpleName();

    /**
     * Holds the flag from the last finishJfSauth request.
     */
    public static boolean isJfSauth = false;
    /**
     * While true, each resume starts the 30-minute timer and finishJfSauth opens
     * ChannelAuthActivity; exit, timer expiry and a successful result clear it.
     */
    public static boolean isCbgStartUp = false;
    private IChannelAuthCallBack mAuthCallBack;

    private CountDownTimer cdt;// 定时器
    /**
     * Last constructed instance; getInst returns null until the constructor has run.
     */
    private static SdkChannelAuth sInst;

    public static SdkChannelAuth getInst() {
        return sInst;
    }

    public SdkChannelAuth(Context c) {
        super(c);
        sInst = this;
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener cb) {
        // Reports init finished with code 2 straight away, with no setup work.
        cb.finishInit(2);
    }

    @Override
    public void login()	{
        // No real login happens: fixed UIN and SESSION strings are stored, the login state is set
        // to 1 and success is reported with loginDone(0).
        setPropStr("UIN", "ChannelAuthUid");
        setPropStr("SESSION", "ChannelAuthSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout()    {}

    @Override
    public void checkOrder(OrderInfo order)    {}

    @Override
    public void openManager() {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        // Before login the uid is "" and the session is "not_login".
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VER;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");
        super.sdkOnResume();
        // startSchedule does nothing while a timer exists, so repeated resumes do not push back
        // the 30-minute deadline.
        if (isCbgStartUp) {
            startSchedule();
        }
    }

    @Override
    public void exit() {
        isCbgStartUp = false;
        // The flag is cleared and the dialog reference dropped before the timer is cancelled, so
        // nothing left behind can restart the flow.
        mChannelAuthLoadingDialog = null;
        cancelSchedule();
        super.exit();
    }

    private void startSchedule() {
        if (cdt == null) {
            // 30 * 60 * 1000 = 1,800,000 ms; the tick interval equals the whole duration, so the
            // timer acts as a single 30-minute deadline.
            int duration = 30 * 60 * 1000;
            cdt = new CountDownTimer(duration, duration) {
                @Override
                public void onTick(long millisUntilFinished) {
                    UniSdkUtils.d(TAG, "onTick....");
                }
                @Override
                public void onFinish() {
                    // 重置状态
                    UniSdkUtils.d(TAG, "onFinish....");
                    // Clearing the flag and nulling the timer lets a later resume start a fresh
                    // deadline.
                    isCbgStartUp = false;
                    cancelSchedule();
                }
            };
            cdt.start();
        }
    }

    /**
     * Safe to call repeatedly: after the first call cdt is null and nothing happens.
     */
    public void cancelSchedule() {
        if(cdt != null){
            UniSdkUtils.d(TAG, "cancelSchedule....");
            cdt.cancel();
            cdt = null;
        }
    }

    @Override
    public void extendFunc(String jsonString) {
        try {
            UniSdkUtils.d(TAG, "extendFunc:" + jsonString);
            // Malformed JSON is only logged, and any methodId other than the three below is
            // ignored; names are matched case-insensitively.
            JSONObject obj = new JSONObject(jsonString);
            String method = obj.optString("methodId");
            if ("finishJfSauth".equalsIgnoreCase(method)) {
                isJfSauth = obj.optBoolean("isJfSauth");
                // The auth activity is opened only while the startup flag is set, with
                // startByUniSDK = 1 marking who launched it.
                if (isCbgStartUp) {
                    Intent intent = new Intent(myCtx, ChannelAuthActivity.class);
                    intent.putExtra("startByUniSDK", 1);
                    HookManager.startActivity(myCtx, intent);
                }
            } else if ("cbgChannelAuthResult".equalsIgnoreCase(method)) {
                this.getCbgChannelAuth(obj);
            } else if ("oppoH5ChannelAuth".equalsIgnoreCase(method)) {
                this.oppoH5ChannelAuth(obj);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    /**
     * 游戏返回结果来关闭loading
     *
     * @param obj jsonobj
     */
    private void getCbgChannelAuth(JSONObject obj) {
        String token = obj.optString("token");     // 登录 token
        // code defaults to 1 when absent, so a reply holding only a token counts as success.
        int code = obj.optInt("code", 1);
        UniSdkUtils.d(TAG, "getCbgChannelAuth hasToken:" + !TextUtils.isEmpty(token) + ", code:" + code);
        if (mChannelAuthLoadingDialog != null) {
            mChannelAuthLoadingDialog.dismiss();
            mChannelAuthLoadingDialog = null;
        }
        // Success needs both a non-empty token and a non-zero code: token "abc" with code 0 fails
        // and leaves the flag and timer running.
        if (!TextUtils.isEmpty(token) && 0 != code) {
            isCbgStartUp = false;
            cancelSchedule();
            UniSdkUtils.d(TAG, "reset state");
        }

        // The callback gets token and code whether or not the result succeeded.
        if (mAuthCallBack != null) {
            mAuthCallBack.authCallBack(token, code);
        } else {
            UniSdkUtils.e(TAG, "mAuthCallBack null");
        }

        if (!TextUtils.isEmpty(ChannelAuthH5Activity.getUrl())) {
            if (!TextUtils.isEmpty(token) && 0 != code) {
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId", "NGWebViewOpenURL");
                    String tmp = URLDecoder.decode(ChannelAuthH5Activity.getUrl(), "UTF-8");
                    if (tmp.contains("?")) {
                        tmp += "&cbgToken=" + token;
                    } else {
                        tmp += "?cbgToken=" + token;
                    }
                    json.put("URLString", tmp);
                    json.put("navigationBarVisible", 1);
                    json.put("additionalUserAgent", "unisdk_channel_auth/h5");
                    SdkMgr.getInst().ntExtendFunc(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed result with a pending H5 URL shows a toast instead of opening the page.
                Toast.makeText(myCtx, myCtx.getResources().getString(ResIdReader.getStringId(myCtx, "h5_cbg_auth_failed")), Toast.LENGTH_LONG).show();
            }
            // Cleared in both branches so a later result cannot reopen the same page.
            ChannelAuthH5Activity.setUrl(null); // clear
        }
    }

    private void oppoH5ChannelAuth(JSONObject obj) {
        // A request without "url" falls back to this fixed address.
        String targetUrl = obj.optString("url", "https://auth-dev.example");
        try {
            // The target is URL-encoded so it survives as one query value inside a cbg-ingame URI
            // whose host is this app's package name; ACTION_VIEW lets whichever activity handles
            // that scheme receive it.
            String encodedUrl = URLEncoder.encode(targetUrl, "UTF-8");
            String uriStr = "cbg-ingame://" + myCtx.getPackageName() + "/h5auth?url=" + encodedUrl;
            Uri data = Uri.parse(uriStr);
            HookManager.startActivity(myCtx, new Intent(Intent.ACTION_VIEW, data));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void showChannelAuthLoadingDialog() {
        UniSdkUtils.d(TAG, "showChannelAuthLoadingDialog...");
        // The CBG_PROGRESS_CANCELABLE feature decides whether the user can dismiss the dialog.
        final boolean cancelable = SdkMgr.getInst().hasFeature("CBG_PROGRESS_CANCELABLE");
        if (null != myCtx) {
            // CBG_LOADING_TIME is in seconds and defaults to 1: a value of 3 delays the dialog and
            // request by 3000 ms.
            int loadTime = SdkMgr.getInst().getPropInt("CBG_LOADING_TIME", 1);
            // A no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mChannelAuthLoadingDialog == null) {
                        mChannelAuthLoadingDialog = new ProgressDialog(myCtx);
                        mChannelAuthLoadingDialog.setMessage(myCtx.getResources().getString(ResIdReader.getStringId(myCtx, "unisdk_cbg_auth_loading")));
                        mChannelAuthLoadingDialog.setCancelable(cancelable);
                        if (cancelable) {
                            // Cancelling the dialog tells the game through a
                            // cbgChannelAuthRequestCanceled call.
                            mChannelAuthLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ((SdkBase) SdkMgr.getInst()).extendFuncCall("{\"methodId\": \"cbgChannelAuthRequestCanceled\"}");
                                }
                            });
                        }
                        mChannelAuthLoadingDialog.setCanceledOnTouchOutside(false);
                    }
                    mChannelAuthLoadingDialog.show();

                    // Mode 1 fetches the token here over HTTP; any other value, including the
                    // default 0, leaves the game to supply it.
                    if (SdkMgr.getInst().getPropInt("CHANNEL_AUTH_MODE", 0) == 1) {
                        getTokenByClientSauth();
                    } else {
                        notifyGame();
                    }
                }
            }, loadTime * 1000);
        }



    }

    /**
     * 通知游戏
     *
     */
    private void notifyGame() {
        try {
            JSONObject obj = new JSONObject();
            // A reply with methodId cbgChannelAuthResult reaches getCbgChannelAuth through
            // extendFunc.
            obj.putOpt("methodId", "cbgChannelAuthRequest");
            ((SdkBase) SdkMgr.getInst()).extendFuncCall(obj.toString());
        } catch (JSONException e) {
            Log.d(TAG, "channelLoginAndJfSauth exception:" + e.getMessage());
        }
    }


    /**
     * 直接签发 口令
     *
     */
    public static final String CHANNEL_AUTH_HTTP = "CHANNEL_AUTH_HTTP";
    public static final String CHANNEL_AUTH_MODE = "CHANNEL_AUTH_MODE";
    /**
     * Each local failure (no URL, no body, no key, signing error) ends in handleToken(""), so the
     * dialog is closed with a failed result and no request is made.
     */
    private void getTokenByClientSauth() {
        String errMsg = "";
        String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        if (TextUtils.isEmpty(gas3Url)) {
            errMsg = "UNISDK_JF_GAS3_URL is empty";
            UniSdkUtils.d(TAG, errMsg);
            handleToken("");
            return;
        } else {
            UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL:" + gas3Url);
            StringBuilder sb = new StringBuilder(gas3Url);
            if (gas3Url.endsWith("/")) {
                sb.append("client_sauth");
            } else {
                sb.append("/client_sauth");
            }
            gas3Url = sb.toString();
        }

        String sauthJson = SdkMgr.getInst().getPropStr("SAUTH_JSON");
        JSONObject bodyJson = null;
        try {
            // SAUTH_JSON is the base body. If it fails to parse, bodyJson stays null and the
            // request is dropped; a failure after parsing leaves a partly filled body that is
            // still sent.
            bodyJson = new JSONObject(sauthJson);
            bodyJson.put("hostid", SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0));
            String localIp = SdkMgr.getInst().getPropStr("LOCAL_IP");
            if (TextUtils.isEmpty(localIp)) {
                // Falls back to the loopback address when no local IP is known.
                localIp = "127.0.0.1";
            }
            bodyJson.put("ip", localIp);
            bodyJson.put("deviceid", getPropStr("DEVICE_ID"));
            bodyJson.put("cbg_verify", true);
            // display_name comes from a different property for each of the three named login
            // channels, and the third also sends package, OS version and device model in
            // cbg_user_info. Other channels send neither field.
            String loginChnl = SdkMgr.getInst().getChannel();
            if (CHANNEL_HUAWEI.equals(loginChnl)) {
                bodyJson.put("display_name", SdkMgr.getInst().getPropStr("HW_DISPLAY_NAME", ""));
            } else if (CHANNEL_XIAOMI.equals(loginChnl)) {
                bodyJson.put("display_name", SdkMgr.getInst().getPropStr("MI_DISPLAY_NAME", ""));
            } else if(CHANNEL_VIVO.equals(loginChnl)) {
                bodyJson.put("display_name", SdkMgr.getInst().getPropStr("USR_NAME", ""));
                JSONObject cbg_user_info = new JSONObject();
                cbg_user_info.put("game_package", UniSdkUtils.getAppPackageName(myCtx));
                cbg_user_info.put("android_version", UniSdkUtils.getMobileVersion());
                cbg_user_info.put("model", UniSdkUtils.getMobileModel());
                bodyJson.put("cbg_user_info", cbg_user_info);
            }
        } catch (Exception e) {
            errMsg = "sauthJson exception:" + e.getMessage();
            UniSdkUtils.d(TAG, errMsg);
        }

        if (null == bodyJson) {
            errMsg = "clientSauth bodyJson is empty";
            UniSdkUtils.d(TAG, errMsg);
            handleToken("");
            return;
        }

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = gas3Url;
        item.bSync = true;
        item.setBody(bodyJson.toString());
        item.callback = httpCb;
        // The tag lets httpCb tell this response apart from other traffic on the shared queue.
        item.transParam = CHANNEL_AUTH_HTTP;

        // The key signs the request: HMAC-SHA256 over Crypto.getSignSrc(method, url, body), sent
        // as X-Client-Sign. The item is queued only after signing succeeds, so without a key
        // nothing is sent.
        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(key)) {
            try {
                Map<String, String> headMap = new HashMap<>();

                String sign = Crypto.hmacSHA256Signature(key,
                        Crypto.getSignSrc(item.method, gas3Url, bodyJson.toString()));
                headMap.put("X-Client-Sign", sign);
                item.setHeaders(headMap);
                HTTPQueue.getInstance("UniSDK").addItem(item);
            } catch (Exception e) {
                errMsg = "hmacSHA256Signature exception:" + e.getMessage();
                UniSdkUtils.d(TAG, errMsg);
                handleToken("");
            }
        } else {
            errMsg = "JF_CLIENT_KEY empty";
            UniSdkUtils.d(TAG, errMsg);
            handleToken("");
        }
    }

    private HTTPCallback httpCb = new HTTPCallback(){

        @Override
        public boolean processResult(String result, String transParam){
            UniSdkUtils.i(TAG, String.format("processResult transParam=%s", transParam));
            // Responses carrying any other tag are ignored here.
            if (CHANNEL_AUTH_HTTP.equals(transParam)){
                String token = "";
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    // A token is taken only from a code of 200 whose unisdk_login_json is Base64
                    // of JSON holding "token". An empty answer, or any decode or parse error,
                    // leaves it empty.
                    if (200==code) {
                        String loginJsonBase64Str = json.optString("unisdk_login_json");
                        if (!TextUtils.isEmpty(loginJsonBase64Str)) {
                            String loginJsonStr = new String(Base64.decode(loginJsonBase64Str, Base64.DEFAULT), "UTF-8");
                            JSONObject loginJson = new JSONObject(loginJsonStr);
                            token = loginJson.optString("token");
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // Called even when no token was found, so an empty token still closes the dialog
                // as a failure.
                handleToken(token);
            }
            return false;
        }
    };

    /**
     * A non-empty token becomes {token, code:1} and an empty one {code:0}, which getCbgChannelAuth
     * treats as failure. myCtx is cast to Activity, so the SDK must be built with an Activity
     * context.
     */
    private void handleToken(String token){
        final JSONObject obj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(token)){
                obj.put("token", token);
                obj.put("code", 1);
            }else{
                obj.put("code", 0);
            }

            Activity act = (Activity)myCtx;
            // getCbgChannelAuth touches the dialog and shows toasts, so it is posted to the UI
            // thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCbgChannelAuth(obj);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a callback, results are only logged as an error apart from the dialog and H5
     * handling.
     */
    public void setAuthCallBack(IChannelAuthCallBack authCallBack) {
        mAuthCallBack = authCallBack;
    }

}
