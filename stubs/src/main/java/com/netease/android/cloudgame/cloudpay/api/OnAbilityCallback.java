// Stand-in for the cloud-pay SDK's ability callback.
package com.netease.android.cloudgame.cloudpay.api;

public interface OnAbilityCallback {
    void onAbility(String ability);
}
