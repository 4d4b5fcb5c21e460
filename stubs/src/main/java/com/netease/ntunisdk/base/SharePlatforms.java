// Stand-in for the game-SDK framework's share platforms: each platform's name, the package of its
// app and the share channels (ShareInfo.shareChannel) that go to that app.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.pm.PackageManager;

final class SharePlatforms {
    /** The godlike app answers a share through the game's callback activity, not at once. */
    static final int GODLIKE_CHANNEL = 124;

    private static final String[][] PLATFORMS = {
        {"Weibo", "com.sina.weibo", "100"},
        {"Weixin", "com.tencent.mm", "101", "102"},
        {"Yixin", "im.yixin", "103", "104"},
        {"QQ", "com.tencent.mobileqq", "105", "106"},
        {"Facebook", "com.facebook.katana", "108", "116"},
        {"Messenger", "com.facebook.orca", "115"},
        {"Godlike", "com.netease.gl", "124"},
        {"Twitter", "com.twitter.android", "202"},
        {"Line", "jp.naver.line.android", "203", "300"},
        {"douyinshare", "com.ss.android.ugc.aweme", "302"},
        {"Kuaishou", "com.smile.gifmaker", "303"},
        {"TikTok", "com.zhiliaoapp.musically", "305"},
        {"xhsshare", "com.xingin.xhs", "313"},
    };

    private SharePlatforms() {
    }

    /** The package of the platform's app, or null for a platform the framework does not know. */
    static String appOf(String platform) {
        for (String[] p : PLATFORMS) {
            if (p[0].equals(platform)) {
                return p[1];
            }
        }
        return null;
    }

    /** The package of the app that takes the share channel, or null. */
    static String appOf(int channel) {
        for (String[] p : PLATFORMS) {
            for (int i = 2; i < p.length; i++) {
                if (Integer.parseInt(p[i]) == channel) {
                    return p[1];
                }
            }
        }
        return null;
    }

    static boolean installed(Context ctx, String pkg) {
        try {
            return pkg != null && ctx.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
