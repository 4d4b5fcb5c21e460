/*
 * Receives the current openId and starts a cover video update for videoId. requestCoverVideoUpdate
 * applies the same targetOpenId check as the show-mode flow, builds the request model and calls
 * service.profileApi.updateCoverVideo with a CoverVideoResultCallback, which gets retryCount and
 * videoId so it can retry after an expired ticket. Failures are reported with reportError, which
 * takes no showMode.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.volcengine.zeus.transform.ZeusTransformUtils
import jaldalix.optional.profile.ProfileErrorMessages
import jaldalix.optional.profile.ProfileReporter
import jaldalix.optional.profile.ProfileSdkUtils

/**
 * 授权信息回调
 */
internal class CoverVideoCallback(
    private val startTime: Long,
    private val traceKey: String,
    callback: ProfileResultCallback<Boolean>?,
    private val profileContext: ProfileContext,
    private val service: ProfileService,
    private val videoId: String,
    private val retryCount: Int
) : ProfileResultCallback<String> {
    /**
     * Wrapped caller callback; notifications use ?., so null only skips them.
     */
    @Suppress("UNCHECKED_CAST")
    private val resultCallback = ZeusTransformUtils.wrapperContextForParams(
        callback,
        ProfileResultCallback::class.java,
        "jaldalix.plugin.profile"
    ) as ProfileResultCallback<Boolean>?

    override fun onSuccess(openId: String) {
        requestCoverVideoUpdate(openId)
    }

    /**
     * Getting the openId failed: the raw code and message go to the reporter and the caller
     * unchanged.
     */
    override fun onFail(errCode: Int, errMsg: String) {
        val costTime = System.currentTimeMillis() - startTime
        ProfileReporter.instance.reportError(false, errCode, errMsg, costTime, traceKey)
        resultCallback?.onFail(errCode, errMsg)
    }

    fun requestCoverVideoUpdate(openId: String) {
        var targetOpenId = openId

        ALogger.i("ProfileService", "getAuthInfo openId: $openId")

        // A null or blank target accepts any openId; a set target must match, e.g. target "b" with
        // openId "a" fails, so a request is only built when both are equal.
        if (profileContext.targetOpenId.isNullOrBlank()) {
            // 为空默认使用当前 openId
            targetOpenId = openId
        } else {
            // openId 不匹配
            if (openId != profileContext.targetOpenId) {
                // A mismatch fails with -3003 and its looked-up message before any request is
                // made.
                val entryCostTime = System.currentTimeMillis() - startTime
                val errorCode = -3003
                val errorMsg = ProfileErrorMessages.instance.getProfileErrorMessage(errorCode)
                ALogger.i("ProfileService", errorMsg)
                ProfileReporter.instance.reportError(false, errorCode, errorMsg, entryCostTime, traceKey)
                resultCallback?.onFail(errorCode, errorMsg)
                return
            }
        }

        val requestModel = ProfileSdkUtils.buildRequestModel(openId, targetOpenId, profileContext.extras)
        val callback = CoverVideoResultCallback(
            retryCount,
            service,
            openId,
            startTime,
            traceKey,
            resultCallback,
            profileContext,
            videoId
        )
        // Skipped with no callback when profileApi is null.
        service.profileApi?.updateCoverVideo(
            ZeusTransformUtils.wrapperContext(service.appContext, "jaldalix.plugin.profile") as Context,
            requestModel,
            videoId,
            callback
        )
    }
}
