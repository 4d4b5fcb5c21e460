/*
 * Sizes pictures and measures the screen: the picture helper keeps the aspect ratio, and the two
 * height helpers measure either the whole display or only the activity's content area.
 */
package com.netease.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Picture and screen helpers of the Unity plug-in. */
public class Utility {
    /** The longest side of a picture that is saved. */
    private static final int MAX_SIDE = 1024;

    /** The picture, scaled down to fit MAX_SIDE if it is larger. */
    public static Bitmap ImageCompressL(Bitmap bitmap) {
        // The longer side sets the scale, so both sides shrink by the same factor and the shape is
        // kept.
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) {
            // A picture already within bounds comes back as the same object, with no new bitmap
            // made.
            return bitmap;
        }
        // Example: 2048x1536 gives scale 0.5 and a 1024x768 result; 1500x500 gives about 0.683 and
        // 1024x341.
        float scale = (float) MAX_SIDE / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** The screen's whole height, in pixels. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** The height of the activity's content frame, in pixels. */
    public static int getFrameContainerHeight(Activity activity) {
        // This is the laid-out height, which is 0 until the content view has been measured and
        // laid out.
        return activity.findViewById(android.R.id.content).getHeight();
    }
}
