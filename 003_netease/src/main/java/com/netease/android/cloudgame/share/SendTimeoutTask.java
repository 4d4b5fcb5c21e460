/*
 * Timeout task for payment messages. When run, it logs and signals failure through the callback,
 * which must also be a FailureNotifier for the cast to succeed.
 */
package com.netease.android.cloudgame.share;

public class SendTimeoutTask implements Runnable {
    public final MPayPaymentExecutor.FailureCallback callback;

    public SendTimeoutTask(MessageShareApi.MessageAccessor accessor,
                           MPayPaymentExecutor.FailureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MessageShareUtils.logInfo("send fail due to timeout");
        ((MPayPaymentExecutor.FailureNotifier) callback).notifyFailure();
    }
}
