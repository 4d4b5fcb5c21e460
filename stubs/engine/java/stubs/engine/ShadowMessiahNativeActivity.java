// Engine stand-in: the natives of the engine's host activity.
package stubs.engine;

import com.netease.game.MessiahNativeActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MessiahNativeActivity.class)
public class ShadowMessiahNativeActivity extends ShadowActivity {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.receive("NativeRegisterClass");
    }

    @Implementation
    protected void NativeRegisterActivity() {
        Engine.receive("NativeRegisterActivity");
    }

    @Implementation
    protected void NativeOnWindowFocusChanged(boolean hasFocus) {
        Engine.receive("NativeOnWindowFocusChanged " + hasFocus);
    }

    @Implementation
    protected void NativeOnPause() {
        Engine.receive("NativeOnPause");
    }

    @Implementation
    protected void NativeOnResume() {
        Engine.receive("NativeOnResume");
    }

    @Implementation
    protected void NativeOnSurfaceCreated() {
        Engine.receive("NativeOnSurfaceCreated");
    }

    @Implementation
    protected void NativeOnSurfaceChanged(int format, int width, int height) {
        Engine.receive("NativeOnSurfaceChanged " + format + " " + width + " " + height);
    }

    @Implementation
    protected void NativeOnSurfaceDestroyed() {
        Engine.receive("NativeOnSurfaceDestroyed");
    }

    @Implementation
    protected void NativeOnSurfaceRedrawNeeded() {
        Engine.receive("NativeOnSurfaceRedrawNeeded");
    }

    @Implementation
    protected void NativeScaleResolution(float rate) {
        Engine.receive("NativeScaleResolution " + rate);
    }
}
