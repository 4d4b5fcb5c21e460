/*
 * Receives the reply to a card request made for hostOpenId about targetOpenId. A success is
 * converted into a ProfileModel, reported with its duration and passed to the optional callback. A
 * failure that service.isAccessTokenInvalid accepts for the current retryCount first clears the
 * host's access ticket when the card is the host's own. It then fetches an open id and hands over
 * to RetryCardCallback, which asks the service for the card again. Any other failure is reported
 * and forwarded once, with a mapped code.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel
import jaldalix.optional.profile.ProfileEventReporter
import jaldalix.optional.profile.ProfileFetcher
import jaldalix.optional.profile.ProfileModelConverter

internal class CardCallback : ProfileCallback<OpenProfileModel> {
    private val startTime: Long
    private val hostOpenId: String
    private val targetOpenId: String
    private val retryCount: Int
    private val service: ProfileService
    private val extras: HashMap<String, Any>
    private val callback: ProfileResultCallback<ProfileModel>?

    constructor(
            startTime: Long,
            hostOpenId: String,
            targetOpenId: String,
            callback: ProfileResultCallback<ProfileModel>?,
            retryCount: Int,
            service: ProfileService,
            extras: HashMap<String, Any>,
    ) {
        this.startTime = startTime
        this.hostOpenId = hostOpenId
        this.targetOpenId = targetOpenId
        this.callback = callback
        this.retryCount = retryCount
        this.service = service
        this.extras = extras
    }

    override fun onSuccess(profileModel: OpenProfileModel) {
        handleProfileModel(profileModel)
    }

    fun handleProfileModel(model: OpenProfileModel) {
        ALogger.i("ProfileService", "fetchDouYinCard onSuccess")
        // startTime is passed to RetryCardCallback unchanged, so a retried request does not
        // restart the clock.
        val duration = System.currentTimeMillis() - startTime
        val isHost = hostOpenId == targetOpenId
        val profileModel = ProfileModelConverter.convert(model)
        // The event records the showType of the converted base info, or null when baseInfo is
        // null, together with the number of converted videos.
        ProfileEventReporter.report(true, 0, "", duration, targetOpenId, isHost, profileModel.baseInfo?.showType, profileModel.videoLists.size)
        callback?.onSuccess(profileModel)
    }

    override fun onFail(errCode: Int, errMsg: String) {
        ALogger.i("ProfileService", "fetchDouYinCard errCode:$errCode, errMsg:$errMsg, retryCount:$retryCount")
        if (service.isAccessTokenInvalid(errCode, retryCount)) {
            ALogger.i("ProfileService", "fetchDouYinCard retry")
            if (hostOpenId == targetOpenId) {
                service.clearAccessTicket(hostOpenId)
            }
            // Refresh the open id first, then request the card again
            ProfileFetcher.fetchOpenId(RetryCardCallback(service, hostOpenId, targetOpenId, extras, startTime, callback, retryCount))
        } else {
            val duration = System.currentTimeMillis() - startTime
            val isHost = targetOpenId == hostOpenId
            // The reported and returned code comes from service.getErrCode, while the message
            // keeps the raw code; for example, errCode 5 with errMsg "timeout" gives the message
            // "5 timeout".
            val errorCode: Int = service.getErrCode(errCode, isHost)
            val errorMsg = "$errCode $errMsg"
            ProfileEventReporter.report(false, errorCode, errorMsg, duration, targetOpenId, isHost)
            callback?.onFail(errorCode, errorMsg)
        }
    }
}
