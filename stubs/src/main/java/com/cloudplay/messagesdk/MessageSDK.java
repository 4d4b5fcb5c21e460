// Stand-in for the cloud-play message SDK, the channel between a game running in the cloud and
// the host client that streams it. Settings (system properties): "cloudplay.running_cloud"
// (true when the game runs in the cloud) and "cloudplay.config" (the host's config JSON, e.g.
// {"share_ability":"...","pay_ability":"..."}, handed out Base64-encoded as the SDK does).
// Each sent message gets the next mid, is kept in sent and printed; the send succeeds only in
// the cloud, and its result is reported on the main looper. The host client's part is played
// by receiveMessage (static, so that a script can call it too).
package com.cloudplay.messagesdk;

import android.os.Handler;
import android.os.Looper;

import com.cloudplay.messagesdk.entity.MessageInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageSDK {
    private static MessageSDK instance;

    public final List<MessageInfo> sent = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastMid = new AtomicInteger();
    private volatile MessageHandler handler;

    public static synchronized MessageSDK getInstance(String packageName, String appKey) {
        if (instance == null) {
            instance = new MessageSDK();
        }
        return instance;
    }

    public boolean isRunningCloud() {
        return Boolean.getBoolean("cloudplay.running_cloud");
    }

    public String getConfigInfo() {
        String config = System.getProperty("cloudplay.config", "");
        return Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8));
    }

    public void setMessageHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public MessageInfo sendMessage(String message, final SendListener listener) {
        final MessageInfo info = new MessageInfo(String.valueOf(lastMid.incrementAndGet()), message);
        final boolean success = isRunningCloud();
        if (success) {
            sent.add(info);
            System.out.println("messagesdk: sent " + info.getMid() + " " + message);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.sendResult(success, info.getMid()));
        return info;
    }

    /** The host client sends payload to the game; it reaches the handler under a new mid. */
    public static void receiveMessage(String payload) {
        instance.handler.onReceiveMessage(new MessageInfo(String.valueOf(instance.lastMid.incrementAndGet()), payload));
    }
}
