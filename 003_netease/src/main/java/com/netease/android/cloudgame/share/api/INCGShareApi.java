package com.netease.android.cloudgame.share.api;

/**
 * 分享能力接口，请勿直接使用，请使用{@link NCGShareApi}静态方法
 */
public interface INCGShareApi {
    /**
     * 预初始化
     */
    void preInit();

    /**
     * 获取当前版本支持的分享渠道及类型，callback返回的分享能力数据请包含#IOnAbility定义的类型
     * 分享渠道的具体含义以及支持的数据类型
     */
    void getAbility(IOnAbility callback);

    /**
     * 具体分享数据 请按照约定数据构造JSON数据字符串，如：
     *  {
     *       "direct_channel": "WXTimeline",
     *       "type": 2,
     *       "title": "this is shared title",
     *       "desc": "this is shared description",
     *       "url": "...",
     *       "icon": "...",
     *       "poster": "...",
     *       "video": "",
     *       "channel": [
     *         "WXTimeline",
     *         "WXSession",
     *         "QQSession",
     *         "QQZone",
     *         "WBTimeline"
     *       ]
     * }
     */
    void share(String shareData, IOnResult callback);
}
