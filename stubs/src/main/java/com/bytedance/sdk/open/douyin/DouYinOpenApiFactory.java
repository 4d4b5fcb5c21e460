// Stand-in for the Douyin open SDK's entry: the configuration (client key), the API on an activity
// (jumps into the Douyin app) and the profile API (requests to the open platform).
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static volatile DouYinOpenConfig config;

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    /** The client key of the last init, or null before any. */
    public static String getClientKey() {
        DouYinOpenConfig c = config;
        return c == null ? null : c.clientKey;
    }

    public static DouYinOpenApi create(Activity activity) {
        return activity == null ? null : new DouYinOpenApi(activity);
    }

    public static <T> T createOpenApi(Context context, Class<T> api) {
        return api == DouYinProfileApi.class ? api.cast(new DouYinProfileApi(context)) : null;
    }
}
