/*
 * Resolves string resources by name at runtime; getIdentifier returns 0 when no string of that
 * name exists.
 */
package com.netease.ntunisdk;

import android.content.Context;

/** Resource ids of the app's package, looked up by name. */
public class ResIdReader {
    public static int getStringId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }
}
