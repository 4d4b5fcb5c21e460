/*
 * Static entry point for sharing that creates one INCGShareApi through
 * MessageShareUtils.createShareApi on first use and forwards preInit, getAbility and share to it.
 * setLogger only stores the logger in MessageShareUtils and does not touch the instance. Because
 * creation is lazy, the Application argument matters only on the call that creates the instance;
 * later calls reuse it.
 */
package com.netease.android.cloudgame.share.api;

import android.app.Application;

import com.netease.android.cloudgame.share.MessageShareUtils;

/**
 * 分享API
 */
public final class NCGShareApi {

    /**
     * Volatile, so a thread that reads a non-null value outside the lock also sees the fully built
     * instance.
     */
    public static volatile INCGShareApi sInstance;

    /**
     * 注册日志回调
     */
    public static void setLogger(ILogger logger) {
        MessageShareUtils.logger = logger;
    }

    /**
     * 预初始化
     */
    public static void preInit(Application application) {
        getInstance(application).preInit();
    }

    /**
     * 获取当前版本支持的分享渠道及类型，callback返回的分享能力数据请包含#IOnAbility定义的类型
     * 分享渠道的具体含义以及支持的数据类型
     */
    public static void getAbility(Application application, IOnAbility callback) {
        getInstance(application).getAbility(callback);
    }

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
     *     ]
     *  }
     *  其中，channel内容为getAbility返回结果的Key
     */
    public static void share(Application application, String shareData, IOnResult callback) {
        getInstance(application).share(shareData, callback);
    }

    public static INCGShareApi getInstance(Application application) {
        // Read the volatile field once into a local so the fast path costs a single read.
        INCGShareApi instance = sInstance;
        if (instance != null) {
            return instance;
        }
        synchronized (NCGShareApi.class) {
            // Checked again under the lock because another thread may have created the instance
            // after the first check.
            if (sInstance == null) {
                sInstance = MessageShareUtils.createShareApi(application);
            }
            return sInstance;
        }
    }
}
