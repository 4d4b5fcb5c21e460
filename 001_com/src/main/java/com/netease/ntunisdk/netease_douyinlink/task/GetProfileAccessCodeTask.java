/*
 * Obtains an access code from the get_access_code endpoint, sending an open id, access token,
 * account type and account id together with the common parameters. It extends GetTask and supplies
 * only the parameter object, the base URL and the reply handling. The result reaches the callback
 * as a plain String. addData must run before the task starts, because buildBody reads the fields
 * as they stand.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileAccessCodeTask extends GetTask<String>{
    public static final String MSG_PREFIX = "[GetProfileAccessCodeTask]: ";

    private String mOpenId;
    private String mAccessToken;
    private String mAccountType;
    private String mAccountId;

    public GetProfileAccessCodeTask(ServerApiCallback<String> callback) {
        super(callback);
    }

    public GetProfileAccessCodeTask addData(String openId, String accessToken, String accountType, String accountId) {
        mOpenId = openId;
        mAccessToken = accessToken;
        mAccountType = accountType;
        mAccountId = accountId;
        return this;
    }

    @Override
    protected JSONObject buildBody() {
        // Null values are dropped by put, so fields not set through addData do not appear among
        // the parameters.
        JSONObject jo = new JSONObject();
        try {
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
        // path() swaps in the endpoint path while the scheme, host and any query of SERVER_URL are
        // kept.
        return Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/get_access_code")
                .build().toString();
    }

    @Override
    protected boolean onRequestResult(String responseText) {
        UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + responseText);
        // Returns right after onSuccess, so the trailing onFailure(-5) runs only for an empty
        // reply, a non-zero code, a missing data object or bad JSON.
        if(!TextUtils.isEmpty(responseText)) {
            try {
                JSONObject jo = new JSONObject(responseText);
                int code = jo.getInt("code");
                if(code == 0) {
                    JSONObject data = jo.getJSONObject("data");
                    // optString gives an empty string if access_code is absent, and that is still
                    // reported as a success.
                    mCallback.onSuccess(data.optString("access_code"));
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
