/*
 * Requests a cloud game code from the get_cloud_game_code endpoint, posting risk information and
 * an integer package type together with the common parameters. addData sets both values, and
 * execute builds a POST item and submits it to the PAY queue instance. When the reply's code is 0,
 * the callback hands a CloudGameCodeResp with the open id and game code to onSuccess. Any other
 * outcome gives one onFailure(-5).
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.CloudGameCodeResp;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCloudGameCodeTask extends BaseTask<CloudGameCodeResp>{
    public static final String MSG_PREFIX = "[CloudGameCodeTask]: ";

    private String mRiskInfo;
    /**
     * Primitive, so it is sent as 0 if addData is never called, unlike mRiskInfo, whose key is
     * dropped when it is null.
     */
    private int mOsdkPkgType;

    public GetCloudGameCodeTask(ServerApiCallback<CloudGameCodeResp> callback) {
        super(callback);
    }

    public GetCloudGameCodeTask addData(String riskInfo, int osdkPkgType) {
        this.mRiskInfo = riskInfo;
        this.mOsdkPkgType = osdkPkgType;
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
                // Stays false unless onSuccess runs, which keeps the callback to exactly one call
                // per reply.
                boolean success = false;
                if(!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject jo = new JSONObject(responseText);
                        int code = jo.getInt("code");
                        if(code == 0) {
                            // A code-0 reply without a data object throws here, and the catch
                            // together with the success flag turns it into a failure.
                            JSONObject data = jo.getJSONObject("data");
                            CloudGameCodeResp resp = new CloudGameCodeResp();
                            resp.openId = data.optString("open_id");
                            // optString leaves gameCode empty rather than null when the field is
                            // absent, so a success does not promise a usable code.
                            resp.gameCode = data.optString("game_code");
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
            jo.put("risk_info", mRiskInfo);
            jo.put("osdk_pkg_type", mOsdkPkgType);
            DouyinLinkUtils.addCommonBodyParams(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the body built up to that point is still returned and posted.
        return jo.toString();
    }

    private String buildUrl() {
        return Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/get_cloud_game_code")
                .build().toString();
    }
}
