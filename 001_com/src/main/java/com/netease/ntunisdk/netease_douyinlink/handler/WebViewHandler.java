/*
 * The singleton the plug-in routes web-view requests to. douyinBindRole chains two asynchronous
 * steps: the Douyin authorization from AuthDelegate, then DouYinQueryBindWillTask with the
 * resulting open id. Every outcome of either step ends in one callbackToWeb. onCloseWebView hands
 * the page's close over to GameRoleService.
 */
package com.netease.ntunisdk.netease_douyinlink.handler;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinQueryBindWillTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/** What the Douyin bind page in the web view asks of the client. */
public class WebViewHandler {
    private static final String TAG = "UniSDK NeteaseDouyinLink";
    private static final WebViewHandler INSTANCE = new WebViewHandler();

    public static WebViewHandler getInst() {
        return INSTANCE;
    }

    /**
     * The page binds the role: with the player's Douyin authorization, the game server tells
     * whether the player agreed; the page hears it under its callback id.
     */
    public void douyinBindRole(final String callbackId) {
        AuthDelegate.getInst().douyinAuthInfo(new IGetDouYinAuthCallback() {
            @Override
            public void onSuccess(DouYinAuthInfo info) {
                new DouYinQueryBindWillTask(new ServerApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean agreed) {
                        // The query succeeded: is_agree carries the server's answer, with code 0.
                        callbackToWeb(callbackId, agreed, 0, "success");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failure at either step sends is_agree false together with that step's
                        // code, so the page can tell the steps apart only by code.
                        callbackToWeb(callbackId, false, code, msg);
                    }
                }).addData(info.openId).execute();
            }

            @Override
            public void onFailed(int code, String msg) {
                callbackToWeb(callbackId, false, code, msg);
            }
        });
    }

    /** The page closed: the bind manager it showed is done. */
    public void onCloseWebView() {
        // Resolves the callback that douyinBindManage stored; when none is pending, nothing
        // happens.
        GameRoleService.getInst().onBindManagerClosed();
    }

    /**
     * Sends the answer back through the framework's extend function; the page matches it to its
     * request by callback_id.
     */
    private static void callbackToWeb(String callbackId, boolean agreed, int code, String msg) {
        try {
            SdkMgr.getInst().ntExtendFunc(new JSONObject().put("methodId", "NGWebViewCallbackToWeb")
                    .put("callback_id", callbackId).put("is_agree", agreed)
                    .put("errorCode", code).put("errorMsg", msg).toString());
        } catch (JSONException e) {
            // A JSON failure is only logged, so in that case the page gets no answer.
            UniSdkUtils.e(TAG, "callbackToWeb: " + e.getMessage());
        }
    }
}
