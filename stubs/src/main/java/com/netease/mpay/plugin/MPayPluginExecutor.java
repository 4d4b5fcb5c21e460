// Stand-in for the mpay payment SDK's plug-in interface: the SDK hands an action's requests to
// the executor registered for it.
package com.netease.mpay.plugin;

public interface MPayPluginExecutor {
    Action getAction();

    void execute(String rawData, Callback callback);

    String getExtraDataSync(String args);

    boolean isSupport();
}
