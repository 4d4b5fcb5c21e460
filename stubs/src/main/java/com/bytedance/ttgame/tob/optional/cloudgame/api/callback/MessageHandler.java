// Stand-in for the ByteDance game SDK's cloud-game module.
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public interface MessageHandler {
    void handleMessage(GameCustomMessage message);
}
