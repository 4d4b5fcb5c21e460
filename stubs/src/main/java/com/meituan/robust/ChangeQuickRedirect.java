// Stand-in for the hot-patch library's patch slot: a class with a patch loaded has one here; this
// app loads no patches.
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
