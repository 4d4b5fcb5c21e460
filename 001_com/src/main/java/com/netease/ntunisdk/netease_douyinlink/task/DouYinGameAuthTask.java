/*
 * Posts the user's agree-or-decline choice and an extra JSON string to the game_auth endpoint, and
 * reports a Boolean result. execute builds one HTTPQueue item from buildUrl and buildBody and
 * attaches a callback that parses the reply. It then submits the item to the queue instance named
 * PAY, the same one the other tasks here use. addData must run first: otherwise is_agree is sent
 * as false and extra_json is left out.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinGameAuthTask  extends BaseTask<Boolean>{
    public static final String MSG_PREFIX = "[GameAuthTask]: ";

    private boolean mIsAgree;
    private String mExtraJson;

    public DouYinGameAuthTask(ServerApiCallback<Boolean> callback) {
        super(callback);
    }

    public DouYinGameAuthTask addData(boolean isAgree, String extraJson) {
        this.mIsAgree = isAgree;
        this.mExtraJson = extraJson;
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
                // The success flag makes the callback fire exactly once. onSuccess(true) is called
                // when code is 0. Otherwise onFailure(-5) is called once after the try block,
                // whether the reply was empty, carried another code or failed to parse.
                boolean success = false;
                if(!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject jo = new JSONObject(responseText);
                        int code = jo.getInt("code");
                        if(code == 0) {
                            mCallback.onSuccess(true);
                            success = true;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, MSG_PREFIX +  e.getMessage());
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
            jo.put("is_agree", mIsAgree);
            // extraJson is put as a String, so the server receives it as an escaped string value,
            // not as a nested object.
            jo.put("extra_json", mExtraJson);
            DouyinLinkUtils.addCommonBodyParams(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the body built up to that point is still returned and sent.
        return jo.toString();
    }

    private String buildUrl() {
        return Uri.parse(Consts.SERVER_URL).buildUpon()
                .path("/api/douyin/game_auth")
                .build().toString();
    }
}
