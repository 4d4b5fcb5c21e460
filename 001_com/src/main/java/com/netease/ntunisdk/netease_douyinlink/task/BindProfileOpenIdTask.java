/*
 * Sends an open id, access token, account type and account id, together with the common
 * parameters, to the bind_profile_open_id endpoint, and reports a result that carries no data. The
 * caller sets the four values with addData before the task starts, because buildBody reads the
 * fields as they stand at that moment. buildBody, buildBaseUrl and onRequestResult are the hooks
 * this class supplies to PostTask.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindProfileOpenIdTask extends PostTask<Void> {
    public static final String MSG_PREFIX = "[BindProfileOpenIdTask]: ";

    private String mOpenId;
    private String mAccessToken;
    private String mAccountType;
    private String mAccountId;

    public BindProfileOpenIdTask(ServerApiCallback<Void> callback) {
        super(callback);
    }

    /**
     * Returns this so the call can be chained into starting the task; a second call overwrites all
     * four values.
     */
    public BindProfileOpenIdTask addData(String openId, String accessToken, String accountType, String accountId) {
        mOpenId = openId;
        mAccessToken = accessToken;
        mAccountType = accountType;
        mAccountId = accountId;
        return this;
    }

    @Override
    protected JSONObject buildBody() {
        JSONObject jo = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a value left unset
            // by addData is absent from the body rather than sent as null.
            jo.put("open_id", mOpenId);
            jo.put("access_token", mAccessToken);
            jo.put("account_type", mAccountType);
            jo.put("account_id", mAccountId);
            DouyinLinkUtils.addCommonBodyParams(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    protected String buildBaseUrl() {
        // path() replaces whatever path SERVER_URL has, while the scheme, host and any query it
        // carries are kept.
        return Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/bind_profile_open_id")
                .build().toString();
    }

    @Override
    protected boolean onRequestResult(String responseText) {
        UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + responseText);
        // Success needs a non-empty reply whose code is 0. An empty reply, another code or
        // unparsable JSON all fall through to the single onFailure(-5) below, so the callback
        // fires exactly once. Success passes null because the task's data type is Void.
        if(!TextUtils.isEmpty(responseText)) {
            try {
                JSONObject jo = new JSONObject(responseText);
                int code = jo.getInt("code");
                if(code == 0) {
                    mCallback.onSuccess(null);
                    return false;
                }
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, MSG_PREFIX +  e.getMessage());
            }
        }
        mCallback.onFailure(-5, "server error");
        return false;
    }
}
