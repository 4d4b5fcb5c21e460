/*
 * A static observer list plus a wrapper around the game's listener: replaceLogoutDoneListener
 * installs the wrapper, and the wrapper's logoutDone fans out to the observers first and then to
 * the wrapped listener.
 */
package com.netease.ntunisdk.netease_douyinlink.handler;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Puts itself in front of the game's logout listener, so the plug-in's observers hear each logout
 * before the game does.
 */
public class LogoutDoneHandler implements OnLogoutDoneListener {
    /**
     * Static and copy-on-write, so observers added during a notification do not disturb the loop;
     * an observer added twice is called twice.
     */
    private static final List<OnLogoutDoneListener> observers = new CopyOnWriteArrayList<>();
    private final OnLogoutDoneListener gameListener;

    private LogoutDoneHandler(OnLogoutDoneListener gameListener) {
        this.gameListener = gameListener;
    }

    /** Wraps the game's current listener, unless it is wrapped already. */
    public static void replaceLogoutDoneListener() {
        GamerInterface sdk = SdkMgr.getInst();
        OnLogoutDoneListener current = sdk.getLogoutListener();
        // The instanceof check stops a second call from wrapping the wrapper, which would notify
        // every observer twice.
        if (!(current instanceof LogoutDoneHandler)) {
            sdk.setLogoutListener(new LogoutDoneHandler(current), 1);
        }
    }

    public static void addObserver(OnLogoutDoneListener observer) {
        observers.add(observer);
    }

    @Override
    public void logoutDone(int loginStatus) {
        for (OnLogoutDoneListener observer : observers) {
            observer.logoutDone(loginStatus);
        }
        // The game may have had no listener at the moment it was wrapped.
        if (gameListener != null) {
            gameListener.logoutDone(loginStatus);
        }
    }
}
