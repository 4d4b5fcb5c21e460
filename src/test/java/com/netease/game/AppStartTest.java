/*
 * Starts the engine activity through its real onCreate and checks what startup leaves behind: the
 * engine version read from dump.config, the SDK singletons, the registration calls sent to the
 * engine and the recorded app file directory. A second case shows that a dump.config without an
 * engine version stops the start before any call reaches the engine.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.res.AssetManager;

import com.netease.messiah.Dump;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRunsTheWholeOnCreate() throws Exception {
        Engine.received.clear();
        MessiahNativeActivity activity = AppRunner.start();

        String version;
        // The engine version is the third line of dump.config, so the first two lines are read and
        // skipped.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(activity.getAssets().open("dump.config")))) {
            r.readLine();
            r.readLine();
            version = r.readLine();
        }
        assertEquals(version, activity.pkgEngineVersion);
        assertNotNull(Dump.getInstance());
        assertNotNull(SdkMgr.getInst());
        assertTrue(Engine.received.toString(), Engine.received.contains("NativeRegisterClass"));
        assertTrue(Engine.received.contains("NativeRegisterActivity"));
        assertTrue(Engine.received.contains("NativeOnSurfaceCreated"));
        // Startup records the chosen app file directory in this file, and the file is trimmed
        // before comparing.
        File recorded = new File(activity.getFilesDir(), "messiah_app_file_directory");
        assertTrue(recorded.exists());
        assertEquals(activity.getAppFileDirectoryPath(), new String(java.nio.file.Files.readAllBytes(recorded.toPath())).trim());
    }

    /** An app whose dump.config has no engine version on its third line. */
    public static class NoVersionActivity extends MessiahNativeActivity {
        @Override
        public AssetManager getAssets() {
            // The mock yields three lines with an empty third; any other asset open returns null,
            // Mockito's default.
            AssetManager assets = mock(AssetManager.class);
            try {
                when(assets.open("dump.config")).thenReturn(new ByteArrayInputStream("p\nk\n\n".getBytes()));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return assets;
        }
    }

    @Test
    public void emptyEngineVersionStopsTheStart() {
        Engine.received.clear();
        try {
            // create alone is enough to reach the version check.
            Robolectric.buildActivity(NoVersionActivity.class).create();
            fail("the start went on without an engine version");
        } catch (Error e) {
            assertEquals("engine_version init failed", e.getMessage());
        }
        // Nothing reached the engine before the start stopped.
        assertTrue(Engine.received.isEmpty());
    }
}
