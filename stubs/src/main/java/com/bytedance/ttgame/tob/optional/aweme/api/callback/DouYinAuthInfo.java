// Stand-in for the ByteDance game SDK's aweme (Douyin) module: a Douyin user's authorization.
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public class DouYinAuthInfo {
    public final String accessToken;
    public final String openId;

    public DouYinAuthInfo(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    @Override
    public String toString() {
        return "DouYinAuthInfo{openId='" + openId + "'}";
    }
}
