// Stand-in for the ByteDance game SDK's cloud-game module: the game account's token on the player's phone.
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

import java.util.Map;

public interface CloudGameGetGPTokenCallback {
    void onSuccess(String token, Map<String, Object> extra);

    void onFailed(int code, String msg);
}
