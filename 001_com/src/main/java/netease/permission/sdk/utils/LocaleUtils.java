/*
 * Decides on right-to-left layout; the kit's switch is checked first, so with RTL off the
 * configuration is never read.
 */
package netease.permission.sdk.utils;

import android.content.Context;
import android.view.View;

import netease.permission.sdk.UIKitSDK;

public class LocaleUtils {

    /**
     * True when the kit has RTL enabled (UIKitSDK.enableRTL) and the context's layout runs right to
     * left.
     */
    public static boolean isRtl(Context context) {
        return UIKitSDK.getInstance(context).isEnableRTL()
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
