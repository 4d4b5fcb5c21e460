package com.netease.android.cloudgame.share.api;

/**
 * 获取分享能力回调接口
 */
public interface IOnAbility {

    /**
     * Channel names used as keys in the ability JSON and as "channel"/"direct_channel" values in
     * share data. The adapter checks ability by substring match on these.
     */
    String WXTimeline = "WXTimeline";
    String WXSession = "WXSession";
    String QQSession = "QQSession";
    String QQZone = "QQZone";
    String WBTimeline = "WBTimeline";


    /**
     * 分享能力获取回调
     * @param shareDataWrapper dataWrapper:渠道数据类型名称,渠道类型:渠道类型名字 如下
     {
     "dataWrapper": {
     "WXTimeline": [
     "TYPE_IMAGE",
     "TYPE_LINK",
     "TYPE_VIDEO"
     ],
     "WXSession": [
     "TYPE_IMAGE",
     "TYPE_LINK",
     "TYPE_VIDEO"
     ],
     "QQSession": [
     "TYPE_IMAGE",
     "TYPE_LINK"
     ],
     "QQZone": [
     "TYPE_IMAGE",
     "TYPE_LINK"
     ],
     "WBTimeline": [
     "TYPE_IMAGE",
     "TYPE_LINK",
     "TYPE_VIDEO"
     ]
     }
     }
     */
    void onAbility(String shareDataWrapper);
}
