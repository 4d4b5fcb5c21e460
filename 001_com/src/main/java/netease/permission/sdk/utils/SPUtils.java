/*
 * Writes single values to the kit's private preferences file, opening a new editor for each put.
 */
package netease.permission.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The kit's settings, kept in the shared preferences file "netease_permission_sdk".
 */
public class SPUtils {

    public static final String FILE_NAME = "netease_permission_sdk";

    private static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so no
        // success result comes back.
        edit(context).putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        edit(context).putBoolean(key, value).apply();
    }
}
