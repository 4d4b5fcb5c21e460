/*
 * Builds looping frame animations for a progress indicator and starts them on an ImageView. The
 * middle and on variants take their frames from one of two sources. When the skin manager reports
 * a skin is enabled, each frame is a PNG decoded from the app's files directory, under the skin
 * directory, the skin path and an orientation folder. Otherwise each frame is a packaged drawable
 * looked up by name. In a right-to-left layout the frame order is reversed. The round variants
 * always use eight fixed packaged frames. Every builder ends in startAnimation, which puts the
 * drawable on the view and starts it.
 */
package netease.permission.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Locale;

import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.LocaleUtils;

public class ProgressAnimations {

    /**
     * Decodes one numbered middle frame from the skin files. For example, frame 3 in portrait
     * reads filesDir + skinDir + skinPath +
     * "/img/portrait/drawable-xxhdpi/progressbar_middle/netease_uikit_sdk__progressbar_middle03.png".
     */
    private static Bitmap decodeMiddleFrame(Context context, int frame) {
        String pathFormat;
        // Locale.US keeps the two-digit suffix in ASCII digits whatever the default locale is, so
        // 3 becomes "03".
        String suffix = String.format(Locale.US, "%02d", frame);
        String name = "netease_uikit_sdk__progressbar_middle" + suffix;

        String skinDir = context.getResources().getString(R.string.netease_permission_sdk__skin_dir);
        int orientation = context.getResources().getConfiguration().orientation;
        // Any orientation but landscape reads the portrait images.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pathFormat = "/img/landscape/drawable-xxhdpi/progressbar_middle/%s.png";
        } else {
            pathFormat = "/img/portrait/drawable-xxhdpi/progressbar_middle/%s.png";
        }
        String filename = String.format(pathFormat, name);
        // decodeFile returns null when the file is absent or cannot be decoded, and the frame
        // built from it then draws nothing.
        return BitmapFactory.decodeFile(context.getFilesDir() + skinDir + SkinManager.getInstance().getSkinPath() + filename);
    }

    /**
     * Adds one frame per FRAME_LENGTH step, each shown for 100 ms. Frame numbers passed on are
     * index + 1, so they start at 01.
     */
    public static AnimationDrawable createMiddleAnimation(Context context, ImageView imageView) {
        AnimationDrawable drawable = new AnimationDrawable();
        if (SkinManager.getInstance().isSkinEnabled()) {
            for (int i = 0; i < ProgressbarApi.FRAME_LENGTH; i++) {
                int index = i;
                if (LocaleUtils.isRtl(context)) {
                    // Right-to-left reverses the order: i = 0 gives index 7 (frame 08), and i = 7
                    // gives index 0 (frame 01).
                    index = 7 - i;
                }
                drawable.addFrame(new BitmapDrawable(context.getResources(), decodeMiddleFrame(context, index + 1)), 100);
            }
        } else {
            for (int i = 0; i < ProgressbarApi.FRAME_LENGTH; i++) {
                int index = i;
                if (LocaleUtils.isRtl(context)) {
                    index = 7 - i;
                }
                // Packaged frames are numbered from 1 too. A name with no matching drawable falls
                // back to middle01.
                drawable.addFrame(loadDrawable(context, "netease_uikit_sdk__progressbar_middle" + String.format(Locale.US, "%02d", index + 1), R.drawable.netease_uikit_sdk__progressbar_middle01), 100);
            }
        }
        return startAnimation(imageView, drawable);
    }

    /**
     * durations is indexed by num, the source frame, not by display position. In right-to-left, i
     * = 0 shows frame 08 for durations[7], so each frame keeps its own time when the order flips.
     * The array needs an entry for every num reached, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static AnimationDrawable createMiddleAnimationWithDurations(Context context, ImageView imageView, int[] durations) {
        AnimationDrawable drawable = new AnimationDrawable();
        if (SkinManager.getInstance().isSkinEnabled()) {
            for (int i = 0; i < ProgressbarApi.FRAME_LENGTH; i++) {
                int num = LocaleUtils.isRtl(context) ? 7 - i : i;
                drawable.addFrame(new BitmapDrawable(context.getResources(), decodeMiddleFrame(context, num + 1)), durations[num]);
            }
        } else {
            for (int i = 0; i < ProgressbarApi.FRAME_LENGTH; i++) {
                int num = LocaleUtils.isRtl(context) ? 7 - i : i;
                drawable.addFrame(loadDrawable(context, "netease_uikit_sdk__progressbar_middle" + String.format(Locale.US, "%02d", num + 1), R.drawable.netease_uikit_sdk__progressbar_middle01), durations[num]);
            }
        }
        return startAnimation(imageView, drawable);
    }

    /**
     * Sets the drawable to loop until stopped and installs it on the view. It then starts whatever
     * AnimationDrawable the view actually holds and returns that. If the view does not report an
     * AnimationDrawable, the locally built one is started and returned instead.
     */
    private static AnimationDrawable startAnimation(ImageView imageView, AnimationDrawable drawable) {
        drawable.setOneShot(false);
        imageView.setImageDrawable(drawable);
        Drawable animation = imageView.getDrawable();
        if (animation instanceof AnimationDrawable) {
            AnimationDrawable newDrawable = (AnimationDrawable) animation;
            newDrawable.start();
            return newDrawable;
        }
        drawable.start();
        return drawable;
    }

    // Falls back to the given resource when the named drawable cannot be resolved.
    private static Drawable loadDrawable(Context context, String resourceFullName, int defaultResId) {
        try {
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
            // Resources.NotFoundException, which the catch turns into the default.
            int id = context.getResources().getIdentifier(resourceFullName, "drawable", context.getPackageName());
            return context.getResources().getDrawable(id);
        } catch (Throwable e) {
            return context.getResources().getDrawable(defaultResId);
        }
    }

    /**
     * Uses eight packaged round frames at 100 ms each, with no skin or right-to-left handling; the
     * started drawable is not returned.
     */
    public static void applyRoundMiddleAnimation(ImageView imageView) {
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle01), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle02), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle03), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle04), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle05), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle06), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle07), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle08), 100);
        startAnimation(imageView, drawable);
    }

    /**
     * Same path rule as decodeMiddleFrame, but reads from the progressbar_on folder with the
     * progressbar_on name prefix.
     */
    private static Bitmap decodeOnFrame(Context context, int frame) {
        String pathFormat;
        String suffix = String.format(Locale.US, "%02d", frame);
        String name = "netease_uikit_sdk__progressbar_on" + suffix;

        String skinDir = context.getResources().getString(R.string.netease_permission_sdk__skin_dir);
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pathFormat = "/img/landscape/drawable-xxhdpi/progressbar_on/%s.png";
        } else {
            pathFormat = "/img/portrait/drawable-xxhdpi/progressbar_on/%s.png";
        }
        String filename = String.format(pathFormat, name);
        return BitmapFactory.decodeFile(context.getFilesDir() + skinDir + SkinManager.getInstance().getSkinPath() + filename);
    }

    /**
     * Same frame order and 100 ms timing as createMiddleAnimation, using on frames and falling
     * back to on01.
     */
    public static AnimationDrawable createOnAnimation(Context context, ImageView imageView) {
        AnimationDrawable drawable = new AnimationDrawable();
        if (SkinManager.getInstance().isSkinEnabled()) {
            for (int i = 0; i < ProgressbarApi.FRAME_LENGTH; i++) {
                int index = i;
                if (LocaleUtils.isRtl(context)) {
                    index = 7 - i;
                }
                drawable.addFrame(new BitmapDrawable(context.getResources(), decodeOnFrame(context, index + 1)), 100);
            }
        } else {
            for (int i = 0; i < ProgressbarApi.FRAME_LENGTH; i++) {
                int index = i;
                if (LocaleUtils.isRtl(context)) {
                    index = 7 - i;
                }
                drawable.addFrame(loadDrawable(context, "netease_uikit_sdk__progressbar_on" + String.format(Locale.US, "%02d", index + 1), R.drawable.netease_uikit_sdk__progressbar_on01), 100);
            }
        }
        return startAnimation(imageView, drawable);
    }

    /**
     * Same duration indexing as createMiddleAnimationWithDurations: durations[num] follows the
     * source frame, not the position.
     */
    public static AnimationDrawable createOnAnimationWithDurations(Context context, ImageView imageView, int[] durations) {
        AnimationDrawable drawable = new AnimationDrawable();
        if (SkinManager.getInstance().isSkinEnabled()) {
            for (int i = 0; i < ProgressbarApi.FRAME_LENGTH; i++) {
                int num = LocaleUtils.isRtl(context) ? 7 - i : i;
                drawable.addFrame(new BitmapDrawable(context.getResources(), decodeOnFrame(context, num + 1)), durations[num]);
            }
        } else {
            for (int i = 0; i < ProgressbarApi.FRAME_LENGTH; i++) {
                int num = LocaleUtils.isRtl(context) ? 7 - i : i;
                drawable.addFrame(loadDrawable(context, "netease_uikit_sdk__progressbar_on" + String.format(Locale.US, "%02d", num + 1), R.drawable.netease_uikit_sdk__progressbar_on01), durations[num]);
            }
        }
        return startAnimation(imageView, drawable);
    }

    /**
     * Eight fixed packaged round on frames at 100 ms each, with no skin lookup or reversal.
     */
    public static void applyRoundOnAnimation(ImageView imageView) {
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on01), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on02), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on03), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on04), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on05), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on06), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on07), 100);
        drawable.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on08), 100);
        startAnimation(imageView, drawable);
    }
}
