// Stand-in for the device's graphics driver (EGL and OpenGL ES), which Robolectric does not have:
// one display with one configuration, contexts and pbuffer surfaces that always succeed, and a GL
// whose string queries name this stand-in. Other calls answer false, 0 or null, as a driver that
// refuses them. The framework classes that hand it out are stood in beside it
// (javax.microedition.khronos.egl.EGLContext, com.google.android.gles_jni.EGLContextImpl).
package stubs.engine;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public final class Gles {
    /** The version that GL_VERSION names; the device's configuration gives it as reqGlEsVersion. */
    public static final String VERSION = "OpenGL ES 3.0 stand-in";

    private Gles() {
    }

    public static EGL egl() {
        return (EGL) driver(EGL10.class);
    }

    public static GL gl() {
        return (GL) driver(GL10.class);
    }

    private static Object driver(Class<?> api) {
        return Proxy.newProxyInstance(Gles.class.getClassLoader(), new Class<?>[] {api}, Gles::call);
    }

    private static Object call(Object driver, Method method, Object[] args) {
        switch (method.getName()) {
            case "eglGetDisplay":
                return new EGLDisplayImpl(1);
            case "eglInitialize":
                ((int[]) args[1])[0] = 1;
                ((int[]) args[1])[1] = 4;
                return true;
            // Unlike a real EGL, which matches configurations against the attribute list in
            // args[1], this stub ignores that list and always reports one configuration.
            case "eglChooseConfig":
                ((int[]) args[4])[0] = 1;
                if (args[2] != null && (int) args[3] > 0) {
                    ((EGLConfig[]) args[2])[0] = new EGLConfig() { };
                }
                return true;
            case "eglCreateContext":
                return new EGLContextImpl(1);
            case "eglCreatePbufferSurface":
                return new EGLSurfaceImpl(1);
            case "eglMakeCurrent":
                return true;
            case "glGetString":
                // GL_EXTENSIONS and any other name give null here, where a real driver answers a
                // string.
                int name = (int) args[0];
                return name == GL10.GL_VENDOR ? "stand-in" : name == GL10.GL_RENDERER ? "stand-in renderer"
                        : name == GL10.GL_VERSION ? VERSION : null;
            case "hashCode":
                return System.identityHashCode(driver);
            case "equals":
                return driver == args[0];
            case "toString":
                return "stand-in " + driver.getClass().getInterfaces()[0].getSimpleName();
            default:
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
        }
    }
}
