// Stand-in for the ByteDance game SDK's cloud-game module: the cloud host's login result.
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

public class CloudGameLoginData {
    public final String gameUserId;

    public CloudGameLoginData(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    @Override
    public String toString() {
        return "CloudGameLoginData{gameUserId='" + gameUserId + "'}";
    }
}
