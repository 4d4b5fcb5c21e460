// Stand-in for Unity's player (the Unity engine is not rebuilt): the activity Unity runs in, and
// the messages that Java sends to Unity's game objects, printed ("unity: Object.Method message")
// and kept.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    /** What Unity's game objects received, "Object.Method message", in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        received.add(line);
        System.out.println("unity: " + line);
    }
}
