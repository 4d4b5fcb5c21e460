// Stand-in for the framework's EGL context handle, whose GL is the device's native OpenGL ES
// driver: this one's GL is the graphics-driver stand-in, stubs.engine.Gles (see EGLContext).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    private final GL mGLContext = stubs.engine.Gles.gl();
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return mGLContext;
    }
}
