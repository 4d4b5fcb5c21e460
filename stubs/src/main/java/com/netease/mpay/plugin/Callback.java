// Stand-in for the mpay payment SDK's plug-in result callback.
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int code, String data);
}
