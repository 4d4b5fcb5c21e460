// Engine stand-in: the events that Platform hands to the engine.
package stubs.engine;

import com.netease.messiah.Platform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Platform.class)
public class ShadowPlatform {
    @Implementation
    protected static void SetScreenOrientation(int orientation) {
        Engine.receive("SetScreenOrientation " + orientation);
    }

    @Implementation
    protected static void OnViewConfigChanged(int width, int height) {
        Engine.receive("OnViewConfigChanged " + width + " " + height);
    }

    @Implementation
    protected static void OnFileUnzipped(String path, boolean ok) {
        Engine.receive("OnFileUnzipped " + path + " " + ok);
    }

    @Implementation
    protected static void OnRequestPermissionsResult(String name, int result) {
        Engine.receive("OnRequestPermissionsResult " + name + " " + result);
    }

    @Implementation
    protected static void OnPatcherAlert(int button) {
        Engine.receive("OnPatcherAlert " + button);
    }

    @Implementation
    protected static void OnPatcherRepair() {
        Engine.receive("OnPatcherRepair");
    }
}
