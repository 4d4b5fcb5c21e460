// Stand-in for the cloud-pay SDK's entry point. Its handle answers the share ability from the
// setting "cloudpay.share_ability" (system property, default ""); a share goes to the cloud host,
// whose result a test or a script plays with receiveShareResult (Handle.getInstance() is the
// handle handed out).
package com.netease.android.cloudgame.cloudpay;

import android.app.Application;

import com.netease.android.cloudgame.cloudpay.api.OnAbilityCallback;
import com.netease.android.cloudgame.cloudpay.api.OnShareCallback;

public class CloudPayApi {
    private static CloudPayApi instance;

    private final Handle handle = new Handle();

    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new CloudPayApi();
        }
    }

    public static synchronized CloudPayApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CloudPayApi.init was not called");
        }
        return instance;
    }

    public Handle getHandle() {
        return handle;
    }

    public static class Handle {
        private volatile OnShareCallback pending;

        public static Handle getInstance() {
            return CloudPayApi.getInstance().getHandle();
        }

        public void getAbility(String ability, OnAbilityCallback callback) {
            callback.onAbility("ABILITY_SHARE".equals(ability) ? System.getProperty("cloudpay.share_ability", "") : "");
        }

        public void share(String data, OnShareCallback callback) {
            pending = callback;
            System.out.println("cloudpay: share " + data);
        }

        /** The cloud host reports the result of the last share, once. */
        public void receiveShareResult(String channel, int code, String desc) {
            OnShareCallback callback = pending;
            pending = null;
            if (callback != null) {
                callback.onResult(channel, code, desc);
            }
        }
    }
}
