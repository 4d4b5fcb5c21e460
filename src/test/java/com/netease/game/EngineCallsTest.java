/*
 * Makes the calls the engine makes on MessiahNativeActivity after a full start, and checks their
 * results, the files they write and the lines they send back through Engine.received. The host
 * keeps static guards and cached paths that outlive one app, so these are reset before each start
 * and again after each test. Engine.received is cleared after the start, so each test sees only
 * the lines its own calls produce. Robolectric shadows supply storage volumes, display,
 * permissions, package data and dialogs.
 */
package com.netease.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.messiah.H65LocalConfig;
import com.netease.messiah.R;
import com.netease.messiah.SplashDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

/** The calls the engine makes into its host activity, made as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        // The caches are cleared before the start, so the start computes its values again instead
        // of reusing those of an earlier test.
        clearHostCaches();
        activity = AppRunner.start();
        Engine.received.clear();
    }

    /** The host's caches are static, and one test process outlives each test's app. */
    @After
    public void clearHostCaches() {
        // With a guard set to false, the next call to the guarded method recomputes its value
        // instead of returning the cached one.
        for (String guard : new String[] {"appFileDirectoryGuard", "obbMpkInit", "playAssetInfoInit", "deviceInfoGuard"}) {
            ReflectionHelpers.setStaticField(MessiahNativeActivity.class, guard, false);
        }
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "obbMpkMainPath", null);
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "obbMpkPatchPath", null);
        // finishUnzip is also called here, so no unzip state carries over into the next test.
        MessiahNativeActivity.finishUnzip();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void appFileDirectoryIsChosenRecordedAndMeasured() throws Exception {
        File stamp = new File(activity.getFilesDir(), "messiah_app_file_directory");
        File external = activity.getExternalFilesDir(null);
        File volume = new File(activity.getFilesDir().getParentFile(), "card");
        volume.mkdirs();
        // Free space: 10 blocks outside on external storage against 500 on the mounted card
        // volume.
        ShadowStatFs.registerStats(external, 100, 10, 10);
        ShadowStatFs.registerStats(volume, 1000, 500, 500);
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", volume, "card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());

        // Without a record, and with under 1 GiB free outside, the roomiest mounted volume wins.
        assertTrue(stamp.delete());
        // On a volume, the app directory is the package name under the volume's root.
        String onVolume = new File(volume, activity.getPackageName()).getPath();
        assertEquals(onVolume, MessiahNativeActivity.getAppFileDirectory());
        assertEquals(onVolume, read(stamp));
        // The available size is in KiB: 500 free blocks times BLOCK_SIZE, divided by 1024.
        assertEquals(500 * ShadowStatFs.BLOCK_SIZE / 1024, MessiahNativeActivity.getAvailableSize());

        // A recorded directory is kept; without one, an external directory with 1 GiB free comes first.
        ShadowStatFs.registerStats(external, 1 << 20, 1 << 19, 1 << 19);
        // Resetting the guard forces a new choice, but the record file still names the volume, so
        // the volume is kept.
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        assertEquals(onVolume, activity.getAppFileDirectoryPath());
        // Once the record is deleted, the roomier external directory wins and is recorded.
        assertTrue(stamp.delete());
        ReflectionHelpers.setStaticField(MessiahNativeActivity.class, "appFileDirectoryGuard", false);
        assertEquals(external.getPath(), activity.getAppFileDirectoryPath());
        assertEquals(external.getPath(), read(stamp));
    }

    @Test
    public void packagedAssetsAreCopiedOut() throws Exception {
        // Every APK entry under assets/ that starts with a prefix listed in assets.lst must be
        // copied to the data directory.
        MessiahNativeActivity.unzipAssets();
        File data = new File(MessiahNativeActivity.getAppFileDirectory());
        List<String> prefixes = List.of(new String(activity.getAssets().open("assets.lst").readAllBytes()).split("\n"));
        int copied = 0;
        try (ZipFile apk = new ZipFile(activity.getPackageResourcePath())) {
            for (ZipEntry entry : Collections.list(apk.entries())) {
                String name = entry.getName();
                if (name.startsWith("assets/") && prefixes.stream().anyMatch(p -> name.startsWith("assets/" + p))) {
                    assertArrayEquals(name, apk.getInputStream(entry).readAllBytes(),
                            Files.readAllBytes(new File(data, name.substring(7)).toPath()));
                    copied++;
                }
            }
        }
        assertTrue(copied > 0);

        File version = new File(data, "Engine/Config/Built.version");
        assertTrue(version.delete());
        // unzipItem restores the deleted file from the Engine asset folder.
        MessiahNativeActivity.unzipItem("Engine");
        assertEquals(new String(activity.getAssets().open("Engine/Config/Built.version").readAllBytes()), read(version));

        // unzipPackageFile copies TotalPackage/<name> to LocalData/Patch/<name> and reports true;
        // a missing name is reported false.
        MessiahNativeActivity.unzipPackageFile("UIScript/splash.json");
        MessiahNativeActivity.unzipPackageFile("UIScript/none.json");
        assertEquals(new String(activity.getAssets().open("TotalPackage/UIScript/splash.json").readAllBytes()),
                read(new File(data, "LocalData/Patch/UIScript/splash.json")));
        assertEquals(List.of("OnFileUnzipped UIScript/splash.json true", "OnFileUnzipped UIScript/none.json false"),
                Engine.received);
    }

    /** Writes a stored (uncompressed) main OBB with the given entries, as a store would deliver it. */
    private File mainObb(Map<String, String> entries) throws IOException {
        // The OBB path is built under external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = activity.getPackageName();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.3." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                byte[] bytes = e.getValue().getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(e.getKey());
                CRC32 crc = new CRC32();
                crc.update(bytes);
                // STORED entries need their size and CRC set before putNextEntry, and keeping the
                // bytes uncompressed lets offsets point straight at file content.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(bytes.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(bytes);
            }
        }
        return obb;
    }

    @Test
    public void obbFilesAreCopiedOut() throws Exception {
        mainObb(Map.of("TotalPackage/Script/a.txt", "from the obb"));
        // a.txt exists under TotalPackage and is copied to LocalData/Patch; b.txt does not exist
        // and is reported false.
        MessiahNativeActivity.unzipObbFile("Script/a.txt", false);
        MessiahNativeActivity.unzipObbFile("Script/b.txt", false);
        // The same path asked again with the flag true is reported false.
        MessiahNativeActivity.unzipObbFile("Script/a.txt", true);
        MessiahNativeActivity.finishUnzip();
        assertEquals("from the obb",
                read(new File(MessiahNativeActivity.getAppFileDirectory(), "LocalData/Patch/Script/a.txt")));
        assertEquals(List.of("OnFileUnzipped Script/a.txt true", "OnFileUnzipped Script/b.txt false",
                "OnFileUnzipped Script/a.txt false"), Engine.received);
    }

    @Test
    public void obbMpkEntriesAreReadInPlace() throws Exception {
        // A LinkedHashMap keeps the entries in the given order inside the OBB.
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("Resources.mpkinfo", "index");
        entries.put("Resources0.mpk", "first package");
        entries.put("Resources1.mpk", "second, longer package");
        File obb = mainObb(entries);

        // Only the main OBB exists here; with the flag true, nothing is found.
        assertTrue(MessiahNativeActivity.obbMpkExists(false));
        assertFalse(MessiahNativeActivity.obbMpkExists(true));
        assertEquals(obb.getPath(), MessiahNativeActivity.obbMpkGetFilePath(false));
        try (RandomAccessFile file = new RandomAccessFile(obb, "r")) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                // Size and offset locate each entry's raw bytes inside the OBB, so a plain seek
                // and read returns the stored text.
                byte[] bytes = new byte[(int) MessiahNativeActivity.obbMpkGetFileSize(e.getKey(), false)];
                file.seek(MessiahNativeActivity.obbMpkGetFileOffset(e.getKey(), false));
                file.readFully(bytes);
                assertEquals(e.getValue(), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        // An unknown name gives -1 for both offset and size.
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileOffset("Resources2.mpk", false));
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileSize("Resources2.mpk", false));
    }

    /** An app whose package also holds the is_portrait switch and its own play-asset list. */
    public static class PackedActivity extends MessiahNativeActivity {
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // The spy is built once and cached, so every caller sees the same stubs.
            if (assets == null) {
                assets = spy(super.getAssets());
                try {
                    // Listing the asset root returns only is_portrait, the switch the class
                    // comment names.
                    doReturn(new String[] {"is_portrait"}).when(assets).list("");
                    // doAnswer builds a new stream on each open, since a stream can be read only
                    // once; the list has no on-demand packs.
                    doAnswer(call -> new ByteArrayInputStream(
                            "{\"install_time\":[\"base\"],\n\"fast_follow\":[\"maps\",\"cars\"]}".getBytes()))
                            .when(assets).open("playAssets.lst");
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            return assets;
        }
    }

    @Test
    public void playAssetPacksAreCountedAndNamed() {
        // The play-asset list is read while the activity starts, so the counts are ready after
        // setup.
        Robolectric.buildActivity(PackedActivity.class).setup();
        assertEquals(1, MessiahNativeActivity.getPlayAssetInstallTimePackCount());
        assertEquals("base", MessiahNativeActivity.getPlayAssetInstallTimePackName(0));
        assertEquals(2, MessiahNativeActivity.getPlayAssetFastFollowPackCount());
        assertEquals("cars", MessiahNativeActivity.getPlayAssetFastFollowPackName(1));
        // An index past the end returns an empty name instead of throwing.
        assertEquals("", MessiahNativeActivity.getPlayAssetFastFollowPackName(2));
        assertEquals(0, MessiahNativeActivity.getPlayAssetOnDemandPackCount());
        assertEquals("", MessiahNativeActivity.getPlayAssetOnDemandPackName(0));
    }

    @Test
    public void deviceAndAppFactsAreReported() throws Exception {
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x30002;
        shadowOf(am).setDeviceConfigurationInfo(gles);
        assertEquals(Build.MODEL, MessiahNativeActivity.getDeviceInfo("model"));
        // reqGlEsVersion 0x30002 is reported as its hex digits, "30002".
        assertEquals("30002", MessiahNativeActivity.getDeviceInfo("gl_version"));
        String gpu = MessiahNativeActivity.getDeviceInfo("GPU");
        assertFalse(gpu.isEmpty() || gpu.equals("unknow"));
        assertEquals(gpu, MessiahNativeActivity.getDeviceInfo("gl_renderer"));
        assertFalse(MessiahNativeActivity.getDeviceInfo("gl_vendor").isEmpty());
        // An unknown key returns an empty string.
        assertEquals("", MessiahNativeActivity.getDeviceInfo("battery"));

        assertEquals(160, MessiahNativeActivity.getDensityDpi());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 3L << 30;
        shadowOf(am).setMemoryInfo(memory);
        // 3 << 30 bytes is 3221225472, which is above Integer.MAX_VALUE, so the result is capped
        // at that maximum.
        assertEquals(Integer.MAX_VALUE, MessiahNativeActivity.getAvailableMemory());

        byte[] cert = {1, 2, 3};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(cert)};
        // The signature is reported as the Base64 (DEFAULT flags) of the SHA-1 of the first
        // certificate's bytes.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cert), Base64.DEFAULT),
                MessiahNativeActivity.getSignature());
        shadowOf(activity).setInMultiWindowMode(true);
        assertTrue(MessiahNativeActivity.isGameInMultiWindowMode());
        assertEquals("com.netease.aceracer", MessiahNativeActivity.getPackageIdentifier());
        assertEquals(activity.getFilesDir().getPath(), MessiahNativeActivity.getApkFilesDir());
    }

    /** Answers the last permission request as Android does; no results is a cancelled request. */
    private void answer(int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No results means null data, which is how a cancelled request arrives.
        Intent data = results.length == 0 ? null : new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Dispatches through the activity result path with the internal permissions key, as the
        // framework delivers permission answers.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
    }

    @Test
    public void permissionAnswersReachTheEngine() {
        // Short names such as CAMERA map to full permission names, as the requested array below
        // shows.
        assertFalse(MessiahNativeActivity.queryPermission("CAMERA"));
        MessiahNativeActivity.requestPermission("CAMERA");
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial is reported as -1, the value of PERMISSION_DENIED.
        answer(PackageManager.PERMISSION_DENIED);
        MessiahNativeActivity.requestPermission("CAMERA");
        // A cancelled request is reported as -999.
        answer();
        // A full name outside the short-name table is reported under OTHER.
        MessiahNativeActivity.requestPermission(Manifest.permission.READ_CONTACTS);
        answer(PackageManager.PERMISSION_GRANTED);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(MessiahNativeActivity.queryPermission("RECORD"));
        // RECORD maps to RECORD_AUDIO; it is already granted, so the result 0 is sent without
        // waiting for an answer.
        MessiahNativeActivity.requestPermission("RECORD");
        assertEquals(List.of("OnRequestPermissionsResult CAMERA -1", "OnRequestPermissionsResult CAMERA -999",
                "OnRequestPermissionsResult OTHER 0", "OnRequestPermissionsResult RECORD 0"), Engine.received);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void patcherScreensShowAndAnswer() throws Exception {
        File patch = new File(activity.getExternalFilesDir(null), SplashDialog.defaultSplashPortrait);
        patch.getParentFile().mkdirs();
        // A red image file at the portrait splash path must replace the built-in splash; pixel (1,
        // 1) proves it is shown.
        Bitmap image = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(patch)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashDialog.showSplash2(activity, false);
        Dialog splash = ShadowDialog.getLatestDialog();
        ImageView shown = splash.findViewById(R.id.img_splash);
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1));
        // The hint and repair calls are posted to the main thread, so the looper runs before the
        // views are read.
        MessiahNativeActivity.showPatcherHint("Checking", "10%");
        MessiahNativeActivity.showPatcherRepair("Repair");
        AppRunner.idle(0);
        assertEquals("Checking", text(splash, R.id.patchtip));
        assertEquals("10%", text(splash, R.id.patchprogress));
        assertEquals("Repair", text(splash, R.id.patchrepair));
        // Clicking repair sends OnPatcherRepair to the engine.
        splash.findViewById(R.id.patchrepair).performClick();

        // Style 0 shows a negative button, and clicking it sends OnPatcherAlert 0.
        MessiahNativeActivity.setPatcherAlertStyle(0);
        MessiahNativeActivity.showPatcherAlert("Update?", "Patch");
        AppRunner.idle(0);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Update?", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Style 1 hides the negative button; the positive button sends OnPatcherAlert 1.
        MessiahNativeActivity.setPatcherAlertStyle(1);
        MessiahNativeActivity.showPatcherAlert("Retry", "Patch");
        AppRunner.idle(0);
        alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MessiahNativeActivity.closePatcherAlert();
        AppRunner.idle(0);
        assertFalse(alert.isShowing());
        assertEquals(List.of("OnPatcherRepair", "OnPatcherAlert 0", "OnPatcherAlert 1"), Engine.received);

        SplashDialog.removeSplash();
        assertFalse(splash.isShowing());
    }

    /**
     * The timeout stops the test if a shell command started by exec never ends.
     */
    @Test(timeout = 60000)
    public void smallServicesWork() throws Exception {
        // The pattern is a space-separated list of durations passed to the vibrator in order.
        MessiahNativeActivity.vibrate("0 100 50 200");
        assertArrayEquals(new long[] {0, 100, 50, 200}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());

        // The call comes from another thread and is posted to the main thread, so nothing arrives
        // until the looper runs.
        Thread engine = new Thread(() -> MessiahNativeActivity.scaleResolution(0.5f));
        engine.start();
        engine.join();
        assertTrue(Engine.received.isEmpty());
        AppRunner.idle(0);
        assertEquals(List.of("NativeScaleResolution 0.5"), Engine.received);

        // exec returns the command's standard output unchanged, trailing newline included.
        assertEquals("hi\n", MessiahNativeActivity.exec("echo hi"));
        // 100000 characters come back in full, so long output is not cut short.
        assertEquals(100000, MessiahNativeActivity.exec("yes | head -c 100000").length());
        assertEquals(new File(activity.getFilesDir(), "messiah_libs").getAbsolutePath(), activity.GetSofixHookPath());
        // Restarting launches the same activity in a cleared new task and finishes the current
        // one.
        activity.RestartActivity();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessiahNativeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchesAreRecordedPerPointer() {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[1].x = 30;
        coords[1].y = 40;
        // The pointer index 1 is placed in the action's pointer-index bits, so pointer 1 is the
        // one going down.
        MotionEvent twoFingers = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.dispatchTouchEvent(twoFingers);
        MotionEvent mouse = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        mouse.setSource(InputDevice.SOURCE_MOUSE);
        activity.dispatchTouchEvent(mouse);
        // Both pointers of the touch event are recorded, each with its id and coordinates, while
        // the mouse event adds no line.
        assertEquals(List.of("NativeRecordTouchPoint 2 0 10.0 0.0 1 0.0 false",
                "NativeRecordTouchPoint 0 1 30.0 40.0 1 0.0 false"), Engine.received);
    }

    @Test
    public void orientationAndSizeReachTheEngine() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Rotation 270 together with sensor landscape gives orientation 4.
        assertEquals(4, MessiahNativeActivity.getScreenOrientation());
        // The sensor sees the same pose (left side up), then the device turned around.
        OrientationEventListener sensor = ReflectionHelpers.getStaticField(MessiahNativeActivity.class, "mOrientationListener");
        sensor.onOrientationChanged(90);
        sensor.onOrientationChanged(270);
        // Sensor readings of 90 and then 270 change the orientation to 3, and each change is sent
        // to the engine.
        assertEquals(3, MessiahNativeActivity.getScreenOrientation());

        View root = activity.getWindow().getDecorView();
        root.layout(0, 0, 200, 100);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Two global layout passes at the same size send only one OnViewConfigChanged.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(200, MessiahNativeActivity.getRootViewWidth());
        assertEquals(100, MessiahNativeActivity.getRootViewHeight());
        assertEquals(List.of("SetScreenOrientation 4", "SetScreenOrientation 3", "OnViewConfigChanged 200 100"),
                Engine.received);
    }

    @Test
    public void storedOrientationCountsOnlyInPortraitBuilds() {
        String data = activity.getAppFileDirectoryPath();
        new File(data, "LocalData").mkdirs();
        // Stores a portrait orientation in the LocalData config under the app file directory.
        H65LocalConfig config = new H65LocalConfig(data);
        config.orientation = H65LocalConfig.ORIENTATION_PORTRAIT;
        config.store();

        // An app without is_portrait ignores the stored orientation and stays in sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                Robolectric.buildActivity(MessiahNativeActivity.class).setup().get().getRequestedOrientation());
        // PackedActivity has is_portrait, so it follows the stored portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                Robolectric.buildActivity(PackedActivity.class).setup().get().getRequestedOrientation());
        assertEquals(1, MessiahNativeActivity.getScreenOrientation());
    }
}
