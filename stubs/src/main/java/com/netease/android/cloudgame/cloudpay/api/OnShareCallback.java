// Stand-in for the cloud-pay SDK's share result callback.
package com.netease.android.cloudgame.cloudpay.api;

public interface OnShareCallback {
    void onResult(String channel, int code, String desc);
}
