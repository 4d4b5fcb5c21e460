/*
 * hookPMS builds one dynamic proxy for IPackageManager and installs it in both places the process
 * reads package data from. Every call is forwarded to the real manager, and only getActivityInfo
 * results are changed before they are returned. Both installs are needed: a PackageManager already
 * taken from the context keeps its own mPM reference and would not see the static field change.
 * The change lasts for the life of the process.
 */
package com.netease.sofix;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Up to API 23 NativeActivity looks for its library in the nativeLibraryDir of the activity's
 * ActivityInfo. hookPMS puts a proxy in front of the system package manager, in both
 * ActivityThread.sPackageManager and the context's ApplicationPackageManager.mPM, that answers
 * getActivityInfo with nativeLibraryDir set to the ENGINE_SO_PATH folder under the files dir.
 * Any reflection failure is thrown to the caller.
 */
public class FakePackageManagerForNative {
    private static final String TAG = "MSOFix";

    public static String ENGINE_SO_PATH = "";

    public static void hookPMS(Context context) throws Exception {
        // ENGINE_SO_PATH is read only once, here, so it has to be set before hookPMS is called;
        // later changes do not reach the proxy.
        final String libDir = new File(context.getFilesDir(), ENGINE_SO_PATH).getAbsolutePath();
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        // The real manager is taken before the field is replaced, so the proxy forwards to it
        // rather than to itself.
        final Object realPm = activityThread.getDeclaredMethod("getPackageManager").invoke(null);
        Class<?> pmInterface = Class.forName("android.content.pm.IPackageManager");
        Object proxy = Proxy.newProxyInstance(pmInterface.getClassLoader(),
                new Class<?>[]{pmInterface}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                        Object result;
                        try {
                            // Calling through reflection wraps the real method's exceptions, so
                            // the cause is rethrown to give callers of the interface the exception
                            // they would get directly, such as RemoteException.
                            result = method.invoke(realPm, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        // Only getActivityInfo results that carry an applicationInfo are changed.
                        // Other methods, and null results, pass through exactly as returned.
                        if (method.getName().equals("getActivityInfo")
                                && result instanceof ActivityInfo
                                && ((ActivityInfo) result).applicationInfo != null) {
                            ((ActivityInfo) result).applicationInfo.nativeLibraryDir = libDir;
                        }
                        return result;
                    }
                });

        Field sPackageManager = activityThread.getDeclaredField("sPackageManager");
        // The field is not public, so access has to be opened first. A failure throws out of
        // hookPMS before mPM is touched.
        sPackageManager.setAccessible(true);
        sPackageManager.set(null, proxy);

        PackageManager pm = context.getPackageManager();
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field mPM = pm.getClass().getDeclaredField("mPM");
        mPM.setAccessible(true);
        mPM.set(pm, proxy);
        Log.v(TAG, "Package manager answers nativeLibraryDir " + libDir);
    }
}
