/*
 * A plain data holder with no logic.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

/** The game server's code for the login in the Douyin cloud, and the player's Douyin open id. */
public class CloudGameCodeResp {
    public String openId;
    public String gameCode;

    @Override
    public String toString() {
        // toString prints both fields, gameCode included.
        return "CloudGameCodeResp{openId='" + openId + "', gameCode='" + gameCode + "'}";
    }
}
