// Device stand-in: the app's class loader. On a device the app's package (its LoadedApk) holds the
// platform's dalvik.system.PathClassLoader over the app's classes, and each of the app's contexts
// answers it; Robolectric's contexts answer Robolectric's own loader. Once AppRunner.start() has
// given the package a PathClassLoader (whose parent, Robolectric's loader, finds the app's
// classes), the app's contexts answer that one.
package stubs.engine;

import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import dalvik.system.PathClassLoader;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowAppClassLoader extends ShadowContextImpl {
    @RealObject
    private Context context;

    /** Gives the app's package the platform's class loader, as a device does when it starts the app. */
    public static void install(Context app) {
        Object apk = ReflectionHelpers.getField(((ContextWrapper) app).getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(apk, "mClassLoader", new PathClassLoader("", null, app.getClassLoader()));
    }

    @Override
    @Implementation
    protected ClassLoader getClassLoader() {
        // Unlike Android's ContextImpl, which answers its own mClassLoader first, this reads only
        // the package's mClassLoader field and falls back to Robolectric's loader when either is
        // null.
        Object apk = ReflectionHelpers.getField(context, "mPackageInfo");
        ClassLoader loader = apk == null ? null : ReflectionHelpers.getField(apk, "mClassLoader");
        return loader != null ? loader : super.getClassLoader();
    }
}
