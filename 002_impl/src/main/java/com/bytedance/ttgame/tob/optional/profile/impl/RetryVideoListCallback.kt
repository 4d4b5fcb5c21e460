/*
 * Continues a video list request after VideoUrlListCallback saw an invalid access token. When the
 * open id fetch succeeds, it asks ProfileService for the same videoIds again with retryCount
 * raised by one. When the fetch fails, it reports the failure with the number of requested ids and
 * forwards the code and message unchanged.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo
import jaldalix.optional.profile.ProfileEventReporter

class RetryVideoListCallback(
        private val service: ProfileService,
        private val context: ProfileContext,
        videoIds: List<String>,
        callback: ProfileResultCallback<List<ProfileVideoInfo>>?,
        private val retryCount: Int,
        private val startTime: Long,
        private val targetOpenId: String,
        private val isHost: Boolean?,
) : ProfileResultCallback<String> {
    private val videoIds: List<String>
    private val callback: ProfileResultCallback<List<ProfileVideoInfo>>?

    init {
        this.videoIds = videoIds
        this.callback = callback
    }

    override fun onSuccess(openId: String) {
        onOpenId(openId)
    }

    fun onOpenId(openId: String) {
        ALogger.i("ProfileService", "getVideoUrlList request")
        // The request is rebuilt from the stored context, so a first attempt made with retryCount
        // 0 is repeated with 1.
        service.getVideoUrlListInner(context, videoIds, callback, retryCount + 1)
    }

    override fun onFail(errorCode: Int, errorMsg: String) {
        ALogger.i("ProfileService", "getVideoUrlList reFail:$errorCode, errMsg:$errorMsg")
        val duration = System.currentTimeMillis() - startTime
        ProfileEventReporter.report(false, errorCode, errorMsg, duration, targetOpenId, isHost, videoIds.size)
        callback?.onFail(errorCode, errorMsg)
    }
}
