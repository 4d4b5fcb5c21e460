// Engine stand-in: the crash-report natives. The engine reads its crash-report settings from the
// app's assets/dump.config: line 1 project id, 2 app key, 3 engine version, 4 upload URL.
package stubs.engine;

import android.content.res.AssetManager;

import com.netease.messiah.Dump;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@Implements(Dump.class)
public class ShadowDump {
    static String configLine(AssetManager am, int index) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(am.open("dump.config"), StandardCharsets.UTF_8))) {
            String line = null;
            for (int i = 0; i <= index; i++) {
                line = reader.readLine();
                if (line == null) {
                    return "";
                }
            }
            return line.trim();
        } catch (IOException e) {
            return "";
        }
    }

    @Implementation
    protected static String NativeGetProjectId(AssetManager am) {
        return configLine(am, 0);
    }

    @Implementation
    protected static String NativeGetAppKey(AssetManager am) {
        return configLine(am, 1);
    }

    @Implementation
    protected static String NativeGetEngineVersion(AssetManager am) {
        return configLine(am, 2);
    }

    @Implementation
    protected static String NativeGetUploadUrl(AssetManager am) {
        // A setting points the upload at a server on this machine.
        return System.getProperty("dump.upload_url", configLine(am, 3));
    }

    @Implementation
    protected static String NativeGetScriptStack() {
        // No game script runs in this stand-in: its stack is empty.
        return "";
    }

    @Implementation
    protected static void NativeRegisterDumpDir(String dumpDir) {
        Engine.receive("NativeRegisterDumpDir " + dumpDir);
    }

    @Implementation
    protected static void NativeRegisterClass() {
        Engine.receive("Dump.NativeRegisterClass");
    }
}
