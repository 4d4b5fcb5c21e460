/*
 * GameRoleService answers each extendFunc call through this interface, echoing the methodId it was
 * given.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import org.json.JSONObject;

/** A module's answer to the game's request: errorCode 0 is success. */
public interface Callback {
    void onFinish(String methodId, JSONObject result, int errorCode, String errorMsg);
}
