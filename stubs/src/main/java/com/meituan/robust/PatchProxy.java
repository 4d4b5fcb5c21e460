// Stand-in for the hot-patch library's dispatcher: a patched method's result, or null when the
// method runs as built. No patch is ever loaded here, so every method runs as built.
package com.meituan.robust;

public class PatchProxy {
    public static Object proxy(Object[] args, Object thiz, ChangeQuickRedirect redirect, boolean isStatic, String methodId) {
        return null;
    }
}
