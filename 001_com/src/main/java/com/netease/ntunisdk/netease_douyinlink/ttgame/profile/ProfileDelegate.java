/*
 * Connects the GBCommonSDK ticket service to this SDK's server. setTicketDelegate registers a
 * delegate that forwards client-code and access-code requests to getClientCode and getAccessCode.
 * Each of those runs a server task and passes its result or error back through a CodeRespCallback.
 * Access-code requests take the open id and access token from AuthDelegate and the account type
 * and main account id from ProfileBind, so those values must be set by the time the ticket service
 * asks.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame.profile;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.GetProfileAccessCodeTask;
import com.netease.ntunisdk.netease_douyinlink.task.GetProfileClientCodeTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;

public class ProfileDelegate {
    private static final String LOG_PREFIX = "[ProfileDelegate] ";
    private static final String TAG = "UniSDK NeteaseDouyinLink";

    /**
     * volatile so the double-checked locking in getInst hands other threads a fully built
     * instance.
     */
    private static volatile ProfileDelegate sInst;

    private ProfileDelegate() {

    }

    public static ProfileDelegate getInst() {
        if (sInst == null) {
            synchronized (ProfileDelegate.class) {
                if (sInst == null) {
                    sInst = new ProfileDelegate();
                }
            }
        }

        return sInst;
    }

    /**
     * Registers with the ITicketService obtained from GBCommonSDK. Each callback adapts
     * CodeRespCallback to ITicketCallback, mapping onFailed to onFail with the same code and
     * message.
     */
    public void setTicketDelegate() {
        GBCommonSDK.getService(ITicketService.class).setTicketDelegate(new ITicketDelegate() {
            @Override
            public void getClientCode(final ITicketCallback<String> iTicketCallback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "obtainClientCodeFromServer");
                ProfileDelegate.getInst().getClientCode(new CodeRespCallback() {
                    @Override
                    public void onSuccess(String clientCode) {
                        iTicketCallback.onSuccess(clientCode);
                    }

                    @Override
                    public void onFailed(int errCode, String message) {
                        iTicketCallback.onFail(errCode, message);
                    }
                });
            }

            @Override
            public void getAccessCode(final ITicketCallback<String> iTicketCallback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "obtainAccessCodeFromServer");
                // The open id and access token are read each time the ticket service asks, not
                // when the delegate is registered, so values set after registration are used.
                ProfileDelegate.getInst().getAccessCode(AuthDelegate.getInst().getOpenId(), AuthDelegate.getInst().getAccessToken(), new CodeRespCallback() {
                    @Override
                    public void onSuccess(String accessCode) {
                        iTicketCallback.onSuccess(accessCode);
                    }

                    @Override
                    public void onFailed(int errCode, String message) {
                        iTicketCallback.onFail(errCode, message);
                    }
                });
            }
        });
    }

    /**
     * Sends ProfileBind's account type and main account id along with the open id and token. When
     * no main account id is set, the value sent can be an empty string.
     */
    public void getAccessCode(String openId, String accessToken, final CodeRespCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "getAccessCode: " + openId);
        new GetProfileAccessCodeTask(new ServerApiCallback<String>() {
            @Override
            public void onSuccess(String accessCode) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getAccessCode onSuccess: " + accessCode);
                callback.onSuccess(accessCode);
            }

            @Override
            public void onFailure(int errCode, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getAccessCode onFailure: " + errCode + ", " + message);
                callback.onFailed(errCode, message);
            }
        }).addData(openId, accessToken, ProfileBind.getInst().getAccountType(), ProfileBind.getInst().getMainAccountId())
                .execute();
    }

    /**
     * Takes no arguments; the task's string result reaches the callback unchanged.
     */
    public void getClientCode(final CodeRespCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "getClientCode");
        new GetProfileClientCodeTask(new ServerApiCallback<String>() {
            @Override
            public void onSuccess(String clientCode) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getClientCode onSuccess: " + clientCode);
                callback.onSuccess(clientCode);
            }

            @Override
            public void onFailure(int errCode, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getClientCode onFailure: " + errCode + ", " + message);
                callback.onFailed(errCode, message);
            }
        }).execute();
    }

    /**
     * This one callback carries client codes, access codes and open ids alike.
     */
    public interface CodeRespCallback {
        /**
         * Receives whatever string the calling flow produced. ProfileBind passes an open id here,
         * which can be null when the server returned no entry for the account.
         */
        void onSuccess(String code);

        /**
         * Carries the server task's code and message unchanged, or -5 from ProfileBind when a
         * lookup response was null.
         */
        void onFailed(int errCode, String message);
    }
}
