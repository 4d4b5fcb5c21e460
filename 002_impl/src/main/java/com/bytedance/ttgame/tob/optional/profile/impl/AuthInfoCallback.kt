/*
 * Receives the current openId as a ProfileResultCallback<String> and turns it into a card
 * show-mode switch request. onSuccess checks the openId against profileContext.targetOpenId,
 * builds a request model and hands it to service.profileApi.switchCardShowMode with a
 * SwitchCardCallback that carries the retry count, timing and trace data forward. onFail and an
 * openId mismatch both report through reportErrorWithSource with showMode, then fail the caller's
 * callback.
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
internal class AuthInfoCallback(
    private val startTime: Long,
    private val traceKey: String,
    private val showMode: String,
    callback: ProfileResultCallback<Boolean>?,
    private val profileContext: ProfileContext,
    private val service: ProfileService,
    private val retryCount: Int
) : ProfileResultCallback<String> {
    /**
     * The caller's callback, wrapped for the plugin and cast back; every notification goes through
     * ?. on it, so a null value only skips notifying while reporting still happens.
     */
    @Suppress("UNCHECKED_CAST")
    private val resultCallback = ZeusTransformUtils.wrapperContextForParams(
        callback,
        ProfileResultCallback::class.java,
        "jaldalix.plugin.profile"
    ) as ProfileResultCallback<Boolean>?

    override fun onSuccess(openId: String) {
        requestAuthInfo(openId)
    }

    override fun onFail(errCode: Int, errMsg: String) {
        val costTime = System.currentTimeMillis() - startTime
        ProfileReporter.instance.reportErrorWithSource(false, errCode, errMsg, costTime, traceKey, showMode)
        resultCallback?.onFail(errCode, errMsg)
    }

    fun requestAuthInfo(openId: String) {
        var targetOpenId = openId
        ALogger.i("ProfileService", "getAuthInfo openId: $openId")
        // A null or blank target accepts any openId; a set target must equal openId exactly, so on
        // every path that reaches the request, targetOpenId equals openId.
        if (profileContext.targetOpenId.isNullOrBlank()) {
            // 为空默认使用当前 openId
            targetOpenId = openId
        } else {
            // openId 不匹配
            if (openId != profileContext.targetOpenId) {
                val entryCostTime = System.currentTimeMillis() - startTime
                // Fixed code -3003; the elapsed time since startTime is reported and the caller
                // fails before any request model is built.
                val errorCode = -3003
                val errorMsg = ProfileErrorMessages.instance.getProfileErrorMessage(errorCode)
                ALogger.i("ProfileService", errorMsg)
                ProfileReporter.instance.reportErrorWithSource(false, errorCode, errorMsg, entryCostTime, traceKey, showMode)
                resultCallback?.onFail(errorCode, errorMsg)
                return
            }
        }

        val requestModel = ProfileSdkUtils.buildRequestModel(openId, targetOpenId, profileContext.extras)
        val callback = SwitchCardCallback(
            retryCount,
            service,
            openId,
            startTime,
            traceKey,
            showMode,
            resultCallback,
            profileContext
        )
        // If profileApi is null, nothing is sent and neither callback is invoked from here.
        service.profileApi?.switchCardShowMode(
            ZeusTransformUtils.wrapperContext(service.appContext, "jaldalix.plugin.profile") as Context,
            requestModel,
            showMode,
            callback
        )
    }
}
