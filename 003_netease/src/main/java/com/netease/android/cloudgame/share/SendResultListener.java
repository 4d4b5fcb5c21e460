/*
 * Send listener for payment messages. A failed send that carries a message id is reported through
 * the failure callback; successes and failures without an id are only logged.
 */
package com.netease.android.cloudgame.share;

import com.cloudplay.messagesdk.SendListener;

public class SendResultListener implements SendListener {
    public final MPayPaymentExecutor.FailureCallback callback;

    public SendResultListener(MessageShareApi.MessageAccessor accessor,
                              MPayPaymentExecutor.FailureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void sendResult(boolean success, String sendMId) {
        MessageShareUtils.logWithTag("send result", "success:" + success + ",mid:" + sendMId);
        // The callback must also implement FailureNotifier, or this cast throws
        // ClassCastException.
        if (!success && sendMId != null) {
            ((MPayPaymentExecutor.FailureNotifier) callback).notifyFailure();
        }
    }
}
