/*
 * A plain data holder with no logic.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

/** A Douyin user's authorization as the game server gives it. */
public class AuthInfoResp {
    public String openId;
    public String unionId;
    public String accessToken;

    @Override
    public String toString() {
        // toString leaves out accessToken, so logging this object does not print the token.
        return "AuthInfoResp{openId='" + openId + "', unionId='" + unionId + "'}";
    }
}
