// Stand-in for the ByteDance game SDK's activity tracker: the activity on top, from the game
// activity's application's lifecycle callbacks.
package com.bytedance.ttgame.tob.common.host.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    private Application application;
    private Activity gameActivity;
    private Activity topActivity;

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /** The game activity: the context of the app's services, and on top until another resumes. */
    public synchronized void setGameActivity(Activity activity) {
        gameActivity = activity;
        topActivity = activity;
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized Activity getGameActivity() {
        return gameActivity;
    }

    public synchronized Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        if (topActivity == activity) {
            topActivity = activity == gameActivity ? null : gameActivity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
