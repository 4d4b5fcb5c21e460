/*
 * Exchanges an authorization code for the user's open id, union id and access token by posting it
 * to the get_user_info endpoint. addData stores the code. execute builds the POST body from the
 * code plus the common parameters, submits one item to the PAY queue instance, and maps a code-0
 * reply into an AuthInfoResp. Reply handling matches DouYinGetUserInfoByAidTask; only the body and
 * the path differ.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinGetUserInfoTask extends BaseTask<AuthInfoResp>{

    public static final String MSG_PREFIX = "[GetUserInfoTask]: ";

    private String mAuthCode;

    public DouYinGetUserInfoTask(ServerApiCallback<AuthInfoResp> callback) {
        super(callback);
    }

    public DouYinGetUserInfoTask addData(String authCode) {
        mAuthCode = authCode;
        return this;
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(buildBody());
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String responseText, String transParam) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + responseText);
                // success stays false unless onSuccess was reached. So every other path ends in
                // exactly one onFailure(-5, "server error"): empty text, a non-zero code, a
                // missing data object or bad JSON.
                boolean success = false;
                if(!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject jo = new JSONObject(responseText);
                        int code = jo.getInt("code");
                        if(code == 0) {
                            JSONObject data = jo.getJSONObject("data");
                            AuthInfoResp resp = new AuthInfoResp();
                            // Absent fields become empty strings through optString, so callers
                            // should test openId and the other fields for emptiness, not for null.
                            resp.openId = data.optString("open_id");
                            resp.unionId = data.optString("union_id");
                            resp.accessToken = data.optString("access_token");
                            mCallback.onSuccess(resp);
                            success = true;

                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
                    }
                }
                if(!success) {
                    mCallback.onFailure(-5, "server error");
                }
                return false;
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildBody() {
        JSONObject jo = new JSONObject();
        try {
            // The auth code goes under the key code, the same name the reply uses for its status.
            // Without addData it is null, and put leaves the key out of the body.
            jo.put("code", mAuthCode);
            DouyinLinkUtils.addCommonBodyParams(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    private String buildUrl() {
        return Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/get_user_info")
                .build().toString();
    }
}
