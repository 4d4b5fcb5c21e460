/*
 * A singleton that serves two framework method ids, through isSupportMethodId and extendFunc, and
 * the Douyin bind manager. Every outcome reaches the caller through a callback, never through a
 * return value. douyinBindManage and onBindManagerClosed share bindManageCallback: the first
 * stores the caller's callback once the page URL is known, and the second, which WebViewHandler
 * calls when the page closes, takes the callback and clears it.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinGameAuthTask;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinQueryBindStatusTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.BindStatusResp;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The game role and Douyin: the role reported to the cloud host, the player's agreement to the
 * game's authorization, and the Douyin bind manager of the role.
 */
public class GameRoleService {
    private static final String TAG = "UniSDK NeteaseDouyinLink";
    /**
     * isSupportMethodId answers from this list, so it must match the branches in extendFunc.
     */
    private static final String[] METHODS = {"reportGameRoleOnCloud", "douyinGameAuth"};
    private static final GameRoleService INSTANCE = new GameRoleService();

    /**
     * Holds at most one pending bind manager; a second open replaces the first, and the first
     * callback then never hears a close.
     */
    private volatile BindManageCallback bindManageCallback;

    public static GameRoleService getInst() {
        return INSTANCE;
    }

    public interface BindManageCallback {
        void onFinish(int errorCode, String errorMsg);
    }

    /**
     * Opens the Douyin bind manager of the role ("roleId", else the logged-in role) in the web
     * view; the callback hears when the page closes, or why it could not open.
     */
    public void douyinBindManage(JSONObject params, final BindManageCallback callback) {
        // optString falls back only when roleId is absent; for example, {} gives the USERINFO_UID
        // property.
        final String roleId = params.optString("roleId", SdkMgr.getInst().getPropStr("USERINFO_UID", ""));
        AuthDelegate.getInst().douyinAuthInfo(new IGetDouYinAuthCallback() {
            @Override
            public void onSuccess(DouYinAuthInfo info) {
                new DouYinQueryBindStatusTask(new ServerApiCallback<BindStatusResp>() {
                    @Override
                    public void onSuccess(BindStatusResp resp) {
                        // Stored before the page opens, so a close report can find it only from
                        // this point on.
                        bindManageCallback = callback;
                        try {
                            SdkMgr.getInst().ntExtendFunc(new JSONObject().put("methodId", "NGWebViewOpenURL")
                                    .put("URLString", resp.managerUrl).toString());
                        } catch (JSONException e) {
                            UniSdkUtils.e(TAG, "douyinBindManage: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A query failure answers at once and stores nothing.
                        callback.onFinish(code, msg);
                    }
                }).addData(roleId, info.openId).execute();
            }

            @Override
            public void onFailed(int code, String msg) {
                // Without a Douyin authorization, the same callback hears the failure.
                callback.onFinish(code, msg);
            }
        });
    }

    public void onBindManagerClosed() {
        // The callback is read and cleared before it is called, so it runs once even if the page
        // reports its close twice.
        BindManageCallback callback = bindManageCallback;
        bindManageCallback = null;
        if (callback != null) {
            // A close is always reported as success, with code 0.
            callback.onFinish(0, "success");
        }
    }

    public boolean isSupportMethodId(String methodId) {
        return Arrays.asList(METHODS).contains(methodId);
    }

    public void extendFunc(final String methodId, JSONObject params, final Callback callback) {
        // Ids outside both branches are ignored, and their callback is never called.
        if ("reportGameRoleOnCloud".equals(methodId)) {
            reportGameRole(methodId, params, callback);
        } else if ("douyinGameAuth".equals(methodId)) {
            // isAgree defaults to false and extraJson to "" when absent; both go to the game-auth
            // task.
            new DouYinGameAuthTask(new ServerApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean done) {
                    // The task's Boolean is ignored; any success answers with a null result
                    // object.
                    callback.onFinish(methodId, null, 0, "success");
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFinish(methodId, null, code, msg);
                }
            }).addData(params.optBoolean("isAgree"), params.optString("extraJson")).execute();
        }
    }

    /** Tells the Douyin cloud host the game's role, as a cloud message of that methodId. */
    public void reportGameRole(final String methodId, JSONObject role, final Callback callback) {
        JSONObject message = new JSONObject();
        try {
            // The role travels as a JSON string inside data rather than as a nested object, for
            // example data "{\"roleId\":\"1\"}".
            message.put("type", methodId).put("data", role.toString());
        } catch (JSONException e) {
            // On a JSON error, the message is sent with whatever was built so far.
            UniSdkUtils.e(TAG, "reportGameRole: " + e.getMessage());
        }
        // CloudGame's own methodId is replaced by the caller's, so the game hears
        // reportGameRoleOnCloud rather than sendCloudMessage.
        CloudGame.getInst().extendFunc("sendCloudMessage", message, new Callback() {
            @Override
            public void onFinish(String sent, JSONObject result, int errorCode, String errorMsg) {
                callback.onFinish(methodId, result, errorCode, errorMsg);
            }
        });
    }
}
