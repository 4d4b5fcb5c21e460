/*
 * Registers itself with the MPay bridge as the PAY executor and carries each payment request to
 * the cloud host through the message SDK. The constructor finds MPayBridge by reflection and calls
 * its registerExecutor with this. execute stores the caller's callback and sends the raw data as a
 * kind-2 message, and invokeCallback fires that callback once and clears it. A payment ends
 * through the send-result listener, a 40-second timeout, or a newer execute call, which first ends
 * the pending one with code 10. isSupport and getExtraDataSync read pay ability from the Base64
 * config info of the message SDK.
 */
package com.netease.android.cloudgame.share;

import android.text.TextUtils;

import com.cloudplay.messagesdk.entity.MessageInfo;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class MPayPaymentExecutor implements MPayPluginExecutor {
    public final Scheduler scheduler;
    public final MessageChannel messageChannel;
    /**
     * Callback of the payment in flight; null means none is pending, and invokeCallback resets it
     * to null after firing.
     */
    public Callback callback;

    public MPayPaymentExecutor(Scheduler scheduler, MessageChannel messageChannel) {
        MessageShareUtils.logInfo("init PaymentImpl");
        this.scheduler = scheduler;
        this.messageChannel = messageChannel;
        try {
            MessageShareUtils.logObjects(getClass().getClassLoader(), getClass().getClassLoader());
            // If the bridge class is absent, the ClassNotFoundException is logged and the executor
            // stays unregistered; every other failure lands in the Throwable clause.
            Class<?> bridgeClass = Class.forName("com.netease.mpay.bridge.MPayBridge");
            Method getInstance = bridgeClass.getDeclaredMethod("getInstance");
            Object bridgeInstance = getInstance.invoke(null);

            MessageShareUtils.logObjects(bridgeInstance, getInstance, bridgeClass);

            // When no registerExecutor is found this is null, and the invoke below then throws
            // NullPointerException, caught by the Throwable clause.
            Method registerExecutor = findRegisterMethod(bridgeClass);

            MessageShareUtils.logWithTag("init success", registerExecutor, this);
            registerExecutor.invoke(bridgeInstance, this);
            MessageShareUtils.logInfo("init invoke success");
        } catch (ClassNotFoundException e) {
            MessageShareUtils.logWithTag("Fail to init,skipping", e);
        } catch (Throwable throwable) {
            MessageShareUtils.logObjects(throwable, throwable);
        }
    }

    /**
     * Searches clazz and then each superclass in turn, returning the first public or protected
     * method named registerExecutor. Parameters are not checked, so among overloads the first in
     * getDeclaredMethods order wins. Returns null when no class in the chain has one.
     */
    public final Method findRegisterMethod(Class<?> clazz) {
        while (clazz != null) {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                int modifier = method.getModifiers();
                if (!Modifier.isPublic(modifier) && !Modifier.isProtected(modifier)) {
                    continue;
                }
                if ("registerExecutor".equals(method.getName())) {
                    return method;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    @Override
    public Action getAction() {
        return Action.PAY;
    }

    @Override
    public void execute(String rawData, Callback callback) {
        MessageShareUtils.logWithTag("execute", rawData);
        // Ends any payment left pending by an earlier call with code 10 before this call takes
        // over the callback field.
        invokeCallback(null);
        this.callback = callback;
        // Pins this call's callback so its timeout can tell whether this payment is still the
        // pending one.
        final Callback ownerCallback = callback;

        TimeoutTask timeoutTask = new TimeoutTask() {
            @Override
            public void onTimeout() {
                // only finish the call if no newer payment has replaced it
                if (MPayPaymentExecutor.this.callback == ownerCallback) {
                    invokeCallback(null);
                }
            }
        };
        // The cast means only MessageShareApi's channel implementation works here; any other
        // MessageChannel throws ClassCastException.
        MessageShareApi.MessageChannelImpl channel = (MessageShareApi.MessageChannelImpl) messageChannel;
        String message = channel.shareApi.buildMessage(2, rawData);
        MessageInfo info = channel.shareApi.messageSdk.sendMessage(message,
                new PaymentResponseCallback(channel, timeoutTask));
        // A send that returns no info or no message id counts as failed, and onTimeout ends the
        // payment at once with code 10. Otherwise a timeout is posted on the main handler for
        // 40000 ms, which is 40 s.
        if (info != null && info.getMid() != null) {
            channel.shareApi.mainHandler.postDelayed(new PaymentTimeoutRunnable(channel, timeoutTask), 40000L);
        } else {
            timeoutTask.onTimeout();
        }
    }

    @Override
    public String getExtraDataSync(String args) {
        JSONObject object = new JSONObject();
        // pay_ability is added only when isSupport finds a non-empty ability, so an unsupported
        // host gets "{}". The value is a fixed list, not the one read from config.
        if (isSupport()) {
            try {
                object.put("pay_ability", "alipay,weixinpay");
            } catch (JSONException e) {
                MessageShareUtils.logObjects(e);
            }
        }
        return object.toString();
    }

    /**
     * Fires the pending callback at most once, then clears it, so a late timeout or a second reply
     * does nothing. A null message, or a "data" field that does not decode to a JSON object, gives
     * code 10 and "". If "data" decodes to {"code":0,"data":"ok"}, the call is invoke(0, "ok"),
     * and a missing "code" also falls back to 10.
     */
    public void invokeCallback(JSONObject message) {
        if (callback == null) {
            return;
        }

        JSONObject payload = MessageShareUtils.parseJsonField(message, "data");
        if (payload != null) {
            callback.invoke(payload.optInt("code", 10), payload.optString("data"));
        } else {
            callback.invoke(10, "");
        }
        callback = null;
    }

    @Override
    public boolean isSupport() {
        // Casting requires the scheduler to be MessageShareApi's implementation.
        String configInfo = ((MessageShareApi.SchedulerImpl) scheduler).shareApi.messageSdk.getConfigInfo();
        // decodeBase64 returns "" for empty input, and returns the input unchanged if decoding
        // fails, so the JSON parse below sees either form.
        configInfo = MessageShareUtils.decodeBase64(configInfo);
        MessageShareUtils.logInfo("config info:" + configInfo);

        if (TextUtils.isEmpty(configInfo)) {
            return false;
        }

        try {
            JSONObject object = new JSONObject(configInfo);
            // An absent key and an explicit JSON null both count as no ability. Any non-empty
            // string returns true, and a parse error falls through to false.
            String ability = object.isNull("pay_ability") ? "" : object.optString("pay_ability", "");
            MessageShareUtils.logInfo("pay ability:" + ability);
            return !TextUtils.isEmpty(ability);
        } catch (Exception e) {
            MessageShareUtils.logObjects(e);
        }

        return false;
    }

    public interface Scheduler {
    }

    public interface FailureCallback {
    }

    public interface FailureNotifier {
        void notifyFailure();
    }

    /**
     * notifyFailure is routed to onTimeout, so a failed send and a timeout end the payment the
     * same way.
     */
    public interface TimeoutTask extends FailureCallback, FailureNotifier {
        void onTimeout();

        @Override
        default void notifyFailure() {
            onTimeout();
        }
    }

    /**
     * Ends the payment with code 10 when the SDK reports a failed send.
     */
    public static class PaymentResponseCallback extends SendResultListener {
        public PaymentResponseCallback(MessageShareApi.MessageChannelImpl channel, TimeoutTask timeoutTask) {
            super(channel, timeoutTask);
        }
    }

    /**
     * Ends the payment with code 10 when no reply came within the timeout.
     */
    public static class PaymentTimeoutRunnable extends SendTimeoutTask {
        public PaymentTimeoutRunnable(MessageShareApi.MessageChannelImpl channel, TimeoutTask timeoutTask) {
            super(channel, timeoutTask);
        }
    }

    public interface MessageChannel {
    }
}
