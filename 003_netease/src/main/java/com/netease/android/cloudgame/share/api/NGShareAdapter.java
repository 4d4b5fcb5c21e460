/*
 * Turns a caller's share request into the JSON that NCGShareApi.share expects, then shares. The
 * request is an app type code plus a JSON object with the keys title, message, link, imgurl,
 * videourl, type and cycle. share first checks the context, then builds a ShareStruct through
 * adapt, which uses getShareTo and getShareType. It then asks NCGShareApi.getAbility whether the
 * chosen channel is offered, and only then calls NCGShareApi.share. Share results 0, -1 and -2
 * become OK, CANCEL and FAILED on the OnShareEndListener.
 */
package com.netease.android.cloudgame.share.api;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NGShareAdapter {

    /**
     * Codes accepted as appType; any other value makes getShareTo, and so adapt, return null.
     */
    public static final class AppType {
        public static final int WECHAT_CIRCLE = 0;
        public static final int MICRO_BLOG = 2;
        public static final int WECHAT = 3;
        public static final int QQ = 7;
    }

    public static final class ShareType {
        public static final String TYPE_LINK = "TYPE_LINK";
        public static final String TYPE_IMAGE = "TYPE_IMAGE";
        public static final String TYPE_VIDEO = "TYPE_VIDEO";
    }

    public interface OnShareEndListener {
        int OK = 0;
        int CANCEL = 1;
        int FAILED = 2;
        /* 客户端未安装时的回调 */
        int UNINSTALLED = 3;
        void onShareEnd(int resultCode, ShareArgs args);
    }

    public static final class ShareArgs {
        public final String mShareArgs;
        /**
         * Holds a message string; getFailMsg returns it whatever the result code, for example "ok"
         * after a success.
         */
        public ShareArgs(String args) {
            mShareArgs = args;
        }

        public final String getFailMsg() {
            return mShareArgs;
        }
    }

    public static void share(Context ctx,
                             int appType,
                             String json,
                             final OnShareEndListener callback) {

        // NCGShareApi needs an Application, so a null context, or one whose application context is
        // not an Application, ends at once with FAILED.
        Context app = ctx == null ? null : ctx.getApplicationContext();
        if (!(app instanceof Application)) {
            callback.onShareEnd(OnShareEndListener.FAILED,
                    new ShareArgs("NGShareAdapter: illegal context" + ctx + app ));
            return;
        }

        final Application application = (Application) app;

        final ShareStruct param = adapt(appType, json);
        if (param == null) {
            callback.onShareEnd(OnShareEndListener.FAILED,
                    new ShareArgs("NGShareAdapter: not impl or illegal Argument"));
            return;
        }

        NCGShareApi.getAbility(application, new IOnAbility() {
            @Override
            public void onAbility(String shareDataWrapper) {
                // A plain substring test on the raw ability text, not a JSON lookup. For example,
                // "QQZone" passes whenever that text appears anywhere in the string.
                if (!TextUtils.isEmpty(shareDataWrapper)
                        && shareDataWrapper.contains(param.mShareTo)) {
                    NCGShareApi.share(application, param.parse(), new IOnResult() {
                        @Override
                        public void onResult(String channel, int type, String args) {
                            if (type == 0) {
                                callback.onShareEnd(OnShareEndListener.OK, new ShareArgs("ok"));
                            } else if (type == -1) {
                                callback.onShareEnd(OnShareEndListener.CANCEL, new ShareArgs("NGShareAdapter on cancel:" + args));
                            } else if (type == -2) {
                                callback.onShareEnd(OnShareEndListener.FAILED, new ShareArgs("NGShareAdapter on result:" + args));
                            }
                        }
                    });

                } else {
                    // Also reached when the ability string is null or empty.
                    callback.onShareEnd(OnShareEndListener.FAILED,
                            new ShareArgs("NGShareAdapter: not impl ability"));
                }
            }
        });
    }

    /**
     * Returns null when the JSON cannot be parsed, when appType is unknown, or when "type" is not
     * one of the ShareType names.
     */
    public static ShareStruct adapt(int appType, String json) {
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObj == null) return null;

        String shareTo = getShareTo(appType, jsonObj);
        if (shareTo == null) return null;

        int shareType = getShareType(jsonObj);
        if (shareType < 0 ) return null;

        try {
            JSONObject shareData = new JSONObject();

            JSONArray channel = new JSONArray();
            channel.put(shareTo);
            shareData.put("channel", channel);

            // The isNull guards turn a missing key or a JSON null into "", because optString would
            // give the text "null" for a JSON null.
            shareData.put("title", jsonObj.isNull("title") ? "" : jsonObj.optString("title", ""));
            shareData.put("desc", jsonObj.isNull("message") ? "" : jsonObj.optString("message", ""));
            shareData.put("url", jsonObj.isNull("link") ? "" : jsonObj.optString("link", ""));
            shareData.put("icon", jsonObj.isNull("imgurl") ? "" : jsonObj.optString("imgurl", ""));

            // Both icon and poster take the same imgurl value.
            shareData.put("poster", jsonObj.isNull("imgurl") ? "" : jsonObj.optString("imgurl", ""));
            shareData.put("video", jsonObj.isNull("videourl") ? "" : jsonObj.optString("videourl", ""));
            shareData.put("direct_channel", shareTo);
            // The number comes from getShareType; for example, "TYPE_LINK" gives 1.
            shareData.put("type", shareType);
            return new ShareStruct(shareTo, shareData);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getShareTo(int appType, JSONObject jsonObj) {
        // "cycle" only matters for QQ. With appType 7, cycle true gives QQZone, while false,
        // missing or null gives QQSession.
        boolean isCircle = jsonObj.isNull("cycle") ? false : jsonObj.optBoolean("cycle", false);
        switch (appType) {
            case AppType.WECHAT:
                return IOnAbility.WXSession;
            case AppType.WECHAT_CIRCLE:
                return IOnAbility.WXTimeline;
            case AppType.MICRO_BLOG:
                return IOnAbility.WBTimeline;
            case AppType.QQ:
                return isCircle ? IOnAbility.QQZone : IOnAbility.QQSession;
        }
        return null;
    }

    public static int getShareType(JSONObject obj) {
        // Needs an exact, case-sensitive match. For example, "TYPE_IMAGE" maps to 2, and "image"
        // or a missing key maps to -1.
        String shareType = obj.isNull("type") ? "" : obj.optString("type", "");

        switch (shareType) {
            case ShareType.TYPE_IMAGE: return 2;
            case ShareType.TYPE_LINK: return 1;
            case ShareType.TYPE_VIDEO: return 3;
        }

        return -1;
    }

    /**
     * mShareTo is the channel key that share looks for in the ability string, and mShareData is
     * the payload that parse serializes for NCGShareApi.share.
     */
    public static class ShareStruct {
        public String mShareTo;
        public JSONObject mShareData;

        public ShareStruct(String shareTo, JSONObject shareData) {
            this.mShareTo = shareTo;
            this.mShareData = shareData;
        }

        public String parse() {
            return mShareData.toString();
        }
    }

}
