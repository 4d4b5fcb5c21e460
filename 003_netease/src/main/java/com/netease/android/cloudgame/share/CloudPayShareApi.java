/*
 * Adapts the cloud pay SDK to the share API: the constructor initializes CloudPayApi with the
 * application, and getAbility and share both go through the handle from CloudPayApi.getInstance().
 * Each SDK callback is passed on to the caller's callback only when that callback is non-null.
 * getAbility asks the SDK only when the pay ability reports echo support, and otherwise answers at
 * once with an empty string.
 */
package com.netease.android.cloudgame.share;

import android.app.Application;

import com.netease.android.cloudgame.cloudpay.CloudPayApi;
import com.netease.android.cloudgame.cloudpay.api.CloudMPay;
import com.netease.android.cloudgame.cloudpay.api.OnAbilityCallback;
import com.netease.android.cloudgame.cloudpay.api.OnShareCallback;
import com.netease.android.cloudgame.share.api.INCGShareApi;
import com.netease.android.cloudgame.share.api.IOnAbility;
import com.netease.android.cloudgame.share.api.IOnResult;

public final class CloudPayShareApi implements INCGShareApi {

    public CloudPayShareApi(Application application) {
        // getAbility and share call getInstance().getHandle(), so this init must already have run;
        // constructing this object is what runs it.
        CloudPayApi.init(application);
    }

    @Override
    public void getAbility(final IOnAbility abilityCallback) {
        // When mEchoAbility is false the SDK is never queried and the caller gets "" synchronously
        // on the calling thread.
        if (CloudMPay.getPayAbility().mEchoAbility) {
            CloudPayApi.getInstance().getHandle().getAbility("ABILITY_SHARE",
                    new OnAbilityCallback() {
                        @Override
                        public void onAbility(String ability) {
                            if (abilityCallback != null) {
                                abilityCallback.onAbility(ability);
                            }
                        }
                    });
        } else if (abilityCallback != null) {
            abilityCallback.onAbility("");
        }
    }

    @Override
    public void preInit() {
        // ignored
    }

    @Override
    public void share(String shareData, final IOnResult resultCallback) {
        // The share is sent even when resultCallback is null; only the result is then dropped.
        CloudPayApi.getInstance().getHandle().share(shareData, new OnShareCallback() {
            @Override
            public void onResult(String channel, int code, String desc) {
                if (resultCallback != null) {
                    resultCallback.onResult(channel, code, desc);
                }
            }
        });
    }
}
