/*
 * Queries the query_role_auth_result endpoint for whether the user with a given open id has
 * agreed, and reports that as a Boolean. addData sets the open id. execute puts the open id and
 * the common parameters into a GET query string and submits one item to the PAY queue instance.
 * The callback then reads is_agree from the reply's data object.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.net.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinQueryBindWillTask extends BaseTask<Boolean>{
    public static final String MSG_PREFIX = "[QueryBindWillTask]: ";

    private String mOpenId;

    public DouYinQueryBindWillTask(ServerApiCallback<Boolean> callback) {
        super(callback);
    }

    public DouYinQueryBindWillTask addData(String openId) {
        mOpenId = openId;
        return this;
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String responseText, String transParam) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + responseText);
                boolean success = false;
                if(!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject jo = new JSONObject(responseText);
                        int code = jo.getInt("code");
                        if(code == 0) {
                            JSONObject data = jo.getJSONObject("data");

                            // optBoolean returns false when is_agree is absent or unreadable, so a
                            // code-0 reply without it is reported as a success with false, not as
                            // a failure.
                            mCallback.onSuccess(data.optBoolean("is_agree"));
                            success = true;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
                    }
                }
                // Empty text, a non-zero code, a missing data object or unparsable JSON all reach
                // here with success false, giving exactly one onFailure(-5).
                if(!success) {
                    mCallback.onFailure(-5, "server error");
                }
                return false;
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildUrl() {
        JSONObject jo = new JSONObject();
        try {
            // A null open id is dropped by put, so the query then carries only the common
            // parameters.
            jo.put("open_id", mOpenId);
            DouyinLinkUtils.addCommonBodyParams(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String baseUrl = buildBaseUrl();
        StringBuilder sb = new StringBuilder(baseUrl);
        String qs = NetUtils.encodeQs(jo, "UTF-8");
        if(!TextUtils.isEmpty(qs)) {
            // "&" is used when path() has kept a query from SERVER_URL, and "?" otherwise, so the
            // encoded pairs always join the URL correctly.
            sb.append(baseUrl.contains("?") ? "&" : "?");
            sb.append(qs);
        }
        return sb.toString();
    }

    private static String buildBaseUrl() {
        return Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/query_role_auth_result")
                .build().toString();
    }

}
