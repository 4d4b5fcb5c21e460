// Stand-in for the ByteDance game SDK's cloud-game module: a login in the cloud with the game's server's code.
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public class CloudGameLoginInfo {
    public final String gameUserId;
    public final String gameCode;

    public CloudGameLoginInfo(String gameUserId, String gameCode) {
        this.gameUserId = gameUserId;
        this.gameCode = gameCode;
    }
}
