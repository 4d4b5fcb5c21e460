/*
 * Continues a card request after CardCallback saw an invalid access token. Once the open id fetch
 * succeeds, it asks ProfileService for the card again with the same host, target, extras, start
 * time and result callback. If the open id fetch fails, it reports the failure and passes the
 * fetch's own code and message to the callback unchanged.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel
import jaldalix.optional.profile.ProfileEventReporter

internal class RetryCardCallback : ProfileResultCallback<String> {
    private val service: ProfileService
    private val startTime: Long
    private val hostOpenId: String
    private val targetOpenId: String
    private val extras: HashMap<String, Any>
    private val callback: ProfileResultCallback<ProfileModel>?
    private val retryCount: Int

    constructor(
            service: ProfileService,
            hostOpenId: String,
            targetOpenId: String,
            extras: HashMap<String, Any>,
            startTime: Long,
            callback: ProfileResultCallback<ProfileModel>?,
            retryCount: Int,
    ) {
        this.service = service
        this.hostOpenId = hostOpenId
        this.targetOpenId = targetOpenId
        this.extras = extras
        this.startTime = startTime
        this.callback = callback
        this.retryCount = retryCount
    }

    override fun onSuccess(openId: String) {
        onOpenId(openId)
    }

    fun onOpenId(openId: String) {
        ALogger.i("ProfileService", "fetchDouYinCard request again")
        // The retry count goes up by one, so a request first made with retryCount 0 runs again
        // with 1.
        service.fetchDouYinCardInner(hostOpenId, targetOpenId, extras, startTime, callback, retryCount + 1)
    }

    override fun onFail(errorCode: Int, errorMsg: String) {
        ALogger.i("ProfileService", "fetchDouYinCard reFail:$errorCode, errMsg:$errorMsg")
        val duration = System.currentTimeMillis() - startTime
        val isHost = targetOpenId == hostOpenId
        ProfileEventReporter.report(false, errorCode, errorMsg, duration, targetOpenId, isHost)
        callback?.onFail(errorCode, errorMsg)
    }
}
