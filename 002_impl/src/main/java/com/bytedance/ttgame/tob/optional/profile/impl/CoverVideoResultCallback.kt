/*
 * Handles the result of updateCoverVideo. A success is reported and always turned into true for
 * the caller. A failure is retried when service.isAccessTokenInvalid accepts the code and current
 * retryCount, by clearing the access ticket for openId and fetching a new one through
 * CoverVideoRetryCallback; otherwise it is reported with a mapped code and passed to the caller.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.volcengine.zeus.transform.ZeusTransformUtils
import jaldalix.optional.profile.ProfileFetcher
import jaldalix.optional.profile.ProfileReporter

/**
 * 上传封面视频回调
 */
internal class CoverVideoResultCallback(
    private val retryCount: Int,
    private val service: ProfileService,
    private val openId: String,
    private val startTime: Long,
    private val traceKey: String,
    callback: ProfileResultCallback<Boolean>?,
    private val profileContext: ProfileContext,
    private val videoId: String
) : ProfileCallback<Boolean> {
    @Suppress("UNCHECKED_CAST")
    private val resultCallback = ZeusTransformUtils.wrapperContextForParams(
        callback,
        ProfileResultCallback::class.java,
        "jaldalix.plugin.profile"
    ) as ProfileResultCallback<Boolean>?

    override fun onSuccess(result: Boolean?) {
        notifySuccess(result)
    }

    override fun onFail(errCode: Int, errMsg: String?) {
        ALogger.i(
            "ProfileService",
            "updateCoverVideo errCode: $errCode, errMsg:$errMsg, retryCount:$retryCount"
        )
        // Whether to retry rests only on this check of errCode and retryCount; the count itself is
        // raised by CoverVideoRetryCallback, not here.
        if (service.isAccessTokenInvalid(errCode, retryCount)) {
            ALogger.i("ProfileService", "updateCoverVideo retry")
            service.clearAccessTicket(openId)
            ProfileFetcher.instance.fetchAccessTicket(CoverVideoRetryCallback(
                service,
                profileContext,
                videoId,
                resultCallback,
                retryCount,
                startTime,
                traceKey
            ))
            // Returning here leaves reporting and notifying the caller to the retry path, so this
            // failure is not reported on its own.
            return
        }
        val costTime = System.currentTimeMillis() - startTime
        // The reported and returned code is mapped by getErrCode, while the message keeps the raw
        // code: errCode 5 with errMsg "x" gives "5 x", and a null errMsg gives "5 null".
        val errorCode = service.getErrCode(errCode, true)
        val errorMsg = errCode.toString() + " " + errMsg
        ProfileReporter.instance.reportError(false, errorCode, errorMsg, costTime, traceKey)
        resultCallback?.onFail(errorCode, errorMsg)
    }

    fun notifySuccess(result: Boolean?) {
        ALogger.i("ProfileService", "updateCoverVideo onSuccess: $result")
        val costTime = System.currentTimeMillis() - startTime
        // Success reuses reportError with true, code 0 and an empty message. The caller always
        // gets true, even when result is false or null.
        ProfileReporter.instance.reportError(true, 0, "", costTime, traceKey)
        resultCallback?.onSuccess(true)
    }
}
