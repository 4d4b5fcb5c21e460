// Stand-in for the game-SDK framework's listener of the user's answer to the protocol (terms) view.
package com.netease.ntunisdk.base;

public interface OnProtocolFinishListener {
    void onProtocolFinish(int index);
}
