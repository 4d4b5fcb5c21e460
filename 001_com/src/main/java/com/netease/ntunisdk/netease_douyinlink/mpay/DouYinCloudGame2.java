/*
 * Wraps the cloud game service's GP token call and remembers whether a token was ever obtained.
 * The constructor stores each new instance as the shared one, so an instance created by reflection
 * and the one getInst returns end up the same object.
 */
package com.netease.ntunisdk.netease_douyinlink.mpay;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import java.util.Map;

/**
 * The Douyin cloud for the payment SDK, which creates it by class name: the game account's token
 * on the player's phone, from the cloud host.
 */
public class DouYinCloudGame2 {
    /**
     * The most recently constructed instance; volatile, so other threads see it.
     */
    private static volatile DouYinCloudGame2 sInst;

    private volatile boolean hasCalledGPTokenBefore;

    public DouYinCloudGame2() {
        sInst = this;
    }

    public static synchronized DouYinCloudGame2 getInst() {
        // A new instance registers itself in its constructor, so later calls return that instance.
        return sInst != null ? sInst : new DouYinCloudGame2();
    }

    public boolean isHasCalledGPTokenBefore() {
        return hasCalledGPTokenBefore;
    }

    public void getMobileToken(final CloudGameGetGPTokenCallback callback) {
        GBCommonSDK.getService(ICloudGameService.class).getGPToken(new CloudGameGetGPTokenCallback() {
            @Override
            public void onSuccess(String token, Map<String, Object> extra) {
                // The flag is set only on success and before forwarding, so a caller that checks
                // it from the callback already sees true.
                hasCalledGPTokenBefore = true;
                callback.onSuccess(token, extra);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures are forwarded as they arrive and leave the flag unchanged.
                callback.onFailed(code, msg);
            }
        });
    }
}
