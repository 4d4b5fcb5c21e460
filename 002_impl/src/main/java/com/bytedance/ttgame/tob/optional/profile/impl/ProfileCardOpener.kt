/*
 * Takes the result of an openId lookup and opens a profile card through DouYinOpenApi, either the
 * caller's own card or another user's. The target comes from the constructor, except that with
 * isHost true and no target, the caller's openId becomes the target. The launch method depends
 * only on whether the target equals the caller's openId. Lookup failures go to
 * reportUserProfileResult with isHost and the elapsed time, then to the optional callback. This
 * class never gives the callback a success.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import android.os.Bundle
import com.bytedance.sdk.open.aweme.commonability.CommonAbility
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import jaldalix.optional.profile.ProfileReporter
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class ProfileCardOpener(startTime: Long, targetOpenId: String?, isHost: Boolean?, private val callback: ProfileResultCallback<Boolean>?, private val openApi: DouYinOpenApi) : ProfileResultCallback<String> {
    private val startTime: Long
    private val targetOpenId: String?
    private val isHost: Boolean?

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        this.startTime = startTime
        this.targetOpenId = targetOpenId
        this.isHost = isHost
    }

    override fun onSuccess(result: String) {
        if (PatchProxy.proxy(arrayOf(result), this, changeQuickRedirect, false, "355d530142895b385c51ffb989ad9c20") != null) {
            return
        }
        openUserProfileCard(result)
    }

    override fun onFail(errorCode: Int, errorMsg: String) {
        if (PatchProxy.proxy(arrayOf(errorCode, errorMsg), this, changeQuickRedirect, false, "a230b0414abf8d382a877f162b3305a9") != null) {
            return
        }
        // Elapsed time runs from the constructor's startTime, so it includes the whole openId
        // lookup.
        val requestTime = System.currentTimeMillis() - startTime
        ProfileReporter.instance.reportUserProfileResult(false, errorCode, errorMsg, requestTime, targetOpenId, isHost)
        if (callback != null) {
            callback.onFail(errorCode, errorMsg)
        }
    }

    fun openUserProfileCard(openId: String) {
        if (PatchProxy.proxy(arrayOf(openId), this, changeQuickRedirect, false, "db0adecb3a1cd2bb59ad54d688c708da") != null) {
            return
        }
        var openTargetId: String? = targetOpenId
        // With isHost true, a blank target falls back to the caller's own openId. That
        // also makes the launch method below the personal one.
        if (isHost == true && openTargetId.isNullOrBlank()) {
            openTargetId = openId
        }
        val request = CommonAbility.Request()
        request.commonType = 1
        request.mState = "state-" + UUID.randomUUID().toString()
        request.callerLocalEntry = "com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity"

        val data = JSONObject()
        try {
            // org.json removes a key whose value is put as null, so a null target leaves
            // target_open_id out of the data.
            data.put("target_open_id", openTargetId)
            // A blank caller openId leaves from_open_id out of the data.
            if (!openId.isBlank()) {
                data.put("from_open_id", openId)
            }
        } catch (e: JSONException) {
            ALogger.i("ProfileService", "jumpUserProfile", e)
        }
        request.data = data.toString()
        request.extras = Bundle()
        request.extras.putString("opensdk_type", "card")
        // For example, target "u1" with openId "u1" gives personal_profile_card. Target "u2", or a
        // null target with isHost false, gives others_profile_card_viewmore.
        if (openTargetId == openId) {
            request.extras.putString("launch_method", "personal_profile_card")
        } else {
            request.extras.putString("launch_method", "others_profile_card_viewmore")
        }
        openApi.openCommon(request)
    }
}
