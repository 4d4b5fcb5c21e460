/*
 * Subclasses set the server address as a side effect of construction, so any task built after the
 * plug-in exists sees it.
 */
package com.netease.ntunisdk.netease_douyinlink;

import android.content.Context;

import com.netease.ntunisdk.base.SdkBase;

/**
 * Base of a plug-in with no account of its own: login, logout, orders and the manager stay the
 * framework's no-ops. It takes the game server's address (framework property DOUYIN_SERVER_URL).
 */
public abstract class StubSdkBase extends SdkBase {
    public StubSdkBase(Context ctx) {
        super(ctx);
        // Each subclass construction overwrites the shared value; it is "" when the property is
        // unset.
        Consts.SERVER_URL = getPropStr("DOUYIN_SERVER_URL", "");
    }
}
