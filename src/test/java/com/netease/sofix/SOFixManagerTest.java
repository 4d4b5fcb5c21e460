/*
 * Checks that a downloaded native-library fix is installed, loaded and recorded only when its
 * so.info names the engine version packaged in the app, and that a fix failing to load restarts
 * the activity until its retries run out. Each test lays out a download under the external files
 * folder with fix(), then starts the launcher activity. It starts either through AppRunner.start,
 * which first sets up the device and its class loader, or as a bare Robolectric activity. The test
 * then reads back the messiah_libs folder, the "MSOFix" log lines, LocalData/so_records.txt and
 * the activity started half a second later.
 */
package com.netease.sofix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.game.MessiahNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.BaseDexClassLoader;
import stubs.engine.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class SOFixManagerTest {
    /**
     * The external files folder, under which fix() lays out LocalData/libs; installed is
     * messiah_libs in the internal files folder, where an accepted fix is expected to be copied.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File appDir;
    private File installed;

    /**
     * Runs before each test, so messiah_app_file_directory always names this run's external files
     * folder before the activity starts.
     */
    @Before
    public void recordAppFileDirectory() throws IOException {
        appDir = app.getExternalFilesDir(null);
        write(new File(app.getFilesDir(), "messiah_app_file_directory"), appDir.getPath());
        installed = new File(app.getFilesDir(), "messiah_libs");
    }

    @Test
    public void matchingFixIsInstalledAndItsTableLoaded() throws Exception {
        // The table maps "0" and "1" to extA and extB; the log is expected to show them loaded
        // right after Game, in that order.
        fix(engineVersion(), "{\"0\":\"extA\",\"1\":\"extB\"}");
        MessiahNativeActivity activity = AppRunner.start();

        assertEquals("patched engine", read(new File(installed, "libGame.so")));
        assertTrue(NativeLibraryLoader.isClassLoaderHacked);
        // The hooked class loader resolves "Game" to the installed copy, not to a packaged
        // library.
        assertEquals(new File(installed, "libGame.so").getPath(),
                ((BaseDexClassLoader) activity.getClassLoader()).findLibrary("Game"));
        assertEquals(asList("Game", "extA", "extB"), loaded());
        assertEquals("{\"RetryCount\":1,\"LoadDownloadSo\":true}", records());
        // Null means nothing was started even after half a second: a fix that loads asks for no
        // restart.
        assertNull(restartAfterHalfASecond());
    }

    @Test
    public void fixOfAnotherVersionOrWithoutSoInfoIsCleanedAway() throws Exception {
        // A foreign version and a missing so.info (a null version writes none) must both end the
        // same way.
        for (String version : new String[] {"0.0.other", null}) {
            fix(version, null);
            // An earlier installed fix is planted, so the check below proves the folder is removed
            // rather than just never created.
            write(new File(installed, "libGame.so"), "earlier fix");
            // Clears the log so that loaded() sees only this pass's start, since the loop starts
            // the activity twice.
            ShadowLog.clear();
            AppRunner.start();

            assertFalse(installed.exists());
            assertEquals(asList("Game"), loaded());
            assertEquals("{\"RetryCount\":0,\"LoadDownloadSo\":false}", records());
            assertNull(restartAfterHalfASecond());
        }
    }

    @Test
    public void failedFixRestartsTheActivityThenIsCleanedPastItsRetries() throws Exception {
        fix(engineVersion(), "{\"0\":\"extA\"}");
        // Without the start's device, the class loader is Robolectric's, not the platform's: the hook
        // reports that it could not.
        MessiahNativeActivity activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();

        assertFalse(NativeLibraryLoader.isClassLoaderHacked);
        assertEquals("patched engine", read(new File(installed, "libGame.so")));
        assertEquals(asList(), loaded());
        assertEquals("{\"RetryCount\":2,\"LoadDownloadSo\":false}", records());
        Intent restart = restartAfterHalfASecond();
        assertEquals(MessiahNativeActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK together with NEW_TASK, so the restart replaces the task rather than stacking
        // on it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(activity.isFinishing());

        ShadowLog.clear();
        Robolectric.buildActivity(MessiahNativeActivity.class, restart).setup();
        assertFalse(installed.exists());
        assertEquals(asList("Game"), loaded());
        assertEquals("{\"RetryCount\":2,\"LoadDownloadSo\":false}", records());
        assertNull(restartAfterHalfASecond());
    }

    @Test
    public void downloadedLibraryThatCannotBeReadIsPassedOver() throws Exception {
        fix(engineVersion(), null);
        // mkdirs makes libBroken.so a directory, so it cannot be read as a file; the fix must
        // still install libGame.so around it.
        new File(appDir, "LocalData/libs/libBroken.so").mkdirs();
        AppRunner.start();

        assertEquals("patched engine", read(new File(installed, "libGame.so")));
        assertEquals(asList("Game"), loaded());
        assertNull(restartAfterHalfASecond());
    }

    @Test
    public void engineGetsTheFixFolder() {
        // The engine is handed the absolute path of messiah_libs.
        assertEquals(installed.getAbsolutePath(), AppRunner.start().GetSofixHookPath());
    }

    /** Lays out a downloaded fix: so.info (none for a null version), one library, the table. */
    private void fix(String version, String table) throws IOException {
        File libs = new File(appDir, "LocalData/libs");
        File soInfo = new File(libs, "so.info");
        // Deleted first, so a null version leaves no so.info from an earlier call in the same
        // test.
        soInfo.delete();
        if (version != null) {
            write(soInfo, "{\"pkgEngineVersion\":\"" + version + "\"}");
        }
        write(new File(libs, "libGame.so"), "patched engine");
        if (table != null) {
            write(new File(libs, "so_fix_table.json"), table);
        }
    }

    /**
     * Returns the third line of the dump.config asset; the first two are read only to skip them.
     */
    private String engineVersion() throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(app.getAssets().open("dump.config")))) {
            r.readLine();
            r.readLine();
            return r.readLine();
        }
    }

    /** The libraries loaded, by SOLoader and from the table, as the manager's log names them. */
    private static List<String> loaded() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSOFix")) {
            if (item.msg.startsWith("Load ")) {
                // Strips everything up to and including "library " or "[", and every "]". A
                // message shaped like "Load library Game" gives "Game", and one like "Load so
                // [extA]" gives "extA".
                names.add(item.msg.replaceAll(".*(library |\\[)|]", ""));
            }
        }
        return names;
    }

    private String records() throws IOException {
        return read(new File(appDir, "LocalData/so_records.txt"));
    }

    private Intent restartAfterHalfASecond() {
        // Moves the main looper's clock 500 ms so that a delayed restart fires; with none,
        // getNextStartedActivity gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(app).getNextStartedActivity();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        // Creates the missing folders, so callers can write deep paths such as
        // LocalData/libs/so_fix_table.json directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }
}
