// Stand-in for the optional Facebook plug-in that AndroidPlugin loads by name (the Facebook SDK is
// not rebuilt): each share it is asked for is printed ("facebook: share {json}") and kept.
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacebookPlugin implements IFacebookPlugin {
    private static final FacebookPlugin INSTANCE = new FacebookPlugin();
    /** The shares asked for, in order. */
    public static final List<String> shared = new CopyOnWriteArrayList<>();

    public static FacebookPlugin getInst() {
        return INSTANCE;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void shareToFacebook(String jsonData) {
        shared.add(jsonData);
        System.out.println("facebook: share " + jsonData);
    }
}
