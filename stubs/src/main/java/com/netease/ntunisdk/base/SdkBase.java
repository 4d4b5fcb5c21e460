// Stand-in for the game-SDK framework's SDK base class: the main SDK that the game talks to and
// the base of every channel plug-in. It keeps the property store (a plug-in's own properties fall
// back to the main SDK's, the global ones), the game's listeners and the plug-ins; it hands the
// game's requests to every plug-in, the SDKs' calls to the game's listener, the activity's
// lifecycle to the plug-ins, and runs share requests on the platform (SharePlatforms). What the
// game asks of the web view (methodIds NGWebView...) goes to the web-view module's stand-in: the page is opened on
// the platform, and each call is printed as "webview: {json}".
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";
    static final String WEBVIEW_TAG = "UniSDK WebView";

    protected Context myCtx;
    /** The main SDK for a plug-in; null for the main SDK itself. */
    SdkBase main;
    final List<SdkBase> plugins = new ArrayList<>();
    final Set<String> platforms = new HashSet<>();
    /** This SDK's properties; the main SDK's are the global ones (SdkMgr.props). */
    Map<String, String> props = new ConcurrentHashMap<>();
    String channel = "";
    private OnShareListener shareListener;
    private OnExtendFuncListener extendFuncListener;
    private OnProtocolFinishListener protocolFinishListener;
    private OnWebViewListener webViewListener;
    private OnLogoutDoneListener logoutListener;
    /** Login plug-ins still to run after a login, in priority order. */
    private final Queue<SdkBase> loginPlugins = new ArrayDeque<>();

    public SdkBase(Context ctx) {
        this.myCtx = ctx;
    }

    public String getPropStr(String key) {
        String value = props.get(key);
        return value == null && props != SdkMgr.props ? SdkMgr.props.get(key) : value;
    }

    public String getPropStr(String key, String def) {
        String value = getPropStr(key);
        return value == null ? def : value;
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(getPropStr(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public void setFeature(String key, boolean on) {
        setPropInt(key, on ? 1 : 0);
    }

    public boolean hasFeature(String key) {
        String value = getPropStr(key, "");
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void setShareListener(OnShareListener listener, int threadMode) {
        this.shareListener = listener;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener, int threadMode) {
        this.extendFuncListener = listener;
    }

    public void setOnProtocolFinishListener(OnProtocolFinishListener listener, int threadMode) {
        this.protocolFinishListener = listener;
    }

    public void setWebViewListener(OnWebViewListener listener, int threadMode) {
        this.webViewListener = listener;
    }

    public void setLogoutListener(OnLogoutDoneListener listener, int threadMode) {
        root().logoutListener = listener;
    }

    public OnLogoutDoneListener getLogoutListener() {
        return root().logoutListener;
    }

    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    public void login() {
    }

    public void logout() {
    }

    public void checkOrder(OrderInfo order) {
    }

    public void openManager() {
    }

    public void upLoadUserInfo() {
    }

    public String getChannel() {
        return root().channel;
    }

    public String getAppChannel() {
        return getPropStr("APP_CHANNEL");
    }

    public String getLoginUid() {
        return getPropStr("UIN");
    }

    public String getLoginSession() {
        return getPropStr("SESSION");
    }

    public String getSDKVersion() {
        return "";
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /** A request from the game; each plug-in takes the methodIds it knows. */
    public void extendFunc(String json) {
    }

    public void extendFunc(String funcName, Object... args) {
        UniSdkUtils.d(TAG, "extendFunc " + funcName);
    }

    /** The game's request: to every plug-in, or to the web view, or the answer of a login plug-in. */
    public void ntExtendFunc(String json) {
        SdkBase root = root();
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: not JSON: " + json);
            return;
        }
        String methodId = obj.optString("methodId");
        if (methodId.equals("loginPluginCallback")) {
            root.nextLoginPlugin(obj.optInt("loginDoneCode"));
        } else if (methodId.startsWith("NGWebView")) {
            UniSdkUtils.i(WEBVIEW_TAG, json);
            System.out.println("webview: " + json);
            if (methodId.equals("NGWebViewOpenURL")) {
                HookManager.startActivity(myCtx, new Intent(Intent.ACTION_VIEW, Uri.parse(obj.optString("URLString"))));
            }
        } else {
            for (SdkBase plugin : root.plugins) {
                plugin.extendFunc(json);
            }
        }
    }

    /** A call from an SDK to the game: to the game's OnExtendFuncListener, on the main thread. */
    public void extendFuncCall(final String json) {
        final OnExtendFuncListener listener = root().extendFuncListener;
        if (listener == null) {
            UniSdkUtils.d(TAG, "extendFuncCall " + json + " without a listener");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onExtendFuncCall(json);
            }
        });
    }

    /** An SDK's login result: the login plug-ins (LOGIN_PLUGIN_PRIORITY) then run in turn. */
    public void loginDone(int code) {
        SdkBase root = root();
        List<SdkBase> byPriority = new ArrayList<>();
        for (SdkBase plugin : root.plugins) {
            if (plugin.getPropInt("LOGIN_PLUGIN_PRIORITY", 0) > 0) {
                byPriority.add(plugin);
            }
        }
        byPriority.sort(Comparator.comparingInt(p -> p.getPropInt("LOGIN_PLUGIN_PRIORITY", 0)));
        root.loginPlugins.clear();
        root.loginPlugins.addAll(byPriority);
        root.nextLoginPlugin(code);
    }

    private void nextLoginPlugin(int code) {
        SdkBase plugin = loginPlugins.poll();
        if (plugin == null) {
            UniSdkUtils.i(TAG, "loginDone " + code);
            return;
        }
        try {
            plugin.extendFunc(new JSONObject().put("methodId", "loginPlugin").put("loginDoneCode", code).toString());
        } catch (JSONException e) {
            nextLoginPlugin(code);
        }
    }

    /** The game logs out: the main SDK's logout, then the game's logout listener hears it. */
    public void ntLogout() {
        SdkBase root = root();
        root.logout();
        root.setPropInt("LOGIN_STAT", 0);
        if (root.logoutListener != null) {
            root.logoutListener.logoutDone(0);
        }
    }

    public void ntGameLoginSuccess() {
        gameLoginSuccess();
    }

    /** After the game's login; the main SDK hands it to the plug-ins. */
    protected void gameLoginSuccess() {
        for (SdkBase plugin : plugins) {
            plugin.gameLoginSuccess();
        }
    }

    /** The activity resumed; the main SDK hands it to the plug-ins. */
    public void sdkOnResume() {
        for (SdkBase plugin : plugins) {
            plugin.sdkOnResume();
        }
    }

    /** The game exits; the main SDK hands it to the plug-ins. */
    public void exit() {
        for (SdkBase plugin : plugins) {
            plugin.exit();
        }
    }

    public boolean ntHasPlatform(String platform) {
        // a platform of the configuration whose app is installed
        return root().platforms.contains(platform) && SharePlatforms.installed(myCtx, SharePlatforms.appOf(platform));
    }

    /**
     * Sends the share to its channel's app as the platform's SEND intent, its picture (an image path
     * or URL, else the bitmap written to the app's cache file share_picture.png) as the stream. The
     * result is whether the app took it; the godlike app answers later through the game's callback
     * activity.
     */
    public void ntShare(ShareInfo info) {
        UniSdkUtils.d(TAG, "ntShare " + info);
        Intent send = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {info.title, info.text, info.link}) {
            if (part != null && !part.isEmpty()) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        send.putExtra(Intent.EXTRA_SUBJECT, info.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        String media = info.videoUrl != null ? info.videoUrl : info.image;
        if ((media == null || media.isEmpty()) && info.shareBitmap != null) {
            media = writePicture(info.shareBitmap);
        }
        if (media == null || media.isEmpty()) {
            send.setType("text/plain");
        } else {
            send.setType(info.videoUrl != null ? "video/*" : "image/*");
            send.putExtra(Intent.EXTRA_STREAM, media.startsWith("/") ? Uri.fromFile(new File(media)) : Uri.parse(media));
        }
        String app = SharePlatforms.appOf(info.shareChannel);
        boolean ok = app != null && myCtx.getPackageManager()
                .resolveActivity(send.setPackage(app), PackageManager.MATCH_DEFAULT_ONLY) != null;
        if (ok) {
            if (!(myCtx instanceof Activity)) {
                send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                myCtx.startActivity(send);
            } catch (ActivityNotFoundException e) {
                ok = false;
            }
        }
        if (!ok || info.shareChannel != SharePlatforms.GODLIKE_CHANNEL) {
            shareFinished(ok);
        }
    }

    /** Writes the share's bitmap as PNG to the app's cache file; its path, or null if it can't. */
    private String writePicture(Bitmap bitmap) {
        File file = new File(myCtx.getCacheDir(), "share_picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : null;
        } catch (IOException e) {
            UniSdkUtils.d(TAG, "share picture not written: " + e);
            return null;
        }
    }

    public void shareFinished(final boolean success) {
        final OnShareListener listener = root().shareListener;
        if (listener == null) {
            UniSdkUtils.d(TAG, "shareFinished " + success + " without a listener");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShareFinished(success);
            }
        });
    }

    /** The user closed the framework's protocol page with button index: to the game's listener, on the main thread. */
    public void protocolFinished(final int index) {
        final OnProtocolFinishListener listener = root().protocolFinishListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onProtocolFinish(index);
                }
            });
        }
    }

    /** A page in the framework's web view calls the game: to the game's listener, on the main thread. */
    public void webViewNativeCall(final String action, final String data) {
        final OnWebViewListener listener = root().webViewListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.OnWebViewNativeCall(action, data);
                }
            });
        }
    }

    SdkBase root() {
        return main == null ? this : main;
    }

    public void handleOnCreate(Bundle savedInstanceState) {
    }

    public void handleOnStart() {
    }

    public void handleOnRestart() {
    }

    public void handleOnResume() {
        sdkOnResume();
    }

    public void handleOnPause() {
    }

    public void handleOnStop() {
    }

    public void handleOnDestroy() {
        exit();
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnSaveInstanceState(Bundle outState) {
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
    }

    public void handleOnBackPressed() {
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
