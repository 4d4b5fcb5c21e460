/*
 * Drives a video list request in two stages. VideoListCallback receives an open id, builds a
 * request for the context's target and passes the SDK reply to a new VideoUrlListCallback. That
 * callback converts the returned videos to ProfileVideoInfo or, on an invalid token, fetches an
 * open id again through RetryVideoListCallback. Each path reports an event with the time elapsed
 * since startTime before it calls the optional result callback. Every public entry of
 * VideoListCallback first offers the call to PatchProxy with the shared changeQuickRedirect field.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import android.content.Context
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi
import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils
import jaldalix.optional.profile.ProfileEventReporter
import jaldalix.optional.profile.ProfileFetcher
import jaldalix.optional.profile.ProfileModelConverter
import jaldalix.optional.profile.ProfileReporter
import jaldalix.optional.profile.ProfileRequestBuilder

/**
 * Handles the video list response for a set of video ids. It retries through an open id refresh on an
 * invalid token and otherwise reports and returns.
 */
internal class VideoUrlListCallback : ProfileCallback<List<OpenVideoInfo>> {
    private val retryCount: Int
    private val service: ProfileService
    private val hostOpenId: String
    private val targetOpenId: String
    private val startTime: Long
    /**
     * requestModel supplies the host flag used to map error codes in onFail, while the stored
     * isHost is what the events report.
     */
    private val requestModel: RequestModel
    private val isHost: Boolean?
    private val videoIds: List<String>
    private val callback: ProfileResultCallback<List<ProfileVideoInfo>>?
    private val context: ProfileContext

    constructor(
            retryCount: Int,
            service: ProfileService,
            hostOpenId: String,
            targetOpenId: String,
            startTime: Long,
            requestModel: RequestModel,
            isHost: Boolean?,
            videoIds: List<String>,
            callback: ProfileResultCallback<List<ProfileVideoInfo>>?,
            context: ProfileContext,
    ) {
        this.retryCount = retryCount
        this.service = service
        this.hostOpenId = hostOpenId
        this.targetOpenId = targetOpenId
        this.startTime = startTime
        this.requestModel = requestModel
        this.isHost = isHost
        this.videoIds = videoIds
        this.callback = callback
        this.context = context
    }

    override fun onSuccess(list: List<OpenVideoInfo>?) {
        handleVideoList(list)
    }

    override fun onFail(errCode: Int, errMsg: String) {
        ALogger.i("ProfileService", "getVideoUrlList errCode: $errCode, errMsg:$errMsg, retryCount:$retryCount")
        if (service.isAccessTokenInvalid(errCode, retryCount)) {
            ALogger.i("ProfileService", "getVideoUrlList retry")
            // The ticket is cleared only when the list belongs to the host's own profile; a
            // different target leaves it in place.
            if (hostOpenId == targetOpenId) {
                service.clearAccessTicket(hostOpenId)
            }
            // Refresh the open id first, then request the video list again
            ProfileFetcher.fetchOpenId(RetryVideoListCallback(service, context, videoIds, callback, retryCount, startTime, targetOpenId, isHost))
        } else {
            val duration = System.currentTimeMillis() - startTime
            // The message keeps the raw code, so 5 and "timeout" give "5 timeout", while the
            // reported and returned code comes from getErrCode.
            val errorMsg = "$errCode $errMsg"
            val errorCode: Int = service.getErrCode(errCode, requestModel.isHost)
            ProfileEventReporter.report(false, errorCode, errorMsg, duration, targetOpenId, isHost, videoIds.size)
            callback?.onFail(errorCode, errorMsg)
        }
    }

    /**
     * A null list is treated as empty, so the callback gets an empty list and the event reports 0
     * videos returned.
     */
    fun handleVideoList(list: List<OpenVideoInfo>?) {
        ALogger.i("ProfileService", "getVideoUrlList size:" + list?.size)
        val duration = System.currentTimeMillis() - startTime
        val videoLists = ArrayList<ProfileVideoInfo>()
        if (list != null) {
            for (videoInfo in list) {
                videoLists.add(ProfileModelConverter.convert(videoInfo))
            }
        }
        // Reports the requested and the returned counts. For example, 5 video ids with 3 videos back
        // report 5 and 3.
        ProfileEventReporter.report(true, 0, "", duration, targetOpenId, isHost, videoIds.size, videoLists.size)
        callback?.onSuccess(videoLists)
    }
}

/**
 * Receives the open id fetched before a video list request and starts that request; retryCount,
 * videoIds and context are handed on to the VideoUrlListCallback that handles the reply.
 */
class VideoListCallback(startTime: Long, targetOpenId: String?, isHost: Boolean?, private val callback: ProfileResultCallback<List<ProfileVideoInfo>>?, private val context: ProfileContext, private val service: ProfileService, private val videoIds: List<String>, private val retryCount: Int) : ProfileResultCallback<String> {
    private val startTime: Long
    private val targetOpenId: String?
    private val isHost: Boolean?

    companion object {
        // Starts as null and is passed to each PatchProxy.proxy call below.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        this.startTime = startTime
        this.targetOpenId = targetOpenId
        this.isHost = isHost
    }

    override fun onSuccess(result: String) {
        // When PatchProxy.proxy returns a non-null result, the method returns without running its
        // own body; the same check opens each method of this class.
        if (PatchProxy.proxy(arrayOf(result), this, changeQuickRedirect, false, "71ec6e3b2260e1e13a65f2e25a3d7261") != null) {
            return
        }
        loadVideoList(result)
    }

    override fun onFail(errorCode: Int, errorMsg: String) {
        if (PatchProxy.proxy(arrayOf(errorCode, errorMsg), this, changeQuickRedirect, false, "d989d99c4549f5791b983daa504949af") != null) {
            return
        }
        // This path reports through ProfileReporter rather than ProfileEventReporter, and it sends
        // no video count.
        val requestTime = System.currentTimeMillis() - startTime
        ProfileReporter.instance.reportVideoListResult(false, errorCode, errorMsg, requestTime, targetOpenId, isHost)
        if (callback != null) {
            callback.onFail(errorCode, errorMsg)
        }
    }

    fun loadVideoList(openId: String) {
        if (PatchProxy.proxy(arrayOf(openId), this, changeQuickRedirect, false, "aae41b388815d12a799bbc40cb68373b") != null) {
            return
        }
        ALogger.i("ProfileService", "getAuthInfo openId: $openId")
        // isHost is nullable. A null flag counts as false and leaves a blank target
        // unchanged.
        var targetOpenId = context.targetOpenId
        // Without a target, the caller's own openId is used
        if (isHost == true && targetOpenId.isNullOrBlank()) {
            targetOpenId = openId
        }
        // openId is the requesting user. The resolved target goes into the request and into the
        // new callback as targetOpenId, with openId as hostOpenId, so the reply's retry logic
        // compares the two.
        var requestModel: RequestModel = ProfileRequestBuilder.build(openId, targetOpenId, context.extras)
        val api: DouYinProfileApi? = service.profileApi
        if (api != null) {
            // The app context is wrapped by ZeusTransformUtils with a fixed string before it
            // reaches the SDK.
            api.getVideoUrlList(ZeusTransformUtils.wrapperContext(service.appContext, "jaldalix.plugin.profile") as Context?, requestModel, videoIds, VideoUrlListCallback(retryCount, service, openId, targetOpenId, startTime, requestModel, isHost, videoIds, callback, context))
        }
    }
}
