// Stand-in for the ByteDance game SDK's cloud-game module: the game's link to the Douyin cloud host (launch
// scene, messages both ways, exit, risk and device information, the game account's token and the
// login with the game's server's code).
package com.bytedance.ttgame.tob.optional.cloudgame.api.service;

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler;

public interface ICloudGameService {
    String getCloudGameLaunchScene();

    void registerMessageHandler(MessageHandler handler);

    void unregisterMessageHandler(MessageHandler handler);

    void sendMessage(GameCustomMessage message, MessageCallback callback);

    void exitCloud();

    String getRiskControlInfo();

    void getGPToken(CloudGameGetGPTokenCallback callback);

    void loginByGameAccountGPTokenAfter(CloudGameLoginInfo info, CloudGameLoginCallback callback);

    String getDeviceInfo();

    void getEncryptDeviceInfo(CloudGameCallback<String> callback);
}
