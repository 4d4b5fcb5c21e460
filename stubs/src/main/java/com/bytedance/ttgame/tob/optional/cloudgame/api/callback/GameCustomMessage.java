// Stand-in for the ByteDance game SDK's cloud-game module: a message between the game and the cloud host.
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public class GameCustomMessage {
    public final String type;
    public final String data;

    public GameCustomMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
