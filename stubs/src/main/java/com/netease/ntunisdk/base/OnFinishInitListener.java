// Stand-in for the game-SDK framework's listener of an SDK's init result.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
