/*
 * Tests the Unity-facing `AndroidPlugin` activity under Robolectric. Lifecycle calls are checked
 * to reach the framework, and framework callbacks are checked to arrive in `UnityPlayer.received`
 * as "object.method payload" strings. Further tests cover the record and storage permission flows,
 * picture picking, cropping and saving, the scanner intent, the installed-app check, sharing, push
 * intents, and copying or clearing a native patch against a local version server. The helpers
 * build the activity through `setup`, write a small PNG, answer the latest activity started for a
 * result, and grant permissions. `setUp` destroys the `SdkU3d` instance and clears the shared
 * message list so each test starts from nothing.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.engine.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {
    /**
     * Expected Unity messages for the "Avatar" object's "OnAvatar" method: success and failure.
     */
    private static final String OK = "Avatar.OnAvatar eResult_Set_Avatar_Success";
    private static final String FAILED = "Avatar.OnAvatar eResult_Failed";
    /**
     * An alias of the static list that collects every message sent to Unity.
     */
    private final List<String> unity = UnityPlayer.received;

    @Before
    public void setUp() {
        SdkU3d.destroyInst();
        unity.clear();
    }

    private static AndroidPlugin startPlugin() {
        // `setup` runs create, start and resume, so the activity is fully running on return.
        return Robolectric.buildActivity(AndroidPlugin.class).setup().get();
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A blank 40×30 RGB PNG, which is enough to give every copy a non-zero length.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The gallery (or the viewer, or the crop app) answers the plug-in's latest request. */
    private static ShadowActivity.IntentForResult answer(Activity activity, File picked) {
        // `getNextStartedActivityForResult` removes the request from the queue, so each call
        // answers the next pending one.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A null `picked` cancels with no data; otherwise the result is OK with the file's URI as
        // data.
        shadowOf(activity).receiveResult(request.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
        AppRunner.idle(0);
        return request;
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void lifecycleReachesTheFrameworkAndItsCallbacksReachUnity() throws Exception {
        // The spy is put into `SdkMgr`'s static `inst` by reflection, so the activity routes its
        // lifecycle calls to it.
        SdkBase framework = spy(new SdkBase(RuntimeEnvironment.getApplication()));
        Field inst = SdkMgr.class.getDeclaredField("inst");
        inst.setAccessible(true);
        inst.set(null, framework);
        ActivityController<AndroidPlugin> controller = Robolectric.buildActivity(AndroidPlugin.class).setup();
        // `setup` already started and resumed once, so after `restart` and `resume` the start and
        // resume handlers are each verified twice.
        controller.pause().stop().restart().resume().windowFocusChanged(true)
                .saveInstanceState(new Bundle()).newIntent(new Intent()).configurationChange(new Configuration());
        // Even request code 5 with empty arrays is forwarded to the framework.
        controller.get().onRequestPermissionsResult(5, new String[0], new int[0]);
        controller.get().onBackPressed();
        verify(framework).handleOnCreate(any());
        verify(framework, times(2)).handleOnStart();
        verify(framework).handleOnRestart();
        verify(framework, times(2)).handleOnResume();
        verify(framework).handleOnPause();
        verify(framework).handleOnStop();
        verify(framework).handleOnWindowFocusChanged(anyBoolean());
        verify(framework).handleOnSaveInstanceState(any());
        verify(framework).handleOnNewIntent(any());
        verify(framework).handleOnConfigurationChanged(any());
        verify(framework).handleOnRequestPermissionsResult(anyInt(), any(), any());
        verify(framework).handleOnBackPressed();

        // Each callback becomes one Unity message: `protocolFinished(2)` gives code 2,
        // `shareFinished(false)` gives code 1, and `webViewNativeCall` adds its action as a
        // separate field.
        framework.protocolFinished(2);
        framework.extendFuncCall("{\"methodId\":\"x\"}");
        framework.shareFinished(false);
        framework.webViewNativeCall("close", "d");
        AppRunner.idle(0);
        assertEquals(Arrays.asList(
                "SdkU3d.OnSdkMessage {\"callbackType\":\"OnProtocolClicked\",\"code\":2,\"data\":\"\"}",
                "SdkU3d.OnSdkMessage {\"callbackType\":\"OnExtendFuncCall\",\"code\":0,\"data\":\"{\\\"methodId\\\":\\\"x\\\"}\"}",
                "SdkU3d.OnSdkMessage {\"callbackType\":\"OnShare\",\"code\":1,\"data\":\"\"}",
                "SdkU3d.OnSdkMessage {\"callbackType\":\"OnWebViewNativeCall\",\"code\":0,\"data\":\"d\",\"action\":\"close\"}"),
                unity);
    }

    @Test
    public void recordPermissionAnswersAndNeverAskAgainShowsTheSettingsDialog() {
        AndroidPlugin plugin = startPlugin();
        String record = Manifest.permission.RECORD_AUDIO;
        String denied = "SdkU3d.OnSdkMessage {\"callbackType\":\"OnRecordPermission\",\"code\":1,\"data\":\"\"}";
        plugin.RequestRecordPermission("k", "ok", "No", "need the mic", "Settings");
        assertEquals(record, shadowOf(plugin).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(plugin.getPackageManager()).setShouldShowRequestPermissionRationale(record, true);
        // the notification permission is exempt; a denial after it still counts
        plugin.onRequestPermissionsResult(1, new String[] {Manifest.permission.POST_NOTIFICATIONS, record}, new int[] {-1, -1});
        assertEquals(Arrays.asList(denied), unity);
        // a cancelled request (empty results) answers nothing
        plugin.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(1, unity.size());

        // With no rationale to show after a denial, a dialog appears instead of a message.
        shadowOf(plugin.getPackageManager()).setShouldShowRequestPermissionRationale(record, false);
        plugin.onRequestPermissionsResult(1, new String[] {record}, new int[] {-1});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("need the mic", shadowOf(dialog).getMessage().toString());
        // Clearing the queue first makes the next started activity the one the positive button
        // launches.
        shadowOf(plugin).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(0);
        Intent settings = shadowOf(plugin).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + plugin.getPackageName(), settings.getDataString());
        // The negative button reports the denial again, which makes two denied messages.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(0);
        assertEquals(Arrays.asList(denied, denied), unity);

        grant(record);
        // Once the permission is granted, the request answers at once with code 0 and no prompt.
        plugin.RequestRecordPermission("k", "ok", "No", "need the mic", "Settings");
        assertTrue(unity.get(2).contains("\"code\":0"));
    }

    @Test
    public void saveImageToPhotosAlbumPutsTheFileInTheGallery() throws Exception {
        AndroidPlugin plugin = startPlugin();
        picture(new File(plugin.getExternalFilesDir(null), "shot.png"));
        plugin.SaveImageToPhotosAlbum("Album", "OnSaved", "shot.png", "k", "ok", "No", "need storage", "Settings");
        // 0 is `PERMISSION_GRANTED`, so the save goes ahead and the success result is sent under
        // the given object and method.
        plugin.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {0});
        assertEquals(Arrays.asList("Album.OnSaved eResult_Set_Avatar_Success"), unity);
        // The gallery insert carries the file's own name as its display name.
        assertEquals("shot.png", shadowOf(plugin.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void avatarIsPickedCroppedAndSaved() throws Exception {
        AndroidPlugin plugin = startPlugin();
        File picked = picture(new File(plugin.getCacheDir(), "gallery/p.png"));
        plugin.SettingAvaterFormMobile("Avatar", "OnAvatar", "avatar.png");
        assertEquals(Intent.ACTION_PICK, answer(plugin, picked).intent.getAction());
        ShadowActivity.IntentForResult crop = shadowOf(plugin).peekNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Writes the picked bytes to the crop's output URI, since no crop app runs here to fill
        // it.
        try (OutputStream out = plugin.getContentResolver().openOutputStream(
                crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            out.write(Files.readAllBytes(picked.toPath()));
        }
        answer(plugin, picked);
        // "eResult_Picture" is sent when the pick returns, then OK once the file is saved.
        assertEquals(Arrays.asList("Avatar.OnAvatar eResult_Picture", OK), unity);
        assertTrue(new File(plugin.getExternalFilesDir(null), "avatar.png").length() > 0);

        // without crop: the picture is saved under the given folder at once
        unity.clear();
        File folder = new File(plugin.getCacheDir(), "saved");
        // Granting first lets `ChoosePic` go straight to the picker.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        plugin.ChoosePic("Avatar", "OnAvatar", "chosen.png", folder.getPath(), 0, "k", "ok", "No", "a", "s");
        answer(plugin, picked);
        assertEquals(Arrays.asList("Avatar.OnAvatar eResult_Picture", OK), unity);
        // No further request after the pick shows that no crop was started.
        assertNull(shadowOf(plugin).getNextStartedActivityForResult());
        assertTrue(new File(folder, "chosen.png").length() > 0);

        // the whole photo
        unity.clear();
        plugin.SettingTotalAvaterFormMobileNew("Avatar", "OnAvatar", "total.png", folder.getPath(), 0, "k", "ok", "No", "a", "s");
        answer(plugin, picked);
        assertEquals(Arrays.asList("Avatar.OnAvatar eResult_Picture", OK), unity);
        assertTrue(new File(folder, "total.png").length() > 0);
    }

    @Test
    public void avatarFailsWhenDeniedOrNothingIsPicked() {
        AndroidPlugin plugin = startPlugin();
        plugin.SettingAvaterFormMobile("Avatar", "OnAvatar", "none.png");
        // A cancelled pick still sends "eResult_Picture" first, then FAILED.
        answer(plugin, null);
        assertEquals(Arrays.asList("Avatar.OnAvatar eResult_Picture", FAILED), unity);

        unity.clear();
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        shadowOf(plugin.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        plugin.SettingAvaterFormMobileNew("Avatar", "OnAvatar", "a.png", "", 0, "k", "ok", "No", "a", "s");
        // A storage denial with rationale shown sends only FAILED, because the picker never
        // opened.
        plugin.onRequestPermissionsResult(1, new String[] {storage}, new int[] {-1});
        assertEquals(Arrays.asList(FAILED), unity);
    }

    @Test
    public void scannerSafeAreaInstalledAppsFacebookAndPushTap() throws Exception {
        ActivityController<AndroidPlugin> controller = Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin plugin = controller.get();
        // The scanner is launched as an explicit activity intent carrying the text and the symbols
        // value as extras.
        AndroidPlugin.launchScannerImpl(plugin, true, "scan me", 3, false);
        Intent scan = shadowOf(plugin).getNextStartedActivity();
        assertEquals("com.c4mprod.ezcodescanner.camera.CameraActivity", scan.getComponent().getClassName());
        assertEquals("scan me", scan.getStringExtra(AndroidPlugin.EXTRA_STRING_TXT));
        assertEquals(3, scan.getIntExtra(AndroidPlugin.EXTRA_INT_SYMBOLS, 0));

        AndroidPlugin.init();
        AppRunner.idle(0);
        // `init` posts a message to Unity whose target starts with this prefix.
        assertTrue(unity.toString(), unity.get(0).startsWith("[LWZD]RootCanvas."));

        assertFalse(AndroidPlugin.isAppInstalled("Weixin"));
        AppRunner.installShareApp("com.tencent.mm");
        assertTrue(AndroidPlugin.isAppInstalled("Weixin"));

        plugin.shareToFacebook("{\"link\":\"l\"}");
        // The JSON passed to `shareToFacebook` reaches `FacebookPlugin.shared` unchanged.
        assertTrue(FacebookPlugin.shared.contains("{\"link\":\"l\"}"));

        // Push extras on a new intent are logged as title, msg and ext.
        controller.newIntent(new Intent().putExtra("push_title", "Race").putExtra("push_msg", "Go").putExtra("push_ext", "e"));
        assertTrue(ShadowLog.getLogsForTag("L22_AndroidPlugin").stream()
                .anyMatch(l -> l.msg.equals("new intent title:Race msg:Go ext:e")));
    }

    @Test
    public void nativePatchIsCopiedWhenTheServedVersionMatchesAndClearedWhenItMoves() throws Exception {
        // An array, so the handler lambda can read a body the test changes between starts; a plain
        // local could not be reassigned after capture.
        String[] served = {"7,1000"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/so_fix/soFixInfo.txt", exchange -> {
            byte[] body = served[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("unity.patch_host", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            File external = new File(app.getExternalFilesDir(null), "Download/StreamingAssets/libsPatch");
            external.mkdirs();
            // The local version file reads "7,release" and the server serves "7,1000"; their first
            // comma-separated fields agree, so the first start copies the patch.
            Files.write(new File(external, "version.bin").toPath(), "7,release".getBytes());
            // The library's content is never inspected, only whether it was copied.
            picture(new File(external, "arm64-v8a/libil2cpp.so"));
            File patches = new File(app.getFilesDir(), "UnityPatches");

            startPlugin();
            assertTrue(new File(patches, "arm64-v8a/libil2cpp.so").exists());
            // After the copy, UnityPatches/version.bin holds "7" and il2cpp.load holds "1".
            assertEquals("7", new String(Files.readAllBytes(new File(patches, "version.bin").toPath())));
            assertEquals("1", new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "il2cpp.load").toPath())));

            // The served version now reads 8 against the local 7, so the next start deletes the
            // whole patches folder.
            served[0] = "8,1000";
            startPlugin();
            assertFalse(patches.exists());
        } finally {
            // Cleared and stopped in `finally`, so a failed assertion leaves no property or server
            // behind.
            System.clearProperty("unity.patch_host");
            server.stop(0);
        }
    }
}
