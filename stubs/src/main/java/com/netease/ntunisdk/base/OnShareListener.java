// Stand-in for the game-SDK framework's share-result listener.
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean success);
}
