/*
 * Checks the permission UI kit in four areas. init copies a skin from the assets into the files
 * folder and stores its configuration in shared preferences. The progress spinner takes its frames
 * from the skin or from the packaged drawables. ProgressUpdateProxy drives its progress dialogs,
 * and CommonListenerUtils relays events to listeners until they are released. withSkin fakes the
 * skin's asset folder with a mocked AssetManager whose eight "on" frames differ only in width, so
 * frame order can be read from bitmap widths. newKit resets the singleton before each test, so
 * getInstance builds a kit on that test's context.
 */
package netease.permission.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import netease.permission.sdk.callback.CommonListener;
import netease.permission.sdk.callback.CommonListenerUtils;
import netease.permission.sdk.callback.PermissionListener;
import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.SPUtils;
import stubs.engine.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class UIKitSDKTest {
    private static final String ON_FRAMES = "skin/img/portrait/drawable-xxhdpi/progressbar_on/";

    @Before
    public void newKit() throws Exception {
        // Clears the static singleton by reflection; without this a kit from an earlier test, with
        // its context and skin, would be reused.
        Field instance = UIKitSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The app's context with a skin in the assets folder "skin": its "on" frame k is k pixels wide. */
    private static Context withSkin() throws Exception {
        List<String> files = new ArrayList<>();
        // Names the eight frames with two-digit numbers, from progressbar_on01.png to
        // progressbar_on08.png.
        for (int k = 1; k <= 8; k++) {
            files.add(String.format(Locale.US, "%snetease_uikit_sdk__progressbar_on%02d.png", ON_FRAMES, k));
        }
        AssetManager assets = mock(AssetManager.class);
        when(assets.list(anyString())).thenAnswer(a -> {
            // Lists the direct children of a folder, as AssetManager.list does. For "skin",
            // "skin/img/portrait/..." is cut after "skin/" and split at "/", giving "img" once
            // after distinct(). For the frames folder it gives the eight file names.
            String dir = a.getArgument(0) + "/";
            return files.stream().filter(f -> f.startsWith(dir))
                    .map(f -> f.substring(dir.length()).split("/")[0]).distinct().toArray(String[]::new);
        });
        when(assets.open(anyString())).thenAnswer(a -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Frame k of the list opens as a PNG k pixels wide and 1 high, so on01 is 1 px and
            // on08 is 8 px.
            ImageIO.write(new BufferedImage(files.indexOf(a.getArgument(0)) + 1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
            return new ByteArrayInputStream(png.toByteArray());
        });
        // Overrides only getAssets, so the files folder and shared preferences are still the real
        // application's.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void initLoadsTheSkinAndStoresTheConfiguration() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UIKitSDK.setDebugMode(true);
        UIKitSDK kit = UIKitSDK.getInstance(withSkin());
        kit.init("skin", "g1", "app_ch", "login_ch");
        kit.updateConfig(1, 0, null, null);
        kit.setAPPIconType(2);
        // Stored under appIcon2, the key pairing this icon with the icon type 2 set just before.
        kit.setAppIcon("7");

        assertEquals("1.4.0", UIKitSDK.getVersion());
        // The last frame is copied under the files folder plus the skin_dir resource, keeping its
        // asset path, so the copy of all eight frames is complete.
        assertTrue(new File(app.getFilesDir() + app.getString(R.string.netease_permission_sdk__skin_dir)
                + "/" + ON_FRAMES + "netease_uikit_sdk__progressbar_on08.png").isFile());
        assertTrue(ShadowLog.getLogsForTag("UIKitSDK").toString().contains("skin skin on"));
        SharedPreferences prefs = app.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        assertEquals("g1", prefs.getString("gameId", null));
        assertEquals("app_ch", prefs.getString("appChannel", null));
        assertEquals("login_ch", prefs.getString("loginChannel", null));
        assertFalse(prefs.getBoolean("firstTwoBtn", true));
        assertTrue(prefs.getBoolean("shouldRetry", false));
        assertEquals("7", prefs.getString("appIcon2", null));
    }

    @Test
    @Config(qualifiers = "fa-ldrtl")
    public void spinnerPlaysTheSkinFramesBackwardsInRtl() throws Exception {
        UIKitSDK kit = UIKitSDK.getInstance(withSkin());
        kit.init("skin");
        kit.enableRTL(true);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        AnimationDrawable frames = ProgressAnimations.createOnAnimation(RuntimeEnvironment.getApplication(), view);

        assertTrue(frames.isRunning());
        for (int i = 0; i < 8; i++) {
            // Played backwards, frame 0 is on08 (8 px wide) and frame 7 is on01 (1 px).
            assertEquals(8 - i, ((BitmapDrawable) frames.getFrame(i)).getBitmap().getWidth());
        }
    }

    @Test
    public void spinnerWithoutSkinFramesPlaysThePackagedOnes() {
        Context app = RuntimeEnvironment.getApplication();
        // No asset folder of that name exists, so the spinner must fall back to the packaged
        // drawables progressbar_middle01 to 08.
        UIKitSDK.getInstance(app).init("no_such_skin");

        AnimationDrawable frames = ProgressAnimations.createMiddleAnimation(app, new ImageView(app));

        for (int i = 0; i < 8; i++) {
            int id = app.getResources().getIdentifier("netease_uikit_sdk__progressbar_middle0" + (i + 1), "drawable", app.getPackageName());
            // Each frame must come from the packaged resource of its position, checked through the
            // resource id it was created from.
            assertEquals(id, shadowOf(frames.getFrame(i)).getCreatedFromResId());
        }
    }

    @Test
    public void progressDialogsShowTheirDataAndProgress() {
        // The dialogs need a running activity to attach to, so the launcher is started first.
        Activity game = AppRunner.start();
        ProgressData data = new ProgressData();
        data.title = "Patch";
        data.describe = "base pack";
        data.totalNum = 4;
        ProgressUpdateProxy proxy = ProgressUpdateProxy.getInstance();
        List<android.app.Dialog> dialogs = new ArrayList<>();
        // Builds one dialog for each type from PROGRESS_ICON to PROGRESS_FULL; type 4, outside
        // that run, must give null.
        for (int type = ProgressUpdateProxy.PROGRESS_ICON; type <= ProgressUpdateProxy.PROGRESS_FULL; type++) {
            dialogs.add((android.app.Dialog) proxy.genProgress(game, type, data));
        }
        assertNull(proxy.genProgress(game, 4, data));

        proxy.update(40);
        // The later update wins: every dialog shows 50% and 2/4, not 40%.
        proxy.update(2, 4, 50);
        // The checks come only after the main looper has run, which is where the updates take
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog dialog : dialogs) {
            assertTrue(dialog.isShowing());
            assertEquals("50%", ((TextView) dialog.findViewById(R.id.netease_uikit_sdk__progress_percent)).getText().toString());
            assertEquals("2/4", ((TextView) dialog.findViewById(R.id.netease_uikit_sdk__progress_count)).getText().toString());
            assertEquals("Patch", ((TextView) dialog.findViewById(R.id.netease_uikit_sdk__progress_title)).getText().toString());
        }
        // Reaching 100 must close every dialog.
        proxy.update(100);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog dialog : dialogs) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void listenersHearTheEventsUntilReleased() {
        CommonListener common = mock(CommonListener.class);
        PermissionListener permission = mock(PermissionListener.class);
        CommonListenerUtils relay = CommonListenerUtils.getInstance();
        relay.setCommonListener(common);
        relay.setPermissionListener(permission);

        relay.onException(3, "init", "no skin");
        relay.onPermissionDenied("CAMERA");
        relay.need("RECORD_AUDIO");
        relay.onNeverAskAgain("READ_CONTACTS");
        // After both releases, the second batch of events must reach neither listener;
        // verifyNoMoreInteractions checks this.
        relay.releaseCommonListener();
        relay.releasePermissionListener();
        relay.onException(4, "init", "again");
        relay.onPermissionDenied("CAMERA");
        relay.need("CAMERA");
        relay.onNeverAskAgain("CAMERA");

        verify(common).onException(3, "init", "no skin");
        verify(permission).onPermissionDenied("CAMERA");
        // need() reaches the listener as onNeedPermission.
        verify(permission).onNeedPermission("RECORD_AUDIO");
        verify(permission).onNeverAskAgain("READ_CONTACTS");
        verifyNoMoreInteractions(common, permission);
    }
}
