// Stand-in for the ByteDance game SDK's cloud-game service (see ICloudGameService). Outside the
// cloud (GBCommonSDK.isRunningCloud) the cloud calls fail; in it, what the game sends the cloud host
// is printed ("douyin cloud: ..."), and receiveMessage plays the host's messages (from a test or a
// script). The sealed device information the host hands out is here the information in Base64.
package com.bytedance.ttgame.tob.framework.service.common;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudGameService implements ICloudGameService {
    private static final String NOT_CLOUD = "not running cloud";
    private final List<MessageHandler> handlers = new CopyOnWriteArrayList<>();

    private static void host(String line) {
        Log.i("GBSDK cloud", line);
        System.out.println("douyin cloud: " + line);
    }

    /** A message of the cloud host to the game's handlers. */
    public static void receiveMessage(String type, String data) {
        CloudGameService service = (CloudGameService) ServiceManager.getService(ICloudGameService.class);
        for (MessageHandler handler : service.handlers) {
            handler.handleMessage(new GameCustomMessage(type, data));
        }
    }

    @Override
    public String getCloudGameLaunchScene() {
        return GBCommonSDK.isRunningCloud() ? "cloud" : "mobile";
    }

    @Override
    public void registerMessageHandler(MessageHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void unregisterMessageHandler(MessageHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public void sendMessage(GameCustomMessage message, MessageCallback callback) {
        if (!GBCommonSDK.isRunningCloud()) {
            callback.onFail(-1, NOT_CLOUD);
            return;
        }
        host("message " + message.type + " " + message.data);
        callback.onSuccess();
    }

    @Override
    public void exitCloud() {
        host("exit");
        handlers.clear();
    }

    @Override
    public String getRiskControlInfo() {
        try {
            return new JSONObject(getDeviceInfo()).put("time", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void getGPToken(CloudGameGetGPTokenCallback callback) {
        if (!GBCommonSDK.isRunningCloud()) {
            callback.onFailed(-1, NOT_CLOUD);
            return;
        }
        callback.onSuccess(UUID.randomUUID().toString(), new HashMap<String, Object>());
    }

    @Override
    public void loginByGameAccountGPTokenAfter(CloudGameLoginInfo info, CloudGameLoginCallback callback) {
        if (!GBCommonSDK.isRunningCloud()) {
            callback.onResult(-1, NOT_CLOUD, null);
        } else if (TextUtils.isEmpty(info.gameCode)) {
            callback.onResult(-2, "no game code", null);
        } else {
            host("login " + info.gameUserId);
            callback.onResult(0, "success", new CloudGameLoginData(info.gameUserId));
        }
    }

    @Override
    public String getDeviceInfo() {
        try {
            return new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
                    .put("os", Build.VERSION.RELEASE).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void getEncryptDeviceInfo(CloudGameCallback<String> callback) {
        if (!GBCommonSDK.isRunningCloud()) {
            callback.onFail(-1, NOT_CLOUD);
            return;
        }
        callback.onSuccess(Base64.encodeToString(getDeviceInfo().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }
}
