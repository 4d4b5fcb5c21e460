package com.netease.android.cloudgame.share.api;

/**
 * 结果类型回调接口
 */
public interface IOnResult {
    /**
     * 分享结果
     * @param channel 分享渠道
     * @param type 0 成功, -1 取消, -2 失败
     * @param args msg
     */
    void onResult(String channel, int type, String args);
}
