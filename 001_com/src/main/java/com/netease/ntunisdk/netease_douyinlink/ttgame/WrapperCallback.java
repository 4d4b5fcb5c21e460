/*
 * Binds a method id to a Callback so each result reports through onFinish: success with code 0 and
 * message "success", failure with the given code and message. A null callback drops the result.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import org.json.JSONObject;

public class WrapperCallback {
    private String mMethodId;
    private Callback mCallback;
    private JSONObject mOriginJson;

    /**
     * One instance is shared by every failure report, so a change by one receiver shows in later
     * failures.
     */
    private static final JSONObject EMPTY_JSON = new JSONObject();

    public WrapperCallback(String methodId, Callback callback, JSONObject originJson) {
        this.mMethodId = methodId;
        this.mCallback = callback;
        this.mOriginJson = originJson;
    }

    void onSuccess(JSONObject retJson) {
        if(this.mCallback != null) {
            this.mCallback.onFinish(this.mMethodId, retJson, 0, "success");
        }
    }

    void onFailure(int code, String msg) {
        if(this.mCallback != null) {
            this.mCallback.onFinish(this.mMethodId, EMPTY_JSON, code, msg);
        }
    }
}
