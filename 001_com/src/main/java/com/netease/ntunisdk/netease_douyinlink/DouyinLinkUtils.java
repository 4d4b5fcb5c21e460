/*
 * Static helpers the Douyin link plug-in uses to read the framework's login state and properties,
 * the installed package's attribution tag, and whether the payment SDK is present. They call
 * SdkMgr.getInst() and SdkDouyinLink.getInst() without a null check, so the framework and the
 * plug-in must be initialised first.
 */
package com.netease.ntunisdk.netease_douyinlink;

import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.toutiao.utils.cps.ApkChanneling;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class DouyinLinkUtils {
    private static final String TAG = "UniSDK NeteaseDouyinLink";

    /** The attribution tag the ad platform's packer wrote into the installed package, or "". */
    public static String getApkAttributionEx() {
        // Any failure, such as an unreadable package file or a missing context, is logged and
        // yields "" instead of an exception.
        try {
            return ApkChanneling.getChannel(new File(SdkDouyinLink.getInst().getCtx().getApplicationInfo().sourceDir));
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "getApkAttributionEx: " + e);
            return "";
        }
    }

    /** The main login channel is the maker's own account channel. */
    public static boolean isNeteaseChannel() {
        return "netease".equals(SdkMgr.getInst().getChannel());
    }

    /** The payment SDK (and its bridge for cloud play) is in the app. */
    public static boolean isNeteaseDepsInstalled() {
        try {
            // Probing by name lets the plug-in run without the payment SDK; only the class is
            // looked up, and nothing on it is called.
            Class.forName("com.netease.mpay.bridge.MPayBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The package type the server hands cloud game codes for (framework property OSDK_PKG_TYPE). */
    public static int getOsdkPkgType() {
        return SdkMgr.getInst().getPropInt("OSDK_PKG_TYPE", 0);
    }

    /** The own account's login came through Douyin (its external account is a Douyin one). */
    public static boolean isNeteaseDouYinLogin() {
        // Both conditions must hold; for example, channel "netease" with EXT_CHANNEL "" gives
        // false.
        return isNeteaseChannel() && "douyin".equals(SdkMgr.getInst().getPropStr("EXT_CHANNEL", ""));
    }

    /** The game and the logged-in account, which every request to the game server carries. */
    public static void addCommonBodyParams(JSONObject body) throws JSONException {
        // A JSONException from put is passed on to the caller, which decides what to send.
        GamerInterface sdk = SdkMgr.getInst();
        // Each key is always written; an unset property sends its "" default.
        body.put("app_id", sdk.getPropStr("APPID", ""));
        body.put("aid", sdk.getPropStr("USERINFO_AID", ""));
        body.put("token", sdk.getPropStr("SESSION", ""));
    }
}
