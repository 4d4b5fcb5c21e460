package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo
import jaldalix.optional.profile.ProfileEventReporter
import jaldalix.optional.profile.ProfileFetcher
import jaldalix.optional.profile.ProfileModelConverter

/**
 * Handles the video list response for a set of urls. It retries through an open id refresh on an
 * invalid token and otherwise reports and returns.
 */
internal class VideoListCallback : ProfileCallback<List<OpenVideoInfo>> {
    private val retryCount: Int
    private val service: ProfileService
    private val hostOpenId: String
    private val openId: String
    private val startTime: Long
    private val requestModel: RequestModel
    private val isHost: Boolean?
    private val urls: List<String>
    private val callback: ProfileResultCallback<List<ProfileVideoInfo>>?
    private val context: ProfileContext

    constructor(
            retryCount: Int,
            service: ProfileService,
            hostOpenId: String,
            openId: String,
            startTime: Long,
            requestModel: RequestModel,
            isHost: Boolean?,
            urls: List<String>,
            callback: ProfileResultCallback<List<ProfileVideoInfo>>?,
            context: ProfileContext,
    ) {
        this.retryCount = retryCount
        this.service = service
        this.hostOpenId = hostOpenId
        this.openId = openId
        this.startTime = startTime
        this.requestModel = requestModel
        this.isHost = isHost
        this.urls = urls
        this.callback = callback
        this.context = context
    }

    override fun onSuccess(list: List<OpenVideoInfo>?) {
        handleVideoList(list)
    }

    override fun onFail(errCode: Int, errMsg: String) {
        ALogger.i("ProfileService", "getVideoUrlList errCode: $errCode, errMsg:$errMsg, retryCount:$retryCount")
        // Retry is allowed or refused by the service from errCode and retryCount.
        if (service.isAccessTokenInvalid(errCode, retryCount)) {
            ALogger.i("ProfileService", "getVideoUrlList retry")
            // Only the host's own cached ticket is cleared.
            if (hostOpenId == openId) {
                service.clearAccessTicket(hostOpenId)
            }
            // Refresh the open id first, then request the video list again
            val retryCallback = RetryVideoListCallback(service, context, urls, callback, retryCount, startTime, openId, isHost)
            ProfileFetcher.fetchOpenId(retryCallback)
        } else {
            val duration = System.currentTimeMillis() - startTime
            val errorMsg = "$errCode $errMsg"
            // Mapping uses requestModel.isHost, while the report uses the nullable isHost field.
            val errorCode: Int = service.getErrCode(errCode, requestModel.isHost)
            ProfileEventReporter.report(false, errorCode, errorMsg, duration, openId, isHost, urls.size)
            callback?.onFail(errorCode, errorMsg)
        }
    }

    fun handleVideoList(list: List<OpenVideoInfo>?) {
        // A null list counts as success with no videos.
        ALogger.i("ProfileService", "getVideoUrlList size:" + list?.size)
        val duration = System.currentTimeMillis() - startTime
        val videoLists = ArrayList<ProfileVideoInfo>()
        if (list != null) {
            for (videoInfo in list) {
                videoLists.add(ProfileModelConverter.convert(videoInfo))
            }
        }
        // Reports the requested and the returned counts. For example, 5 urls with 3 videos back
        // report 5 and 3.
        ProfileEventReporter.report(true, 0, "", duration, openId, isHost, urls.size, videoLists.size)
        callback?.onSuccess(videoLists)
    }
}
