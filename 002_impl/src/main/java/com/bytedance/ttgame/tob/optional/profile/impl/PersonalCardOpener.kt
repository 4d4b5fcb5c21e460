/*
 * Takes the result of an openId lookup and turns it into a request that opens the personal profile
 * card through DouYinOpenApi. On success, the returned openId is checked against the
 * ProfileContext target. A blank target accepts any openId; a different one ends the flow with
 * code -3003. Failures, from the lookup or from the check, are sent to ProfileReporter with the
 * time elapsed since startTime and then passed to the optional Boolean callback. Nothing in this
 * class ever calls the callback's onSuccess.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import android.os.Bundle
import com.bytedance.sdk.open.aweme.commonability.CommonAbility
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import jaldalix.optional.profile.ProfileErrorMessages
import jaldalix.optional.profile.ProfileReporter
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * startTime must share the System.currentTimeMillis base, because it is only used to compute
 * durations for reports. The constructor's targetOpenId is used only in reports; the ownership
 * check reads context.targetOpenId instead.
 */
class PersonalCardOpener(startTime: Long, targetOpenId: String?, private val callback: ProfileResultCallback<Boolean>?, private val context: ProfileContext, private val openApi: DouYinOpenApi) : ProfileResultCallback<String> {
    private val startTime: Long
    private val targetOpenId: String?

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        this.startTime = startTime
        this.targetOpenId = targetOpenId
    }

    override fun onSuccess(result: String) {
        // When PatchProxy.proxy returns non-null, the method returns without running its own body.
        // Every method in these classes opens with this same guard.
        if (PatchProxy.proxy(arrayOf(result), this, changeQuickRedirect, false, "a5f311034f21d209ffa45e1078e39d3b") != null) {
            return
        }
        openPersonalProfileCard(result)
    }

    override fun onFail(errorCode: Int, errorMsg: String) {
        if (PatchProxy.proxy(arrayOf(errorCode, errorMsg), this, changeQuickRedirect, false, "6a6966311b19837a0a7dc2e3ad1927e8") != null) {
            return
        }
        // Elapsed time runs from the startTime given at construction, so it covers the whole
        // lookup. For example, a startTime of 1000 and a current time of 1450 give 450 ms.
        val requestTime = System.currentTimeMillis() - startTime
        ProfileReporter.instance.reportError(false, errorCode, errorMsg, requestTime, targetOpenId)
        if (callback != null) {
            callback.onFail(errorCode, errorMsg)
        }
    }

    fun openPersonalProfileCard(openId: String) {
        if (PatchProxy.proxy(arrayOf(openId), this, changeQuickRedirect, false, "b1d51a6449ff16cf08b855d1919a9ee9") != null) {
            return
        }
        ALogger.i("ProfileService", "getAuthInfo openId: $openId")
        val targetOpenId = context.targetOpenId
        val fromOpenId: String?
        if (targetOpenId.isNullOrBlank()) {
            fromOpenId = openId
        } else {
            // Only the signed-in user's own card may be opened
            if (openId != targetOpenId) {
                // For example, openId "a" against target "b" reports -3003 with the message looked
                // up for that code, then returns before any request is built.
                val requestTime = System.currentTimeMillis() - startTime
                val errorMessage = ProfileErrorMessages.instance.getMessage(-3003)
                ALogger.i("ProfileService", errorMessage)
                // The report uses the constructor's targetOpenId, not the context value compared
                // above.
                ProfileReporter.instance.reportError(false, -3003, errorMessage, requestTime, this.targetOpenId)
                if (callback != null) {
                    callback.onFail(-3003, errorMessage)
                }
                return
            }
            // At this point targetOpenId equals openId, so from_open_id is the same value
            // whichever one is used.
            fromOpenId = targetOpenId
        }
        val request = CommonAbility.Request()
        request.commonType = 3
        // Each request gets a fresh random state prefixed with "state-".
        request.mState = "state-" + UUID.randomUUID().toString()
        request.callerLocalEntry = "com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity"

        val data = JSONObject()
        try {
            data.put("from_open_id", fromOpenId)
        } catch (e: JSONException) {
            ALogger.i("ProfileService", "jumpVideoManager", e)
        }
        request.data = data.toString()
        request.extras = Bundle()
        request.extras.putString("opensdk_type", "card")
        request.extras.putString("launch_method", "personal_profile_card")

        // Nothing reports the outcome of openCommon back through callback.
        openApi.openCommon(request)
    }
}
