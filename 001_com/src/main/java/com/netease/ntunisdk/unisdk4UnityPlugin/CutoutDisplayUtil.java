/*
 * Two static helpers called with the game's activity: one switches the window's cutout mode and
 * the system UI flags together, the other reads the cutout from the decor view's current insets.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/** The display cutout (notch): full screen into it, and the safe area that Unity lays its UI in. */
public class CutoutDisplayUtil {
    /** Lays the activity out over the whole screen, the cutout's short edges included, or not. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // SHORT_EDGES lets content extend into the cutout on the screen's short sides; DEFAULT
        // returns the choice to the system.
        lp.layoutInDisplayCutoutMode = fullScreen ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // The attributes are written back, because changes to them take effect only through
        // setAttributes.
        activity.getWindow().setAttributes(lp);
        View decor = activity.getWindow().getDecorView();
        // Sticky immersive mode hides both bars and lets them reappear briefly on a swipe; VISIBLE
        // clears all these flags.
        decor.setSystemUiVisibility(fullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** The cutout's safe insets in pixels, "left,top,right,bottom" (all 0 without a cutout). */
    public static String getSafeEdge(Activity activity) {
        // The insets are null until the view is attached to a window, and in that case the result
        // is all zeros.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return "0,0,0,0";
        }
        // For example, a 100-pixel notch at the top in portrait gives "0,100,0,0".
        return cutout.getSafeInsetLeft() + "," + cutout.getSafeInsetTop() + "," + cutout.getSafeInsetRight() + ","
                + cutout.getSafeInsetBottom();
    }
}
