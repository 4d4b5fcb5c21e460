// Stand-in for the game-SDK framework's Unity entry: the framework for Unity's current activity,
// and messages to the Unity side through UnityPlayer.UnitySendMessage (both found by reflection,
// as the framework ships without Unity).
package com.netease.ntunisdk.base;

import android.app.Activity;

public class SdkU3d {
    /** The Unity object and method that receive the framework's messages. */
    static final String UNITY_OBJECT = "SdkU3d";
    static final String UNITY_METHOD = "OnSdkMessage";

    /** The framework, set up with Unity's current activity unless it runs already. */
    public static GamerInterface getInst() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Activity activity = (Activity) Class.forName("com.unity3d.player.UnityPlayer")
                .getField("currentActivity").get(null);
        if (SdkMgr.getInst() == null) {
            SdkMgr.init(activity);
        }
        return SdkMgr.getInst();
    }

    public static void unity3dSendMessage(String json) {
        try {
            Class.forName("com.unity3d.player.UnityPlayer")
                    .getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, UNITY_OBJECT, UNITY_METHOD, json);
        } catch (ReflectiveOperationException e) {
            UniSdkUtils.e("UniSDK SdkU3d", "unity3dSendMessage: " + e);
        }
    }

    public static void destroyInst() {
        SdkMgr.destroyInst();
    }
}
