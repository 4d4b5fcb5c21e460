/*
 * Declares the holders the profile service passes around and the extension functions that turn
 * them into open SDK calls. Three go through DouYinProfileApi with a request model built from the
 * ids. One opens a card in the Douyin app through DouYinOpenApi, and its answer returns through
 * DouYinEntryActivity.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import android.content.Context
import android.os.Bundle
import com.bytedance.sdk.open.aweme.commonability.CommonAbility
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi
import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity
import jaldalix.optional.profile.ProfileSdkUtils
import org.json.JSONObject

// The requests of ProfileService's direct shape, each sent as the open SDK's request that does the same.

/** The signed-in user's authorization with the open SDK's client key. */
class AuthInfo(val accessToken: String?, val clientKey: String?, val openId: String?)

/**
 * Another name for AuthInfo, not a separate type.
 */
typealias TokenInfo = AuthInfo

/**
 * openId defaults to an empty string; videoIds goes to the SDK as is, null included.
 */
class VideoListRequest {
    var openId: String = ""
    var targetOpenid: String? = null
    var videoIds: List<String>? = null
}

/** The videos of a VideoListRequest; an item's play_url is relative to video_base_url. */
class VideoListResponse(val status: Int, val datas: List<Item>?, val msg: String?, val video_base_url: String) {
    class Item(var play_url: String, val cover_url: String?, val id: String, val cTime: Long)

    companion object {
        const val NET_SUCCESS = 0
    }
}

class CardShowModePicker {
    var accessToken: String? = null
    var clientKey: String? = null
    var openId: String? = null
    var targetOpenId: String? = null
    var cardShowMode: String = ""
}

class CoverVideo {
    var videoId: String? = null
    var clientKey: String? = null
    var openId: String? = null
}

class UserProfile {
    class Request {
        var openId: String? = null
        var targetOpenId: String? = null
    }
}

/**
 * Wraps the caller's callback: a success becomes a VideoListResponse with status NET_SUCCESS, a
 * null msg and an empty base url, so each play_url is used as given.
 */
internal fun DouYinProfileApi.getVideoList(context: Context, request: VideoListRequest, callback: ProfileCallback<Any>) =
    getVideoUrlList(context, ProfileSdkUtils.buildRequestModel(request.openId, request.targetOpenid, null), request.videoIds,
        object : ProfileCallback<List<OpenVideoInfo>> {
            // Each video keeps its first play url ("" when there is none), its first cover url or
            // null, and cTime 0; a null list gives null datas. Example: play urls [a, b] give
            // play_url a.
            override fun onSuccess(videos: List<OpenVideoInfo>?) = callback.onSuccess(VideoListResponse(VideoListResponse.NET_SUCCESS,
                videos?.map { VideoListResponse.Item(it.playUrlList?.firstOrNull() ?: "", it.coverUrlList?.firstOrNull(), it.videoId, 0) }, null, ""))

            override fun onFail(errCode: Int, errMsg: String?) = callback.onFail(errCode, errMsg)
        })

internal fun DouYinProfileApi.updateCardShowMode(context: Context, picker: CardShowModePicker, callback: ProfileCallback<Any>) =
    switchCardShowMode(context, ProfileSdkUtils.buildRequestModel(picker.openId, picker.targetOpenId, null), picker.cardShowMode, callback)

internal fun DouYinProfileApi.updateCover(context: Context, cover: CoverVideo, callback: ProfileCallback<Any>) =
    updateCoverVideo(context, ProfileSdkUtils.buildRequestModel(cover.openId, cover.openId, null), cover.videoId, callback)

/** The user's own card (openId) or the target's, opened in the Douyin app. */
internal fun DouYinOpenApi.userProfile(request: UserProfile.Request) = openCommon(CommonAbility.Request().apply {
    commonType = 1
    // Names the activity the Douyin app returns to, which completes the callback held by
    // ProfileCallbackHolder.
    callerLocalEntry = DouYinEntryActivity::class.java.name
    // With no targetOpenId the user's own openId is the target, so openId u1 alone sends target u1
    // from u1.
    data = JSONObject().put("target_open_id", request.targetOpenId ?: request.openId).put("from_open_id", request.openId).toString()
    extras = Bundle().apply { putString("opensdk_type", "card") }
})
