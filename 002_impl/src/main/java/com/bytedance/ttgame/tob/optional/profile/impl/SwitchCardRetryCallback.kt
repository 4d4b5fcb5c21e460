/*
 * Continues a show-mode switch once a new openId has been fetched for a token retry. A successful
 * fetch calls ProfileService.switchCardShowModeInner again with the saved context, showMode and
 * callback, and with retryCount plus one. The fetched openId only triggers that call and is not
 * passed on. A failed fetch ends the flow: it is reported with its raw code, its message and the
 * time since the original startTime, then passed to the optional callback.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import jaldalix.optional.profile.ProfileReporter

class SwitchCardRetryCallback(service: ProfileService?, context: ProfileContext?, showMode: String?, callback: ProfileResultCallback<Boolean>?, retryCount: Int, startTime: Long, targetOpenId: String?) : ProfileResultCallback<String> {
    private val service: ProfileService?
    private val context: ProfileContext?
    private val showMode: String?
    private val callback: ProfileResultCallback<Boolean>?
    private val retryCount: Int
    private val startTime: Long
    private val targetOpenId: String?

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        this.service = service
        this.context = context
        this.showMode = showMode
        this.callback = callback
        this.retryCount = retryCount
        this.startTime = startTime
        this.targetOpenId = targetOpenId
    }

    override fun onSuccess(result: String) {
        if (PatchProxy.proxy(arrayOf(result), this, changeQuickRedirect, false, "64c54bde63ee408384e7b1d88d2687d7") != null) {
            return
        }
        retrySwitchCardShowMode(result)
    }

    fun retrySwitchCardShowMode(openId: String) {
        if (PatchProxy.proxy(arrayOf(openId), this, changeQuickRedirect, false, "85257b7bceeaa56f85e6956ae13be125") != null) {
            return
        }
        ALogger.i("ProfileService", "switchCardShowMode request")
        // service, context and showMode must be non-null here, or the !! throws
        // NullPointerException. The incremented count lets isAccessTokenInvalid see how many
        // attempts were made; for example, a call made with 0 is retried with 1.
        service!!.switchCardShowModeInner(context!!, showMode!!, callback, retryCount + 1)
    }

    override fun onFail(errorCode: Int, errorMsg: String) {
        if (PatchProxy.proxy(arrayOf(errorCode, errorMsg), this, changeQuickRedirect, false, "c659b9f9a7a477679423ae8fa23524d0") != null) {
            return
        }
        ALogger.i("ProfileService", "switchCardShowMode reFail:$errorCode, errMsg:$errorMsg")
        // Unlike SwitchCardCallback, this class does not pass the fetch error code through
        // getErrCode, so the report and the callback both get it raw.
        val requestTime = System.currentTimeMillis() - startTime
        ProfileReporter.instance.reportResult(false, errorCode, errorMsg, requestTime, targetOpenId, showMode)
        if (callback != null) {
            callback.onFail(errorCode, errorMsg)
        }
    }
}
