/*
 * Bridges native game code to the share SDK. Native code calls share, shareToFriend, fetchToken or
 * h65Share; each builds a ShareInfo from its arguments or a JSON string and posts SdkMgr.ntShare
 * to the activity's UI thread. Results return through onShareFinished, which initialize registers
 * as the SDK share listener and which shareToNCG also calls, and are forwarded to native code by
 * NativeOnShareEnd. Early rejections, for an unsupported or missing platform, call
 * NativeOnShareEnd directly with code 999. The constructor registers the class with native code,
 * and initialize must run before sharing so that the listener is set and the static instance is
 * published.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.android.cloudgame.share.api.NCGShareApi;
import com.netease.android.cloudgame.share.api.NGShareAdapter;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnShareListener so the SDK can report the end of each share to onShareFinished.
 */
public class Social implements OnShareListener {
    private final String TAG = "Messiah Social";
    /**
     * The activity is used to post work to the UI thread, to query the package manager, and to
     * supply the Application to the cloud-game pre-init.
     */
    private Activity m_context = null;
    /**
     * Guards initialize so that listener registration and the cloud-game pre-init run only once
     * per object.
     */
    private boolean m_is_init = false;

    /**
     * App type codes from native code, compared by getSharePlatform and hasSharePlatformInstalled.
     * SOCIAL_NGC has no branch in getSharePlatform, so it maps to 0 and is rejected as
     * unsupported.
     */
    public static final int SOCIAL_YIXIN = 1;
    public static final int SOCIAL_SINA_WEIBO = 2;
    public static final int SOCIAL_WEIXIN = 3;
    public static final int SOCIAL_FACEBOOK = 4;
    public static final int SOCIAL_TWITTER = 5;
    public static final int SOCIAL_FACEBOOK_MESSENGER = 6;
    public static final int SOCIAL_QQ = 7;
    public static final int SOCIAL_LINE = 8;
    public static final int SOCIAL_WHATSAPP = 9;
    public static final int SOCIAL_LINE_GAME = 10;
    public static final int SOCIAL_TIKTOK = 11;
    public static final int SOCIAL_DOUYIN = 12;
    public static final int SOCIAL_GODLIKE = 13;
    public static final int SOCIAL_KUAISHOU = 14;
    public static final int SOCIAL_FACEBOOK_LIKE = 15;
    public static final int SOCIAL_NGC = 16;
    public static final int SOCIAL_XHS = 17;

    /**
     * Channel id that getSharePlatform returns for SOCIAL_LINE_GAME.
     */
    private static final int NT_SHARE_TYPE_LINE_GAME = 300;
    /**
     * Upper bound in pixels for the longer side of a thumbnail made by getThumbBitmap.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Upper bound for the longer side in checkShareBitmap, which is 12800 pixels.
     */
    private static final int MAX_SHARE_SIZE = 32 * 400;

    /**
     * Stays null until initialize runs. getInstance only logs that case and still returns null, so
     * callers must check the result.
     */
    public static Social instance = null;
    public static Social getInstance()
    {
        Log.d("Social", "getSocial");
        if (instance == null) {
            Log.d("Social", "instance is null");
        }
        return instance;
    }

    /**
     * NativeRegisterClass is static but is called on every construction, so a second Social object
     * registers again.
     */
    public Social(Activity ct) {
        m_context = ct;

        NativeRegisterClass();
    }

    /**
     * Registers this object as the SDK share listener with argument 1. The static instance is set
     * only here, so before the first call getInstance returns null.
     */
    public void initialize() {
        if (!m_is_init) {
            SdkMgr.getInst().setShareListener(this, 1);
            NCGShareApi.preInit(m_context.getApplication());
            m_is_init = true;
            instance = this;
        }
    }
    /**
     * Scales the longer side down to THUMB_SIZE and keeps the aspect ratio. For example, 600x300
     * gives a scale of 0.25 and a result of 150x75, while 100x80 gives 1.5 and comes back
     * unchanged. The original is not recycled because callers may still attach it as the full
     * share bitmap. A null input is returned as null.
     */
    private Bitmap getThumbBitmap(Bitmap bitmap)
    {
        if (bitmap == null) {
            Log.d(TAG, "thumb empty");
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = THUMB_SIZE / (float) Math.max(width, height);
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
        }
        return bitmap;
    }
    /**
     * Works like getThumbBitmap with the MAX_SHARE_SIZE limit, but recycles the input when it
     * scales, so the caller must use only the returned bitmap afterwards. For example, 25600x1000
     * gives a scale of 0.5 and a result of 12800x500.
     */
    private Bitmap checkShareBitmap(Bitmap bitmap)
    {
        if (bitmap == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = MAX_SHARE_SIZE / (float) Math.max(width, height);
        if (scale < 1) {
            Bitmap temp = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), false);
            bitmap.recycle();
            bitmap = temp;
        }
        return bitmap;
    }

    /**
     * Only SOCIAL_FACEBOOK gets through. Any other type returns without a NativeOnShareEnd call,
     * so native code receives no reply. The request goes to the SDK as type TYPE_GET_RTMP on the
     * channel that getSharePlatform maps for that type.
     */
    public void fetchToken(final int app_type)
    {
        int socialType = -1;

        if (app_type != SOCIAL_FACEBOOK) {
            return;
        }

        socialType = getSharePlatform(app_type, false);

        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(socialType);
        shareInfo.setType("TYPE_GET_RTMP");

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * Argument-based share. Unlike share, it has no video or text-only handling, and it sets a
     * type only in the image and link branches for some platforms.
     */
    public void shareToFriend(int app_type, String title, String message, String image_path, String image_url, String link, boolean cycle)
    {
        int socialType = -1;

        socialType = getSharePlatform(app_type, cycle);

        // The channel check runs before the install check, so a type with no channel always
        // reports it is unsupported, whatever is installed.
        if (socialType == 0) {
            NativeOnShareEnd(app_type, 999, "Do not support such share platform");
            return;
        }
        else if (!hasSharePlatformInstalled(app_type)) {
            NativeOnShareEnd(app_type, 999, "share platform not installed");
            return;
        }
        Log.d(TAG, "app_type:" + String.valueOf(app_type));
        Log.d(TAG, "title:" + title);
        Log.d(TAG, "message:" + message);
        Log.d(TAG, "image_path:" + image_path);
        Log.d(TAG, "image_url:" + image_url);
        Log.d(TAG, "link:" + link);
        Log.d(TAG, "cycle:" + String.valueOf(cycle));

        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(socialType);
        // decide type
        boolean hasImage = false;
        // A null string and an empty string both count as absent.
        boolean hasImageUrl = false;
        boolean hasLink = false;

        if(image_path != null && !image_path.equals("")) {
            hasImage = true;
        }
        if(image_url != null && !image_url.equals("")) {
            hasImageUrl = true;
        }
        if(link !=null && !link.equals("")){
            hasLink = true;
        }

        shareInfo.setTitle(title);
        shareInfo.setText(message);
        // The message fills both the text and the description fields.
        shareInfo.setDesc(message);

        if (app_type == SOCIAL_FACEBOOK) {
            shareInfo.setShowShareDialog(true);
        }

        if (hasImage) {
            Log.d(TAG, "deal with image path----");
            // For these three types the file is decoded. The full bitmap is attached only when
            // there is no image URL or link, but the thumbnail is always attached. decodeFile
            // gives null for an unreadable file, and getThumbBitmap passes that null through.
            if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {
                Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                Bitmap thumb = getThumbBitmap(bitmap);

                if(!hasImageUrl && !hasLink)
                {
                    shareInfo.setShareBitmap(bitmap);
                }
                shareInfo.setShareThumb(thumb);
            }
            else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                // With a URL or link present, the decoded bitmap is not attached, and the URL and
                // link blocks below set TYPE_LINK instead.
                if(!hasImageUrl && !hasLink)
                {
                    shareInfo.setShareBitmap(bitmap);
                    shareInfo.setType("TYPE_IMAGE");
                    shareInfo.setImage(image_path);
                }
            }
            else {
                // Other platforms get the path itself as the image, with no decoding.
                shareInfo.setImage(image_path);
                shareInfo.setType("TYPE_IMAGE");
            }
        }

        // This runs after the path block, so the URL replaces any image path set above. With both
        // a path and a URL on SOCIAL_WEIXIN, the thumbnail still comes from the file but the image
        // is the URL.
        if (hasImageUrl) {
            Log.d(TAG, "deal with image url");
            shareInfo.setImage(image_url);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                shareInfo.setType("TYPE_LINK");
            }

        }
        if (hasLink) {
            shareInfo.setLink(link);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                shareInfo.setType("TYPE_LINK");
            }
        }
        // shareInfo is final so the Runnable can capture it. The method returns before the SDK
        // runs the share, and the result comes later through onShareFinished.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * JSON entry point. LINE_GAME and TIKTOK go to their own builders before any parsing. A true
     * isCloudGame sends the whole object to shareToNCG, which skips the channel and install
     * checks.
     */
    public void share(int app_type, String json_content) {
        if (app_type == SOCIAL_LINE_GAME) {
            shareToLineGame(app_type, json_content);
            return;
        }

        if (app_type == SOCIAL_TIKTOK) {
            shareToTiktok(app_type, json_content);
            return;
        }

        Map<String, String> jsonMap = new HashMap<>();
        // If parsing throws, the exception is only printed and jsonMap keeps whatever was added
        // before the failure. That is nothing if the constructor throws, and every field then
        // defaults to "", which ends in a text-only share.
        try {
            JSONObject jsonObject = new JSONObject(json_content);
            if (jsonObject.has("isCloudGame")) {
                if (jsonObject.getBoolean("isCloudGame")) {
                    shareToNCG(app_type, jsonObject);
                    return;
                }
            }
            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                jsonMap.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String title = "";
        if (jsonMap.containsKey("title")) {
            title = jsonMap.get("title");
        }

        String message = "";
        if (jsonMap.containsKey("message")) {
            message = jsonMap.get("message");
        }

        String image_path = "";
        if (jsonMap.containsKey("imgpath")) {
            image_path = jsonMap.get("imgpath");
        }

        String image_url = "";
        if (jsonMap.containsKey("imgurl")) {
            image_url = jsonMap.get("imgurl");
        }

        String link = "";
        if (jsonMap.containsKey("link")) {
            link = jsonMap.get("link");
        }

        String video_path = "";
        if (jsonMap.containsKey("videopath")) {
            video_path = jsonMap.get("videopath");
        }

        String tag = "";
        if (jsonMap.containsKey("tag")) {
            tag = jsonMap.get("tag");
        }

        String cycleStr = "";
        if (jsonMap.containsKey("cycle")) {
            cycleStr = jsonMap.get("cycle");
        }

        // parseBoolean is true only for "true" in any letter case, so a missing cycle key, read as
        // "", gives false.
        boolean cycle = Boolean.parseBoolean(cycleStr);

        int socialType = -1;

        socialType = getSharePlatform(app_type, cycle);

        if (socialType == 0) {
            NativeOnShareEnd(app_type, 999, "Do not support such share platform");
            return;
        }
        else if (!hasSharePlatformInstalled(app_type)) {
            NativeOnShareEnd(app_type, 999, "share platform not installed");
            return;
        }

        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(socialType);
        // decide type
        boolean hasImage = false;
        // Each flag is true only for a non-null, non-empty value.
        boolean hasImageUrl = false;
        boolean hasLink = false;
        boolean hasVideo = false;
        boolean hasTag = false;
        boolean textOnly = false;

        if(image_path != null && !image_path.equals("")) {
            hasImage = true;
        }
        if(image_url != null && !image_url.equals("")) {
            hasImageUrl = true;
        }
        if(link !=null && !link.equals("")){
            hasLink = true;
        }
        if(video_path != null && !video_path.equals("")){
            hasVideo = true;
        }
        if(tag != null && !tag.equals("")){
            hasTag = true;
        }

        // With no image, URL, link or video, the share becomes text-only. For example,
        // {"title":"t","message":"m"} ends as TYPE_TEXT_ONLY.
        if (!hasImage && !hasImageUrl && !hasLink && !hasVideo) {
            textOnly = true;
        }
        shareInfo.setTitle(title);
        shareInfo.setText(message);
        shareInfo.setDesc(message);

        if (app_type == SOCIAL_FACEBOOK) {
            shareInfo.setShowShareDialog(true);
        }

        // Same per-platform image handling as in shareToFriend: only the SOCIAL_WEIXIN,
        // SOCIAL_YIXIN, SOCIAL_SINA_WEIBO and Facebook branches decode the file.
        if (hasImage) {
            Log.d(TAG, "deal with image path----");
            if (app_type == SOCIAL_WEIXIN || app_type == SOCIAL_YIXIN || app_type == SOCIAL_SINA_WEIBO) {
                Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                Bitmap thumb = getThumbBitmap(bitmap);

                if(!hasImageUrl && !hasLink)
                {
                    shareInfo.setShareBitmap(bitmap);
                }
                shareInfo.setShareThumb(thumb);
            }
            else if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                if(!hasImageUrl && !hasLink)
                {
                    shareInfo.setShareBitmap(bitmap);
                    shareInfo.setType("TYPE_IMAGE");
                    shareInfo.setImage(image_path);
                }
            }
            else {
                shareInfo.setImage(image_path);
                shareInfo.setType("TYPE_IMAGE");
            }
        }

        if (hasImageUrl) {
            Log.d(TAG, "deal with image url");
            shareInfo.setImage(image_url);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                shareInfo.setType("TYPE_LINK");
            }
        }

        if (hasLink) {
            shareInfo.setLink(link);
            if (app_type == SOCIAL_FACEBOOK || app_type == SOCIAL_FACEBOOK_MESSENGER) {
                shareInfo.setType("TYPE_LINK");
            }
        }

        // Runs after the image and link blocks, so TYPE_VIDEO replaces any TYPE_IMAGE or TYPE_LINK
        // set earlier. The video path is passed as the video URL.
        if (hasVideo) {
            shareInfo.setVideoUrl(video_path);
            shareInfo.setType("TYPE_VIDEO");
        }

        // Can take effect only when none of the blocks above ran, because textOnly excludes all of
        // them.
        if (textOnly) {
            shareInfo.setType("TYPE_TEXT_ONLY");
        }

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * The required keys are templateId, userId, the textMsg pair, the subTextMsg pair and the
     * linkTextMsg pair; the altTextMsg pair is optional. A missing required key logs and returns
     * without calling NativeOnShareEnd. No install check runs on this path.
     */
    private void shareToLineGame(int app_type, String json_content) {

        if (app_type != SOCIAL_LINE_GAME) {
            return;
        }

        Map<String, String> jsonMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json_content);

            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                jsonMap.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(getSharePlatform(app_type, false));

        if (!jsonMap.containsKey("templateId")) {
            Log.d(TAG, "templateId not found");
            return;
        }
        shareInfo.setTemplateId(jsonMap.get("templateId"));

        // The message has a single recipient, the one userId from the JSON.
        List<String> toUserList = new ArrayList<>();
        if (!jsonMap.containsKey("userId")) {
            Log.d(TAG, "userId not found");
            return;
        }
        toUserList.add(jsonMap.get("userId"));

        if (!jsonMap.containsKey("textMsgKey") || !jsonMap.containsKey("textMsgVal")) {
            Log.d(TAG, "textMsgKey or textMsgVal not found");
            return;
        }
        // Key and value are quoted as JSON strings in a one-entry JSON object string. For example,
        // key "a" and value "b" give {"a":"b"}.
        String title = String.format("{%s:%s}", JSONObject.quote(jsonMap.get("textMsgKey")), JSONObject.quote(jsonMap.get("textMsgVal")));

        if (!jsonMap.containsKey("subTextMsgKey") || !jsonMap.containsKey("subTextMsgVal")) {
            Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
            return;
        }
        // Each text map holds exactly one entry, built from its Key and Val fields.
        Map<String, String> subTextMsg = new HashMap<>();
        subTextMsg.put(jsonMap.get("subTextMsgKey"), jsonMap.get("subTextMsgVal"));

        Map<String, String> altextMsg = new HashMap<>();
        // Alternate text is added only when both the key and the value are present.
        if (jsonMap.containsKey("altTextMsgKey") && jsonMap.containsKey("altTextMsgVal")) {
            altextMsg.put(jsonMap.get("altTextMsgKey"), jsonMap.get("altTextMsgVal"));
        }

        Map<String, String> linkTextMsg = new HashMap<>();
        if (!jsonMap.containsKey("linkTextMsgKey") || !jsonMap.containsKey("linkTextMsgVal")) {
            Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
            return;
        }
        linkTextMsg.put(jsonMap.get("linkTextMsgKey"), jsonMap.get("linkTextMsgVal"));

        shareInfo.setToUserList(toUserList);
        shareInfo.setTitle(title);
        shareInfo.setTextMsg(subTextMsg);
        // An empty alternate-text map is left unset rather than passed to the SDK.
        if (!altextMsg.isEmpty()) {
            shareInfo.setAltTextMsg(altextMsg);
        }
        shareInfo.setLinkTextMsg(linkTextMsg);

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * Uses only videoUrl and always shares as TYPE_VIDEO. If videoUrl is missing, it logs and
     * returns with no NativeOnShareEnd call. No install check is made here.
     */
    private void shareToTiktok(int app_type, String json_content) {

        if (app_type != SOCIAL_TIKTOK) {
            return;
        }

        Map<String, String> jsonMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json_content);

            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                jsonMap.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(getSharePlatform(app_type, false));
        // The type is set before the videoUrl check, but on a missing key the ShareInfo is dropped
        // anyway.
        shareInfo.setType("TYPE_VIDEO");

        if (!jsonMap.containsKey("videoUrl")) {
            Log.d(TAG, "videoUrl not found");
            return;
        }
        shareInfo.setVideoUrl(jsonMap.get("videoUrl"));

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * The whole JSON object is re-serialized and passed on. The callback goes through
     * onShareFinished, so native code gets type 0 as it does for SDK results.
     */
    private void shareToNCG(int app_type, JSONObject jsonObj) {
        // a result code of 0 means success
        NGShareAdapter.share(m_context, app_type, jsonObj.toString(),
                (resultCode, msg) -> onShareFinished(resultCode == 0)
        );
    }

    /**
     * The JSON is handed straight to ShareInfo.jsonStr2Obj. Only parsing errors are caught here;
     * an error inside ntShare happens later on the UI thread, outside this try.
     */
    public void h65Share(String json_string) {
        ShareInfo shareInfo;
        try{
            shareInfo = ShareInfo.jsonStr2Obj(json_string);
            m_context.runOnUiThread(() -> SdkMgr.getInst().ntShare(shareInfo));
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onShareFinished(boolean success) {
        Log.d(TAG, "on share finished");
        String message = SdkMgr.getInst().getPropStr("NT_CALLBACK_MESSAGE");
        if (message == null) {
            Social.NativeOnShareEnd(0,
                    success? 0 : -1,
                    "");
        } else {
            Social.NativeOnShareEnd(0,
                    success? 0 : -1,
                    message);
        }
    }

    /**
     * getPackageInfo throws when the package is absent. The catch turns that into false, and flags
     * 0 requests no extra info.
     */
    boolean hasPackageInstalled(String packagename) {
        PackageInfo packageInfo;
        boolean hasInstalled = false;
        try {
            packageInfo = m_context.getPackageManager()
                    .getPackageInfo(packagename, 0);
            if (packageInfo != null) {
                hasInstalled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasInstalled;
    }

    /**
     * Some types are checked by the SDK's platform name and others by a fixed Android package
     * name. Types with no branch, such as SOCIAL_KUAISHOU, SOCIAL_FACEBOOK_LIKE or unknown codes,
     * return true, so only getSharePlatform can reject them.
     */
    public boolean hasSharePlatformInstalled(int app_type)
    {
        if (app_type == SOCIAL_YIXIN) {
            return SdkMgr.getInst().ntHasPlatform("Yixin");
        }
        else if (app_type == SOCIAL_SINA_WEIBO) {
            return SdkMgr.getInst().ntHasPlatform("Weibo");
        }
        else if (app_type == SOCIAL_WEIXIN) {
            return SdkMgr.getInst().ntHasPlatform("Weixin");
        }
        else if (app_type == SOCIAL_FACEBOOK) {
            return hasPackageInstalled("com.facebook.katana");
        }
        else if (app_type == SOCIAL_TWITTER) {
            return hasPackageInstalled("com.twitter.android");
        }
        else if (app_type == SOCIAL_FACEBOOK_MESSENGER) {
            return hasPackageInstalled("com.facebook.orca");
        }
        else if (app_type == SOCIAL_QQ) {
            return SdkMgr.getInst().ntHasPlatform("QQ");
        }
        else if (app_type == SOCIAL_LINE || app_type == SOCIAL_LINE_GAME) {
            return hasPackageInstalled("jp.naver.line.android");
        }
        else if (app_type == SOCIAL_TIKTOK) {
            return SdkMgr.getInst().ntHasPlatform("TikTok");
        }
        else if (app_type == SOCIAL_DOUYIN) {
            return SdkMgr.getInst().ntHasPlatform("douyinshare");
        }
        else if (app_type == SOCIAL_XHS) {
            return SdkMgr.getInst().ntHasPlatform("xhsshare");
        }
        else if (app_type == SOCIAL_GODLIKE) {
            return SdkMgr.getInst().ntHasPlatform("Godlike");
        }
        return true;
    }

    /**
     * The one string is tried both as an SDK platform name and as an Android package name, and
     * either match counts as installed. A throw from the SDK gives false.
     */
    public boolean h65CheckPlatformInstalled(String platform) {
        try {
            boolean installed = SdkMgr.getInst().ntHasPlatform(platform);
            boolean hasInstalled = hasPackageInstalled(platform);
            return installed || hasInstalled;
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Implemented in native code. Result codes sent through NativeOnShareEnd are 0 or -1 from the
     * listener, and 999 for rejections before the SDK is called.
     */
    public static native void NativeRegisterClass();
    public static native void NativeOnShareEnd(int type, int result, String message);

    // maps app types to SDK share channel ids; 0 means unsupported
    public int getSharePlatform(int app_type, boolean cycle) {
        // cycle changes the id only for SOCIAL_YIXIN, SOCIAL_WEIXIN and SOCIAL_QQ. For example,
        // SOCIAL_WEIXIN gives 102 with cycle and 101 without. Other types ignore cycle.
        int socialType = 0;
        if (app_type == Social.SOCIAL_YIXIN) {
            socialType = cycle ? 104 : 103;
        }
        else if (app_type == Social.SOCIAL_SINA_WEIBO) {
            socialType = 100;
        }
        else if (app_type == Social.SOCIAL_WEIXIN) {
            socialType = cycle ? 102 : 101;
        }
        else if (app_type == Social.SOCIAL_FACEBOOK) {
            socialType = 108;
        }
        else if (app_type == Social.SOCIAL_TWITTER) {
            socialType = 202;
        }
        else if (app_type == Social.SOCIAL_FACEBOOK_MESSENGER) {
            socialType = 115;
        }
        else if (app_type == Social.SOCIAL_QQ) {
            socialType = cycle ? 106 : 105;
        }
        else if (app_type == Social.SOCIAL_LINE) {
            socialType = 203;
        }
        else if (app_type == Social.SOCIAL_LINE_GAME) {
            socialType = NT_SHARE_TYPE_LINE_GAME;
        }
        else if (app_type == Social.SOCIAL_DOUYIN) {
            socialType = 302;
        }
        else if (app_type == SOCIAL_XHS) {
            socialType = 313;
        }
        else if (app_type == Social.SOCIAL_TIKTOK) {
            socialType = 305;
        }
        else if (app_type == SOCIAL_GODLIKE) {
            socialType = 124;
        }
        else if (app_type == Social.SOCIAL_KUAISHOU) {
            socialType = 303;
        }
        else if (app_type == Social.SOCIAL_FACEBOOK_LIKE) {
            socialType = 116;
        }
        return socialType;
    }
}
