// Stand-in for the game-SDK framework's SDK base class: the main SDK that the game talks to and
// the base of every channel plug-in. It keeps the property store, the game's listeners and the
// plug-ins, and runs share requests on the platform (SharePlatforms).
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";

    protected Context myCtx;
    /** The main SDK for a plug-in; null for the main SDK itself. */
    SdkBase main;
    final List<SdkBase> plugins = new ArrayList<>();
    final Set<String> platforms = new HashSet<>();
    private OnShareListener shareListener;

    public SdkBase(Context ctx) {
        this.myCtx = ctx;
    }

    public String getPropStr(String key) {
        return SdkMgr.props.get(key);
    }

    public void setShareListener(OnShareListener listener, int threadMode) {
        this.shareListener = listener;
    }

    public boolean ntHasPlatform(String platform) {
        // a platform of the configuration whose app is installed
        return root().platforms.contains(platform) && SharePlatforms.installed(myCtx, SharePlatforms.appOf(platform));
    }

    /**
     * Sends the share to its channel's app as the platform's SEND intent. The result is whether the
     * app took it; the godlike app answers later through the game's callback activity.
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
    }

    public void handleOnPause() {
    }

    public void handleOnStop() {
    }

    public void handleOnDestroy() {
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
