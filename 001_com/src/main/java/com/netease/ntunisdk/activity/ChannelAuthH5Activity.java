/*
 * A short-lived trampoline: it reads the page URL from the link, stores it statically for the SDK,
 * and finishes at once whether or not the auth started.
 */
package com.netease.ntunisdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.netease.ntunisdk.SdkChannelAuth;

/**
 * Opened by the link cbg-ingame://{package}/h5auth?url={encoded page}: it keeps the page's URL
 * (encoded) and starts the channel auth; with the token the SDK opens that page.
 */
public class ChannelAuthH5Activity extends Activity {
    /**
     * Static, so the value outlives this activity, which finishes immediately.
     */
    private static String url;

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String u) {
        url = u;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String page = data == null ? null : data.getQueryParameter("url");
        SdkChannelAuth auth = SdkChannelAuth.getInst();
        if (page != null && auth != null) {
            // Stored percent-encoded, so readers of getUrl get the encoded form.
            setUrl(Uri.encode(page));
            auth.showChannelAuthLoadingDialog();
        }
        finish();
    }
}
