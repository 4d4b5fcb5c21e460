// Stand-in for the game-SDK framework's listener of the SDK's calls to the game (extendFuncCall).
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String param);
}
