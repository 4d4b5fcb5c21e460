/*
 * Receives the openId after a fresh access ticket has been fetched and restarts the cover video
 * update through service.updateCoverVideoInner with the same context, videoId and caller callback,
 * and retryCount raised by one. If the ticket fetch fails, the failure is reported with the time
 * since startTime and passed to the caller.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.volcengine.zeus.transform.ZeusTransformUtils
import jaldalix.optional.profile.ProfileReporter

/**
 * 封面视频上传 access_ticket 过期重试
 */
internal class CoverVideoRetryCallback(
    private val service: ProfileService,
    private val profileContext: ProfileContext,
    private val videoId: String,
    callback: ProfileResultCallback<Boolean>?,
    private val retryCount: Int,
    private val startTime: Long,
    private val traceKey: String
) : ProfileResultCallback<String> {
    @Suppress("UNCHECKED_CAST")
    private val resultCallback = ZeusTransformUtils.wrapperContextForParams(
        callback,
        ProfileResultCallback::class.java,
        "jaldalix.plugin.profile"
    ) as ProfileResultCallback<Boolean>?

    override fun onSuccess(openId: String) {
        retryCoverVideoUpdate(openId)
    }

    fun retryCoverVideoUpdate(openId: String) {
        ALogger.i("ProfileService", "updateCoverVideo request")
        // The raised count is passed on so a later failure can be judged against it.
        service.updateCoverVideoInner(
            profileContext,
            videoId,
            resultCallback,
            retryCount + 1
        )
    }

    /**
     * Codes here come from the ticket fetch and are reported unmapped, unlike the getErrCode
     * mapping in CoverVideoResultCallback.
     */
    override fun onFail(errorCode: Int, errorMsg: String) {
        ALogger.i("ProfileService", "updateCoverVideo reFail:$errorCode, errMsg:$errorMsg")
        val costTime = System.currentTimeMillis() - startTime
        ProfileReporter.instance.reportError(false, errorCode, errorMsg, costTime, traceKey)
        resultCallback?.onFail(errorCode, errorMsg)
    }
}
