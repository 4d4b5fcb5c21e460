// Stand-in for the ByteDance game SDK's (GBSDK) entry: init with the game activity (it prepares the
// app's optional services, e.g. the profile service, and tracks the activities), the game activity,
// whether the game runs in the Douyin cloud (never, unless a test's own call says so:
// setRunningCloud), and the service registry (ServiceManager).
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

public class GBCommonSDK {
    private static volatile boolean inited;
    private static volatile boolean runningCloud;

    public static boolean isInited() {
        return inited;
    }

    public static void init(Activity activity, InitCallback callback) {
        if (activity == null) {
            callback.onFailed(-1, "no game activity");
            return;
        }
        setGameActivity(activity);
        ServiceManager.prepareOptionalServices(activity.getApplicationContext());
        inited = true;
        callback.onSuccess();
    }

    public static void setGameActivity(Activity activity) {
        ActivityLifecycleManager.getInstance().setGameActivity(activity);
    }

    public static boolean isRunningCloud() {
        return runningCloud;
    }

    public static void setRunningCloud(boolean cloud) {
        runningCloud = cloud;
    }

    public static <T> T getService(Class<T> service) {
        return ServiceManager.getService(service);
    }
}
