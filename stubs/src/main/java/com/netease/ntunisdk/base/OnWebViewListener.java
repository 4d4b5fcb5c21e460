// Stand-in for the game-SDK framework's listener of the web view's calls to the game.
package com.netease.ntunisdk.base;

public interface OnWebViewListener {
    void OnWebViewNativeCall(String action, String data);
}
