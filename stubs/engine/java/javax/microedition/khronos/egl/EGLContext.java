// Stand-in for the framework's EGLContext, whose getEGL() hands out the device's native EGL driver.
// Robolectric loads javax.* classes as they are, so no shadow can reach it; on the test class path
// this class comes first and hands out the graphics-driver stand-in, stubs.engine.Gles.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = stubs.engine.Gles.egl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
