// Stand-in for the Douyin open SDK's API on an activity: whether the Douyin app is installed, and a
// common ability request started in it as an intent (the app answers to the request's
// callerLocalEntry activity).
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_COMMON = DOUYIN_PACKAGE + ".openability.COMMON";
    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    /** The installed Douyin app offers the API (type and minimum version): it is installed. */
    public boolean isSupportApi(int apiType, int minVersion) {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean openCommon(CommonAbility.Request request) {
        if (!isSupportApi(0, 0)) {
            return false;
        }
        Intent intent = new Intent(ACTION_COMMON).setPackage(DOUYIN_PACKAGE)
                .putExtra("client_key", DouYinOpenApiFactory.getClientKey())
                .putExtra("caller_package", activity.getPackageName())
                .putExtra("caller_local_entry", request.callerLocalEntry)
                .putExtra("common_type", request.commonType)
                .putExtra("state", request.mState)
                .putExtra("data", request.data);
        if (request.extras != null) {
            intent.putExtras(request.extras);
        }
        activity.startActivity(intent);
        return true;
    }
}
