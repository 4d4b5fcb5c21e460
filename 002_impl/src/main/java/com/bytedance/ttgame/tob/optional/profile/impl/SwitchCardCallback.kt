/*
 * Handles the result of a card show-mode switch and chooses whether to finish or retry. On
 * failure, it asks ProfileService whether the error code and retryCount call for a token retry. If
 * so, it clears the access ticket for openId and fetches a new openId through ProfileFetcher.
 * SwitchCardRetryCallback then calls back into ProfileService with retryCount one higher.
 * Otherwise, and on success, it reports to ProfileReporter with showMode and elapsed time, then
 * calls the optional callback. Whether retries stop depends on isAccessTokenInvalid, which
 * receives retryCount.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import jaldalix.optional.profile.ProfileFetcher
import jaldalix.optional.profile.ProfileReporter

/**
 * Every constructor value is kept so the request can be finished or retried later. retryCount goes
 * to the retry check, and on a retry it is passed on so the next attempt uses it plus one.
 */
class SwitchCardCallback(retryCount: Int, service: ProfileService, openId: String?, startTime: Long, targetOpenId: String?, showMode: String?, callback: ProfileResultCallback<Boolean>?, context: ProfileContext?) : ProfileCallback<Boolean?> {
    private val retryCount: Int
    private val service: ProfileService
    private val openId: String?
    private val startTime: Long
    private val targetOpenId: String?
    private val showMode: String?
    private val callback: ProfileResultCallback<Boolean>?
    private val context: ProfileContext?

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        this.retryCount = retryCount
        this.service = service
        this.openId = openId
        this.startTime = startTime
        this.targetOpenId = targetOpenId
        this.showMode = showMode
        this.callback = callback
        this.context = context
    }

    override fun onSuccess(result: Boolean?) {
        if (PatchProxy.proxy(arrayOf(result), this, changeQuickRedirect, false, "438a54e9f0f7cabd3cb3b0eb4b7d326e") != null) {
            return
        }
        onSwitchSuccess(result)
    }

    override fun onFail(errorCode: Int, errorMsg: String?) {
        if (PatchProxy.proxy(arrayOf(errorCode, errorMsg), this, changeQuickRedirect, false, "20f2ce53a05be5a0bed23c1ccf6fb17d") != null) {
            return
        }
        ALogger.i("ProfileService", "switchCardShowMode errCode: $errorCode, errMsg:$errorMsg, retryCount:$retryCount")
        if (service.isAccessTokenInvalid(errorCode, retryCount)) {
            // Drop the stale ticket and retry once a fresh openId is available
            ALogger.i("ProfileService", "switchCardShowMode retry")
            service.clearAccessTicket(openId)
            // The retry callback receives the original startTime, so the final report covers every
            // attempt, not just the last one.
            ProfileFetcher.instance.fetchOpenId(SwitchCardRetryCallback(service, context, showMode, callback, retryCount, startTime, targetOpenId))
        } else {
            val requestTime = System.currentTimeMillis() - startTime
            // The raw code is mapped through getErrCode for the report and the callback, while msg
            // keeps the raw code. For example, raw code 5 with "bad" gives msg "5 bad" beside the
            // mapped code.
            val errCode: Int = service.getErrCode(errorCode, true)
            val msg = "$errorCode $errorMsg"
            ProfileReporter.instance.reportResult(false, errCode, msg, requestTime, targetOpenId, showMode)
            if (callback != null) {
                callback.onFail(errCode, msg)
            }
        }
    }

    /**
     * result is only logged. Success is reported with code 0 and an empty message, and the
     * callback gets true even when result is false or null.
     */
    fun onSwitchSuccess(result: Boolean?) {
        if (PatchProxy.proxy(arrayOf(result), this, changeQuickRedirect, false, "610d2b7c0f138c068593a42a57ab816c") != null) {
            return
        }
        ALogger.i("ProfileService", "switchCardShowMode onSuccess: $result")
        val requestTime = System.currentTimeMillis() - startTime
        ProfileReporter.instance.reportResult(true, 0, "", requestTime, targetOpenId, showMode)
        if (callback != null) {
            callback.onSuccess(true)
        }
    }
}
