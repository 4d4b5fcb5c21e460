package com.netease.android.cloudgame.share.api;

/**
 * 日志输出接口，通过{@link NCGShareApi#setLogger(ILogger)}注册日志输出回调
 */
public interface ILogger {
    /**
     * 分享模块日志输出
     * @param tag tag
     * @param msg msg
     */
    void log(String tag, String msg);
}
