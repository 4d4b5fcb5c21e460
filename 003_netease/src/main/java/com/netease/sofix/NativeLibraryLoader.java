/*
 * Edits the app class loader's native library search state in place. It handles two layouts,
 * chosen by the runtime type of nativeLibraryDirectories. An array is replaced whole. A list is
 * replaced and then backed by freshly built path elements. Failures never reach the caller; they
 * leave isClassLoaderHacked false and write a log line.
 */
package com.netease.sofix;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.BaseDexClassLoader;

/**
 * Puts a folder first in the app class loader's native library path, so that
 * System.loadLibrary finds the libraries in it before the packaged ones. The path is held in
 * hidden fields of the loader's DexPathList, reached by reflection.
 */
public class NativeLibraryLoader {
    private static final String TAG = "MSOFix";

    /**
     * Holds the outcome of the latest install call only: it is set true after every reflective
     * write has succeeded, and reset to false when any step threw.
     */
    public static boolean isClassLoaderHacked = false;

    public static void installNavitveLibraryABI(Context context, String folder) {
        Log.v(TAG, "installNavitveLibraryABI: " + folder);
        try {
            ClassLoader loader = context.getClassLoader();
            if (!(loader instanceof BaseDexClassLoader)) {
                throw new IllegalStateException("Not a BaseDexClassLoader: " + loader);
            }
            // pathList is declared on BaseDexClassLoader, and getDeclaredField does not search
            // superclasses, so the lookup names that class rather than the loader's runtime
            // subclass.
            Object pathList = getField(BaseDexClassLoader.class, "pathList").get(loader);
            File dir = new File(folder);
            Field dirsField = getField(pathList.getClass(), "nativeLibraryDirectories");
            Object dirs = dirsField.get(pathList);
            if (dirs instanceof File[]) {
                // Up to API 22 the directories are an array and no elements exist.
                List<File> newDirs = new ArrayList<File>();
                // Puts the folder first and skips any existing equal entry, so repeated calls keep
                // a single copy at the front; [a, dir, b] becomes [dir, a, b].
                newDirs.add(dir);
                for (File f : (File[]) dirs) {
                    if (!f.equals(dir)) {
                        newDirs.add(f);
                    }
                }
                dirsField.set(pathList, newDirs.toArray(new File[0]));
            } else {
                @SuppressWarnings("unchecked")
                List<File> newDirs = new ArrayList<File>((List<File>) dirs);
                // remove drops only the first equal entry before the folder is inserted at index
                // 0, which gives the same reordering as the array branch.
                newDirs.remove(dir);
                newDirs.add(0, dir);
                dirsField.set(pathList, newDirs);

                // The elements are what findLibrary searches: the app's directories, then the
                // system's, as DexPathList builds them.
                List<File> allDirs = new ArrayList<File>(newDirs);
                @SuppressWarnings("unchecked")
                List<File> systemDirs = (List<File>) getField(pathList.getClass(),
                        "systemNativeLibraryDirectories").get(pathList);
                allDirs.addAll(systemDirs);
                // The field's declared type is passed on, so only a makePathElements overload
                // returning exactly that array type is used.
                Field elementsField = getField(pathList.getClass(), "nativeLibraryPathElements");
                elementsField.set(pathList,
                        makePathElements(pathList.getClass(), allDirs, elementsField.getType()));
            }
            isClassLoaderHacked = true;
            Log.v(TAG, "Native library path now starts with " + folder);
        } catch (Throwable t) {
            isClassLoaderHacked = false;
            Log.e(TAG, "Fail to install native library folder: " + t);
        }
    }

    /** DexPathList's makePathElements that builds the given array type of elements. */
    private static Object makePathElements(Class<?> pathListClass, List<File> dirs,
            Class<?> elementsType) throws Exception {
        // Several overloads share the name, so every declared method is scanned, and the first one
        // matching both the return type and a known parameter shape is invoked statically.
        for (Method method : pathListClass.getDeclaredMethods()) {
            if (!method.getName().equals("makePathElements")
                    || method.getReturnType() != elementsType) {
                continue;
            }
            method.setAccessible(true);
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 1 && params[0] == List.class) {
                // API 26 and later
                return method.invoke(null, dirs);
            }
            if (params.length == 3 && params[0] == List.class) {
                // API 23 to 25
                return method.invoke(null, dirs, null, new ArrayList<IOException>());
            }
        }
        // Reached when no overload fits; the caller's catch turns this into a false flag.
        throw new NoSuchMethodException("DexPathList.makePathElements");
    }

    private static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
