// Stand-in for the game-SDK framework's HTTP result callback (see HTTPQueue).
package com.netease.ntunisdk.base.utils;

public interface HTTPCallback {
    /** The response body ("" when no answer came) and the request's transParam. */
    boolean processResult(String body, String transParam);
}
