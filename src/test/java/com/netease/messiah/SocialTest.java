/*
 * Checks that Social routes a share to the target platform app and reports the result back to the
 * engine. A supported share with an installed app starts an ACTION_SEND intent aimed at that
 * package, carrying the title and message joined by a newline and the picture as a stream. An
 * unsupported platform, a missing app or a token fetch is answered through NativeOnShareEnd
 * instead. Engine.received lists the engine calls in the order they arrive, so its contents are
 * compared as a whole list.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.netease.game.MessiahNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /** A picture of two pixels, red and blue, as a PNG file. */
    private static File picture() throws Exception {
        // A 2x1 picture with two distinct colours lets the test compare pixels after the share and
        // confirm the image data came through intact.
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFF0000);
        image.setRGB(1, 0, 0xFF0000FF);
        File file = File.createTempFile("lap", ".png");
        // deleteOnExit removes the temporary file when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void shareGoesToThePlatformAppAndItsResultToTheEngine() throws Exception {
        MessiahNativeActivity activity = AppRunner.start();
        // The target app must be installed before sharing, or the share is answered with "share
        // platform not installed".
        AppRunner.installShareApp("com.tencent.mm");
        Engine.received.clear();

        // imgpath is the temporary file's path, as given by File.toString.
        Social.getInstance().share(Social.SOCIAL_WEIXIN, "{\"title\":\"Lap\",\"message\":\"1:02\",\"cycle\":true,"
                + "\"imgpath\":\"" + picture() + "\"}");
        AppRunner.idle(0);

        // getNextStartedActivity takes the next intent the activity started off the shadow's
        // queue.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Lap\n1:02", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", sent.getType());
        // The picture is read back from the stream Uri's path, and its pixels are compared rather
        // than the file name.
        BufferedImage shared = ImageIO.read(new File(sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getPath()));
        assertEquals(Arrays.asList(0xFFFF0000, 0xFF0000FF), Arrays.asList(shared.getRGB(0, 0), shared.getRGB(1, 0)));
        // A one-element list shows the share sent the engine exactly one call.
        assertEquals(Arrays.asList("NativeOnShareEnd 0 0 "), Engine.received);
    }

    @Test
    public void unsupportedMissingAndFailedSharesAnswerTheEngine() {
        AppRunner.start();
        Engine.received.clear();

        // 99 is not a platform Social supports, and it is echoed back in the reply with code 999.
        Social.getInstance().share(99, "{}");
        Social.getInstance().shareToFriend(Social.SOCIAL_QQ, "t", "m", "", "", "", false);
        Social.getInstance().fetchToken(Social.SOCIAL_FACEBOOK);
        AppRunner.idle(0);

        // The replies arrive in the same order as the three calls.
        assertEquals(Arrays.asList("NativeOnShareEnd 99 999 Do not support such share platform",
                "NativeOnShareEnd 7 999 share platform not installed", "NativeOnShareEnd 0 -1 "), Engine.received);
    }
}
