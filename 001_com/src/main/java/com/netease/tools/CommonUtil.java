/*
 * Holds the result names reported to Unity and a debug logger that writes every message under the
 * tag UnityPlugin.
 */
package com.netease.tools;

/** Shared helpers of the Unity plug-in. */
public class CommonUtil {
    private static final String TAG = "UnityPlugin";

    /**
     * The results sent to Unity by name; the ordinals of eResult_Picture and
     * eResult_Set_Avatar_Success are the picker's and the crop's request codes.
     */
    public enum ENUM_RESULT {
        /**
         * Order sets the ordinals: eResult_Failed is 0, eResult_Picture 1 and
         * eResult_Set_Avatar_Success 2, so inserting or moving a constant changes the request
         * codes.
         */
        eResult_Failed,
        eResult_Picture,
        eResult_Set_Avatar_Success
    }

    public static void Log(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
