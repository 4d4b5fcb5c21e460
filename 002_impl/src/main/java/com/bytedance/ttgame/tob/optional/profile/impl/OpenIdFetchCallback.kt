package com.bytedance.ttgame.tob.optional.profile.impl

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel
import jaldalix.optional.profile.ProfileEventReporter

/**
 * Receives the caller's own open id, then starts the card request. A failure here is reported and
 * ends the request, with no retry.
 */
internal class OpenIdFetchCallback(
        private val startTime: Long,
        private val targetOpenId: String,
        private val isHost: Boolean?,
        callback: ProfileResultCallback<ProfileModel>?,
        private val context: ProfileContext,
        private val service: ProfileService,
) : ProfileResultCallback<String> {
    private val callback: ProfileResultCallback<ProfileModel>?

    init {
        this.callback = callback
    }

    override fun onSuccess(openId: String) {
        onOpenId(openId)
    }

    override fun onFail(errCode: Int, errMsg: String) {
        val duration = System.currentTimeMillis() - startTime
        // Reports the target's open id, because no fetched id exists on this path.
        ProfileEventReporter.report(false, errCode, errMsg, duration, targetOpenId, isHost)
        callback?.onFail(errCode, errMsg)
    }

    /**
     * The freshly fetched id is used from here on.
     */
    fun onOpenId(openId: String) {
        ALogger.i("ProfileService", "getAuthInfo openId: $openId")
        // The host falls back to its own open id when no target is given
        val targetId = if (context.isHost && context.targetOpenId.isNullOrBlank()) openId else context.targetOpenId
        service.fetchDouYinCardInner(openId, targetId, context.extras, startTime, callback)
    }
}
