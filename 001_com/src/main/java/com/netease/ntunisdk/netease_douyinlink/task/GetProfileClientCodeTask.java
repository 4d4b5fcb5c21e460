/*
 * Builds a GET request with the common account parameters for the game server's client-code
 * endpoint, then parses the JSON reply into a single callback call. GetTask.execute sends the
 * request and passes the response text to onRequestResult.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** The game's client code for the Douyin ticket service, from the game server. */
public class GetProfileClientCodeTask extends GetTask<String> {
    public static final String MSG_PREFIX = "[GetProfileClientCodeTask]: ";

    public GetProfileClientCodeTask(ServerApiCallback<String> callback) {
        super(callback);
    }

    @Override
    protected JSONObject buildBody() {
        // A JSON error here is only printed, and the body is sent with whatever keys were added
        // before it.
        JSONObject jo = new JSONObject();
        try {
            DouyinLinkUtils.addCommonBodyParams(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    protected String buildBaseUrl() {
        return Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/get_client_code")
                .build().toString();
    }

    @Override
    protected boolean onRequestResult(String responseText) {
        UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + responseText);
        if (!TextUtils.isEmpty(responseText)) {
            try {
                JSONObject jo = new JSONObject(responseText);
                // Only code 0 counts as success; a missing code or data throws and falls through
                // to the failure below.
                if (jo.getInt("code") == 0) {
                    // optString gives "" when client_code is absent, and that still counts as
                    // success.
                    mCallback.onSuccess(jo.getJSONObject("data").optString("client_code"));
                    return false;
                }
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
            }
        }
        // An empty response, a non-zero code and bad JSON all end here with code -5.
        mCallback.onFailure(-5, "server error");
        return false;
    }
}
