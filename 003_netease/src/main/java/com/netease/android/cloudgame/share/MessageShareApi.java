/*
 * Carries share requests over a message SDK channel and routes the replies back to their callers.
 * share base64-encodes the text into a type-1 message, stores the returned message id with its
 * callback in pendingRequests, and arms a 40-second timeout on the main-thread handler. A pending
 * request is completed by whichever of send failure, timeout or matching reply removes it from the
 * map first, so its callback fires at most once. Incoming type-2 messages go to the payment
 * executor instead. Share ability is read each time from the SDK's base64-encoded config.
 */
package com.netease.android.cloudgame.share;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.cloudplay.messagesdk.MessageHandler;
import com.cloudplay.messagesdk.MessageSDK;
import com.cloudplay.messagesdk.SendListener;
import com.cloudplay.messagesdk.entity.MessageInfo;
import com.netease.android.cloudgame.share.api.INCGShareApi;
import com.netease.android.cloudgame.share.api.IOnAbility;
import com.netease.android.cloudgame.share.api.IOnResult;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class MessageShareApi implements INCGShareApi, MessageHandler {
    public final MPayPaymentExecutor paymentExecutor;
    /**
     * Keyed by message id. Removing an entry is the claim that lets only one of reply, send
     * failure or timeout fire its callback.
     */
    public final ConcurrentHashMap<String, PendingRequest> pendingRequests = new ConcurrentHashMap<>();
    public final MessageSDK messageSdk;
    /**
     * Timeout tasks are posted here, so they run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void preInit() {
    }

    @Override
    public void share(String shareContent, IOnResult callback) {
        MessageShareUtils.logWithTag("send", "text:" + shareContent);
        String errorMsg;
        // An empty share_ability means the other side cannot share, so the request fails without
        // anything being sent.
        if (TextUtils.isEmpty(getShareAbility())) {
            errorMsg = "cloud game not support";
        } else {
            // Kind 1 marks a share request; replies to it also arrive with ncg_type 1.
            String message = buildMessage(1, shareContent);
            MessageShareUtils.logWithTag("send", "message:" + message);
            // buildMessage returns null when building the JSON throws.
            if (!TextUtils.isEmpty(message)) {
                MessageInfo messageInfo = messageSdk.sendMessage(message, new SendListener() {
                    @Override
                    public void sendResult(boolean success, String sendMId) {
                        MessageShareUtils.logWithTag("send result", "success:" + success + ",mid:" + sendMId);
                        // A failed send is reported only if its request is still pending;
                        // otherwise the failure is just logged.
                        if (!success && sendMId != null) {
                            PendingRequest pending = pendingRequests.remove(sendMId);
                            if (pending != null) {
                                invokeCallback(pending, "", -2, "send message fail");
                            }
                        }
                    }
                });
                // Without a message id there is no key for matching a reply, so the request fails
                // immediately.
                if (messageInfo != null && messageInfo.getMid() != null) {
                    final String mid = messageInfo.getMid();
                    Runnable timeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            PendingRequest pending = pendingRequests.remove(mid);
                            if (pending != null) {
                                invokeCallback(pending, "", -2, "share time out");
                            }
                        }
                    };
                    pendingRequests.put(mid, new PendingRequest(mid, callback, timeoutTask));
                    // 40 * 1000 ms is 40 seconds before the request fails with "share time out".
                    mainHandler.postDelayed(timeoutTask, 40 * 1000);
                } else {
                    callback.onResult(
                            "",
                            -2,
                            messageInfo == null ? "message is null" : "message id is null");
                }
                // The outcome now arrives later through the pending entry, so the shared failure
                // call below must not run.
                return;
            } else {
                errorMsg = "message data error";
            }
        }
        callback.onResult("", -2, errorMsg);
    }

    @Override
    public void getAbility(IOnAbility callback) {
        callback.onAbility(getShareAbility());
    }

    @Override
    public void onReceiveMessage(MessageInfo messageInfo) {
        // The payload is parsed as JSON; any exception is logged and the message is dropped.
        MessageShareUtils.logWithTag("receive message",
                "mid:" + messageInfo.getMid() + "," +
                        "payload:" + messageInfo.getPayload());
        try {
            JSONObject messageNode = new JSONObject(messageInfo.getPayload());
            // optInt gives 0 when ncg_type is absent, so such a message matches neither branch and
            // is ignored.
            int ncgType = messageNode.optInt("ncg_type");
            if (ncgType == 1) {
                // Reply to a share request sent by this side
                String replyMid = messageNode.optString("reply_mid");
                if (replyMid != null) {
                    PendingRequest pending = pendingRequests.remove(replyMid);
                    if (pending != null) {
                        // If data is missing, the result is channel "", code -2 and error "receive
                        // data is null". Inside data, a null or absent channel or error becomes
                        // "", and an absent code becomes -2.
                        JSONObject data = MessageShareUtils.parseJsonField(messageNode, "data");
                        String channel = data == null ? "" :
                                data.isNull("channel") ? "" : data.optString("channel", "");
                        int code = data == null ? -2 : data.optInt("code", -2);
                        String error = data == null ? "receive data is null" :
                                data.isNull("error") ? "" : data.optString("error", "");
                        invokeCallback(pending, channel, code, error);
                    }
                }
            }
            else if (ncgType == 2) {
                // Type-2 messages belong to the payment flow and are passed whole to the executor.
                paymentExecutor.invokeCallback(messageNode);
            }
        } catch (Exception e) {
            MessageShareUtils.logObjects(e);
        }
    }

    /**
     * Registers this object as the SDK's message handler, then connects the payment executor to it
     * through the two adapter classes.
     */
    public MessageShareApi(MessageSDK sdk) {
        this.messageSdk = sdk;
        sdk.setMessageHandler(this);
        paymentExecutor = new MPayPaymentExecutor(new SchedulerImpl(this), new MessageChannelImpl(this));
    }

    /**
     * The caller must already have removed the entry from pendingRequests. This method only
     * reports the result and cancels the timeout; the cancel does nothing harmful when the timeout
     * task itself is the caller.
     */
    public final void invokeCallback(PendingRequest pending, String channel, int code, String error) {
        MessageShareUtils.logInfo("mid:" + pending.mid + ", channel:" + channel + ", code:" + code + ", error:" + error);
        pending.callback.onResult(channel, code, error);
        mainHandler.removeCallbacks(pending.timeoutTask);
    }

    /**
     * Produces {"ncg_type":kind,"data":base64 of the UTF-8 text}, with data left out when the text
     * is empty. For example, kind 1 with "hi" gives {"ncg_type":1,"data":"aGk=\"}. If encoding
     * throws, the raw text is sent; the method returns null if building the JSON fails.
     */
    public final String buildMessage(int kind, String data) {
        String message = null;
        try {
            JSONObject root = new JSONObject();
            root.put("ncg_type", kind);
            if (!TextUtils.isEmpty(data)) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // NO_WRAP keeps the encoded text on a single line with no line breaks.
                        data = new String(Base64.encode(data.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                    } catch (Exception e) {
                        MessageShareUtils.logWithTag("HMEncrypt", e);
                    }
                } else {
                    data = "";
                }
                root.put("data", data);
            }
            message = root.toString();
        } catch (Exception e) {
            MessageShareUtils.logObjects(e);
        }
        return message;
    }

    /**
     * Returns share_ability from the decoded config. It returns "" when the config is empty or
     * unparsable, or when the field is absent or null. The SDK is queried on every call.
     */
    public final String getShareAbility() {
        String ability = "";
        String infoStr = messageSdk.getConfigInfo();
        String configInfo = MessageShareUtils.decodeBase64(infoStr);
        MessageShareUtils.logInfo("config info:" + configInfo);

        if (!TextUtils.isEmpty(configInfo)) {
            try {
                JSONObject nodeConfig = new JSONObject(configInfo);
                ability = nodeConfig.isNull("share_ability") ? "" : nodeConfig.optString("share_ability", "");
                MessageShareUtils.logInfo("share ability:" + ability);
            } catch (Exception e) {
                MessageShareUtils.logObjects(e);
            }
        }
        return ability;
    }

    /**
     * The owning MessageShareApi as seen by the pay relay's send listener and timeout task.
     */
    public interface MessageAccessor {
    }

    /**
     * Lets MPayPaymentExecutor send through this api's message SDK and post on its handler.
     */
    public static final class MessageChannelImpl implements MPayPaymentExecutor.MessageChannel, MessageAccessor {
        public final MessageShareApi shareApi;

        public MessageChannelImpl(MessageShareApi shareApi) {
            this.shareApi = shareApi;
        }
    }

    /**
     * Lets MPayPaymentExecutor read this api's message SDK config.
     */
    public static final class SchedulerImpl implements MPayPaymentExecutor.Scheduler {
        public final MessageShareApi shareApi;

        public SchedulerImpl(MessageShareApi shareApi) {
            this.shareApi = shareApi;
        }
    }

    /**
     * Pairs a callback with its timeout task so that whichever path completes the request can
     * cancel the timer.
     */
    public static class PendingRequest {
        public String mid;
        public IOnResult callback;
        public Runnable timeoutTask;

        public PendingRequest(String mid, IOnResult callback, Runnable timeoutTask) {
            this.mid = mid;
            this.callback = callback;
            this.timeoutTask = timeoutTask;
        }
    }
}
