// Stand-in for the game-SDK framework's listener of the game's logout result.
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
    void logoutDone(int loginStatus);
}
