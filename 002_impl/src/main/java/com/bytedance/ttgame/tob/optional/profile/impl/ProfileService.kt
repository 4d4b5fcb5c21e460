/*
 * Implements the profile service: it fetches a user's card, lists their videos, switches the
 * card's show mode, updates the cover video, and opens profile or video-manager pages through the
 * open SDK. Each public entry follows the same steps. It logs the call and runs the shared gate in
 * commonErrCode. It then validates the ProfileContext, re-initialises the open SDK with the
 * configured client key, and passes a callback object carrying the start time, target and this
 * service to ProfileFetcher. The client key is read only in onPrepare, so entries need onPrepare
 * to have run first. Stale-token failures re-enter an Inner method with retryCount + 1, which
 * allows at most one retry.
 */
package com.bytedance.ttgame.tob.optional.profile.impl

import android.content.Context

import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi
import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService
import com.bytedance.ttgame.tob.optional.profile.api.IProfileService
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo

import jaldalix.optional.profile.ProfileErrorMessages
import jaldalix.optional.profile.ProfileFetcher
import jaldalix.optional.profile.ProfileModelConverter
import jaldalix.optional.profile.ProfileReporter
import jaldalix.optional.profile.ProfileRequestFactory
import jaldalix.optional.profile.ProfileCallbackHolder

class ProfileService : AbsOptionalService(), IProfileService {
    /**
     * Resolved on first read from the core data service, so ICoreDataService must be registered
     * with ServiceManager before anything touches appContext; later reads reuse the same Context.
     */
    internal val appContext: Context by lazy { ServiceManager.getService(ICoreDataService::class.java).appContext }

    /**
     * Stays null until init runs, and stays null if the config has no DY_KEY entry; commonErrCode
     * then rejects every entry with -3006, and updateOpenSdkClientKey skips initialising the open
     * SDK.
     */
    private var configClientKey: String? = null

    /**
     * Reads the client key from the core config once; nothing else assigns configClientKey, so a
     * config change is not picked up unless onPrepare runs again.
     */
    private fun init() {
        val config = ServiceManager.getService(ICoreDataService::class.java).config
        val clientKeys = config.clientKey
        // Both a missing clientKey object and a missing DY_KEY entry leave configClientKey as it
        // was, which is null on the first call.
        if (clientKeys != null && clientKeys.has(DY_KEY)) {
            configClientKey = clientKeys[DY_KEY].asString
        }
        ALogger.i(TAG, "init clientKey: $configClientKey")
    }

    override fun onPrepare(context: Context) {
        // The base preparation runs before init, so the client key is loaded only after the parent
        // service has prepared.
        super.onPrepare(context)
        ALogger.i(TAG, "onPrepare!")
        init()
    }

    override fun fetchDouYinCard(profileContext: ProfileContext?, callback: ProfileResultCallback<ProfileModel>?) {
        ALogger.i(TAG, "fetchDouYinCard $profileContext")
        val start = System.currentTimeMillis()
        val targetOpenId = profileContext?.targetOpenId
        val isHost = profileContext?.isHost
        // Logging happens before the gate, so every call is recorded, including calls that are
        // rejected below.
        ProfileReporter.instance.logFetch(profileContext?.targetOpenId, isHost)
        // A non-zero code means the SDK is not initialised, the profile switch is off, or no
        // client key is configured; these failures are reported with duration 0 because no request
        // was made.
        val ec = commonErrCode()
        if (ec != 0) {
            val errMsg = ProfileErrorMessages.instance.messageFor(ec)
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportFailure(false, ec, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(ec, errMsg)
            return
        }

        // A null context or a non-host context with a blank targetOpenId is a client error. For
        // example, isHost false with targetOpenId "" yields -3004 with message "targetOpenId
        // null".
        if (profileContext == null || isClientParamError(profileContext)) {
            val errMsg = profileContext.getContextErrMsg() ?: ""
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportFailure(false, -3004, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(-3004, errMsg)
            return
        }
        // Re-initialises the open SDK factory with the configured key before any open-SDK call in
        // this request.
        updateOpenSdkClientKey()
        // The start time travels with the callback, so the reported duration includes fetching the
        // open id; a null targetOpenId is passed on as an empty string.
        ProfileFetcher.fetchOpenId(OpenIdFetchCallback(start, targetOpenId ?: "", isHost, callback, profileContext, this))
    }

    /**
     * The same request with the open id taken through fetch() and its failure mapped here: the
     * direct shape, which the entry above leaves for the request callbacks (OpenIdFetchCallback on).
     */
    private fun fetchDouYinCardDirect(profileContext: ProfileContext, start: Long, targetOpenId: String?, isHost: Boolean?,
                                      callback: ProfileResultCallback<ProfileModel>?) {
        // The open id is fetched according to whether the caller is the host, then passed to
        // fetchDouYinCardInner along with the target and extras.
        ProfileFetcher.instance.fetch(profileContext.isHost, object : ProfileResultCallback<String?> {
            override fun onSuccess(openId: String?) {
                fetchDouYinCardInner(openId, profileContext.targetOpenId, profileContext.extras, start, callback)
            }

            override fun onFail(code: Int, msg: String?) {
                // Converts the fetch failure code. For a host, 41102 or 10007 becomes -3008;
                // otherwise 41001 or 10007 becomes -3007, and any other code becomes -9999.
                val errCode = getErrCode(code, profileContext.isHost)
                // The SDK's own message table takes precedence; the raw message from the fetcher
                // is used only when the table has no text for the mapped code.
                val errMsg = ProfileErrorMessages.instance.messageFor(errCode) ?: msg
                ALogger.i(TAG, errMsg ?: "errCode:$code")
                ProfileReporter.instance.reportFailure(false, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId, isHost)
                callback?.onFail(errCode, errMsg)
            }
        })
    }

    /**
     * Builds the request through ProfileRequestFactory and sends it through a newly created
     * profile API. CardCallback receives retryCount and this service, so it can decide on a retry
     * and re-enter here.
     */
    internal fun fetchDouYinCardInner(openId: String?, targetOpenId: String?, extras: HashMap<String, Any>?,
                                      startTime: Long = 0, callback: ProfileResultCallback<ProfileModel>?, retryCount: Int = 0) {
        val request = ProfileRequestFactory.create(openId, targetOpenId, extras)
        // A null extras map is replaced by an empty HashMap, so CardCallback always receives a
        // non-null map.
        profileApi?.fetchDouYinCardModel(appContext, request, CardCallback(startTime, openId ?: "", targetOpenId ?: "", callback, retryCount, this, extras ?: HashMap()))
    }

    /**
     * The same request with the card's answer handled here (the direct shape). startTime is
     * passed through unchanged on retry, so the reported duration covers both
     * attempts. The same openId is reused, so auth is not fetched again.
     */
    private fun fetchDouYinCardModel(openId: String?, targetOpenId: String?, extras: HashMap<String, Any>?,
                                     startTime: Long = 0, callback: ProfileResultCallback<ProfileModel>?, retryCount: Int = 0) {
        val request = ProfileRequestFactory.create(openId, targetOpenId, extras)
        getProfileApi()?.fetchDouYinCardModel(appContext, request, object : ProfileCallback<OpenProfileModel> {
            override fun onFail(errCode: Int, errMsg: String) {
                ALogger.i(TAG, "fetchDouYinCard onFailure $errCode, $errMsg")
                // Worked case: a first attempt (retryCount 0) failing with 10008 retries; the
                // retry runs with retryCount 1, which equals MAX_UPDATE_AUTH_COUNT, so a second
                // failure is reported.
                if (isAccessTokenInvalid(errCode, retryCount)) {
                    // The cached ticket is stale: drop it and retry once
                    clearAccessTicket(openId)
                    fetchDouYinCardInner(openId, targetOpenId, extras, startTime, callback, retryCount + 1)
                } else {
                    // The host flag for the report is taken from whether openId is null or blank,
                    // not from the ProfileContext, because no context is in scope here.
                    ProfileReporter.instance.reportFailure(true, errCode, errMsg, System.currentTimeMillis() - startTime, targetOpenId, isHost = openId.isNullOrBlank())
                    callback?.onFail(errCode, errMsg)
                }
            }

            override fun onSuccess(openModel: OpenProfileModel?) {
                // Conversion runs only for a non-null answer, so a null answer goes straight to
                // the failure branch below.
                val model = openModel?.let { ProfileModelConverter.convert(it) }
                ALogger.i(TAG, "fetchDouYinCard onSuccess")
                // A converted model that reports isSuccess false is treated the same way as a null
                // one: it is reported as -9999 with "model null".
                if (model == null || !model.isSuccess) {
                    val errMsg = "model null"
                    ProfileReporter.instance.reportFailure(true, -9999, errMsg, System.currentTimeMillis() - startTime, targetOpenId, isHost = openId.isNullOrBlank())
                    callback?.onFail(-9999, errMsg)
                } else {
                    ProfileReporter.instance.reportSuccess(true, System.currentTimeMillis() - startTime, targetOpenId, isHost = openId.isNullOrBlank())
                    callback?.onSuccess(model)
                }
            }
        })
    }

    override fun getVideoUrlList(profileContext: ProfileContext?, videoIds: List<String>?,
                                 callback: ProfileResultCallback<List<ProfileVideoInfo>>?) {
        // Public entry; it always starts with retryCount 0.
        getVideoUrlListInner(profileContext, videoIds, callback)
    }

    /**
     * A retry re-enters here, so the whole gate, the logging and the validation run again, and
     * start is reset. The reported duration therefore covers only the last attempt.
     */
    internal fun getVideoUrlListInner(profileContext: ProfileContext?, videoIds: List<String>?,
                                     callback: ProfileResultCallback<List<ProfileVideoInfo>>?, retryCount: Int = 0) {
        ALogger.i(TAG, "getVideoUrlList $profileContext")
        val start = System.currentTimeMillis()
        val targetOpenId = profileContext?.targetOpenId
        val isHost = profileContext?.isHost
        ProfileReporter.instance.logVideoUrls(profileContext?.targetOpenId, isHost)
        val ec = commonErrCode()
        if (ec != 0) {
            val errMsg = ProfileErrorMessages.instance.messageFor(ec)
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportFailure(false, ec, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(ec, errMsg)
            return
        }
        // Beyond the context checks, a null or empty videoIds list is rejected. With a valid
        // context, getContextErrMsg returns null, so the message falls back to "videoIds error".
        if (profileContext == null || isClientParamError(profileContext) || videoIds.isNullOrEmpty()) {
            val errMsg = profileContext.getContextErrMsg() ?: "videoIds error"
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportFailure(false, -3004, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(-3004, errMsg)
            return
        }
        updateOpenSdkClientKey()
        // retryCount is carried in VideoListCallback, so a stale-token failure there can re-enter
        // getVideoUrlListInner with the count raised.
        ProfileFetcher.fetchOpenId(VideoListCallback(start, targetOpenId, isHost, callback, profileContext, this, videoIds, retryCount))
    }

    /** The same request with its answers handled here (the direct shape). */
    private fun getVideoUrlListDirect(profileContext: ProfileContext, videoIds: List<String>, start: Long, targetOpenId: String?, isHost: Boolean?,
                                      callback: ProfileResultCallback<List<ProfileVideoInfo>>?, retryCount: Int) {
        ProfileFetcher.instance.fetch(profileContext.isHost, object : ProfileResultCallback<String?> {
            override fun onSuccess(openId: String?) {
                val request = VideoListRequest().apply {
                    // openId is assigned only when non-null, so a null open id leaves the
                    // request's own default in place.
                    openId?.let { this.openId = it }
                    targetOpenid = profileContext.targetOpenId
                    this.videoIds = videoIds
                }
                getProfileApi()?.getVideoList(appContext, request, object : ProfileCallback<Any> {
                    override fun onFail(errCode: Int, errMsg: String) {
                        ALogger.i(TAG, "getVideoUrlList onFailure $errCode, $errMsg")
                        // Only the first attempt can retry. After clearing the cached ticket, the
                        // retry re-enters the Inner method, so a fresh open id and ticket are
                        // fetched.
                        if (isAccessTokenInvalid(errCode, retryCount)) {
                            // The cached ticket is stale: drop it and retry once
                            clearAccessTicket(openId)
                            getVideoUrlListInner(profileContext, videoIds, callback, retryCount + 1)
                        } else {
                            ProfileReporter.instance.reportFailure(true, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId, isHost)
                            callback?.onFail(errCode, errMsg)
                        }
                    }

                    override fun onSuccess(videoListResponse: Any?) {
                        val response = videoListResponse as VideoListResponse
                        ALogger.i(TAG, "getVideoUrlList onSuccess status:" + response.status)
                        // Success needs both the NET_SUCCESS status and at least one entry; an
                        // empty datas list is reported as -9999 with the response's msg.
                        if (response.status == VideoListResponse.NET_SUCCESS && !response.datas.isNullOrEmpty()) {
                            val resultVideoInfos: List<ProfileVideoInfo> = response.datas.map {
                                ProfileVideoInfo().apply {
                                    // Each video gets a single URL made by plain concatenation:
                                    // base "b/" with play_url "p.mp4" gives "b/p.mp4", with no
                                    // separator added.
                                    this.videoUrlList = listOf(response.video_base_url + it.play_url)
                                    this.coverUrl = it.cover_url
                                    this.id = it.id
                                    this.cTime = it.cTime
                                }
                            }.sortedBy {
                                videoIds.indexOf(it.id)
                            }
                            ProfileReporter.instance.reportSuccess(true, System.currentTimeMillis() - start, targetOpenId, isHost)
                            callback?.onSuccess(resultVideoInfos)
                        } else {
                            val errMsg: String? = response.msg
                            ProfileReporter.instance.reportFailure(true, -9999, errMsg, System.currentTimeMillis() - start, targetOpenId, isHost)
                            callback?.onFail(-9999, errMsg)
                        }
                    }
                })
            }

            override fun onFail(code: Int, msg: String?) {
                // The open id failure is mapped with the context's host flag, following the same
                // rules as the card request.
                val errCode = getErrCode(code, profileContext.isHost)
                val errMsg = ProfileErrorMessages.instance.messageFor(errCode) ?: msg
                ALogger.i(TAG, errMsg ?: "errCode:$code")
                ProfileReporter.instance.reportFailure(false, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId, isHost)
                callback?.onFail(errCode, errMsg)
            }
        })
    }

    override fun jumpUserProfile(profileContext: ProfileContext?, callback: ProfileResultCallback<Boolean>?) {
        ALogger.i(TAG, "jumpUserProfile context $profileContext, callback:$callback")
        val start = System.currentTimeMillis()
        val targetOpenId = profileContext?.targetOpenId
        val isHost = profileContext?.isHost
        // Jump calls report through the jump-specific methods instead of the generic failure
        // report.
        ProfileReporter.instance.logJump(profileContext?.targetOpenId, isHost)
        val ec = commonErrCode()
        if (ec != 0) {
            val errMsg = ProfileErrorMessages.instance.messageFor(ec)
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportJumpFailure(false, ec, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(ec, errMsg)
            return
        }
        if (profileContext == null || isClientParamError(profileContext)) {
            val errMsg = profileContext.getContextErrMsg() ?: ""
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportJumpFailure(false, -3004, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(-3004, errMsg)
            return
        }
        // The open API for a jump is built from the top Activity, so a call made when no activity
        // is on top fails with -9999.
        val activity = ActivityLifecycleManager.getInstance().topActivity
        if (activity == null) {
            val errMsg = "activity null"
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportJumpFailure(false, -9999, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(-9999, errMsg)
            return
        }

        val douYinOpenApi = DouYinOpenApiFactory.create(activity)
        if (douYinOpenApi == null) {
            val errMsg = "douYinOpenApi null"
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportJumpFailure(false, -9999, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(-9999, errMsg)
            return
        }

        // An installed SDK that fails isSupportApi(5, 5) is rejected with -3005 before any open id
        // is fetched.
        if (!douYinOpenApi.isSupportApi(5, 5)) {
            val errMsg = ProfileErrorMessages.instance.messageFor(-3005)
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportJumpFailure(false, -3005, errMsg, 0, targetOpenId, isHost)
            callback?.onFail(-3005, errMsg)
            return
        }
        // The callback and target go into the shared holder so whatever handles the jump's result
        // can reach them. commonErrCode clears the holder's callback on every entry, so a new call
        // drops the callback of a pending jump.
        ProfileCallbackHolder.getInstance().callback = callback
        // A null host flag is stored as false.
        ProfileCallbackHolder.getInstance().setTarget(targetOpenId, isHost ?: false)
        updateOpenSdkClientKey()
        ProfileFetcher.fetchOpenId(ProfileCardOpener(start, targetOpenId, isHost, callback, douYinOpenApi))
    }

    /** The same jump as the open SDK's user-profile request (the direct shape). */
    private fun jumpUserProfileDirect(profileContext: ProfileContext, douYinOpenApi: DouYinOpenApi, start: Long, targetOpenId: String?, isHost: Boolean?,
                                      callback: ProfileResultCallback<Boolean>?) {
        ProfileFetcher.instance.fetch(profileContext.isHost, object : ProfileResultCallback<String?> {
            override fun onSuccess(openId: String?) {
                // Exactly one identifier is set: the caller's own openId when jumping as host,
                // otherwise the target's open id.
                douYinOpenApi.userProfile(
                        UserProfile.Request().apply {
                            if (isHost == true) {
                                this.openId = openId
                            } else {
                                this.targetOpenId = targetOpenId
                            }
                        }
                )
            }

            override fun onFail(code: Int, msg: String?) {
                // isHost == true turns a null host flag into false for the error mapping.
                val errCode = getErrCode(code, isHost == true)
                val errMsg = ProfileErrorMessages.instance.messageFor(errCode) ?: msg
                ALogger.i(TAG, errMsg ?: "errCode:$code")
                ProfileReporter.instance.reportJumpFailure(false, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId, isHost)
                callback?.onFail(errCode, errMsg)
            }
        })
    }

    override fun switchCardShowMode(profileContext: ProfileContext?, mode: String, callback: ProfileResultCallback<Boolean>?) {
        // Public entry; it always starts with retryCount 0.
        switchCardShowModeInner(profileContext, mode, callback)
    }

    /**
     * Unlike the card and video entries, only a null context is rejected here; a non-host context
     * with a blank targetOpenId passes through.
     */
    internal fun switchCardShowModeInner(profileContext: ProfileContext?, mode: String, callback: ProfileResultCallback<Boolean>?, retryCount: Int = 0) {
        ALogger.i(TAG, "switchCardShowMode $profileContext, mode:$mode")
        val start = System.currentTimeMillis()
        val targetOpenId = profileContext?.targetOpenId
        ProfileReporter.instance.logSwitchMode(targetOpenId)
        val ec = commonErrCode()
        if (ec != 0) {
            val errMsg = ProfileErrorMessages.instance.messageFor(ec)
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportSwitchModeFailure(false, ec, errMsg, 0, targetOpenId, mode)
            callback?.onFail(ec, errMsg)
            return
        }
        // This branch is reached only with a null context, so getContextErrMsg yields
        // "profileContext null".
        if (profileContext == null) {
            val errMsg = profileContext.getContextErrMsg() ?: ""
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportSwitchModeFailure(false, -3004, errMsg, 0, targetOpenId, mode)
            callback?.onFail(-3004, errMsg)
            return
        }
        updateOpenSdkClientKey()
        // targetOpenId ?: "" means AuthInfoCallback never receives a null target.
        ProfileFetcher.instance.fetchOpenId(AuthInfoCallback(start, targetOpenId ?: "", mode, callback, profileContext, this, retryCount))
    }

    /** The same switch with the user's authorization taken through fetch() (the direct shape). */
    private fun switchCardShowModeDirect(profileContext: ProfileContext, mode: String, start: Long, targetOpenId: String?,
                                         callback: ProfileResultCallback<Boolean>?, retryCount: Int) {
        // Authorization is always fetched as the host, whatever the context says.
        ProfileFetcher.instance.fetch(true, object : ProfileResultCallback<AuthInfo?> {
            override fun onSuccess(openSdkAuthInfo: AuthInfo?) {
                updateAuthInfo(openSdkAuthInfo)
            }

            override fun onFail(code: Int, msg: String?) {
                ALogger.i(TAG, "getAuthInfo onFailure $code, $msg")
                // The message is looked up with the raw code, not a getErrCode result. The
                // callback receives the raw code and the fetcher's msg, while errMsg is only
                // logged and reported.
                val errMsg = ProfileErrorMessages.instance.messageFor(code) ?: msg
                ALogger.i(TAG, errMsg ?: "errCode:$code")
                ProfileReporter.instance.reportSwitchModeFailure(false, code, errMsg, System.currentTimeMillis() - start, targetOpenId, mode)
                callback?.onFail(code, msg)
            }

            fun updateAuthInfo(openSdkAuthInfo: AuthInfo?) {
                // A null auth info leaves the access token, client key and openId unset; only the
                // target and mode are filled.
                val cardShowMode = CardShowModePicker().apply {
                    this.accessToken = openSdkAuthInfo?.accessToken
                    this.clientKey = openSdkAuthInfo?.clientKey
                    this.openId = openSdkAuthInfo?.openId
                    this.targetOpenId = targetOpenId
                    this.cardShowMode = mode
                }
                getProfileApi()?.updateCardShowMode(appContext, cardShowMode, object : ProfileCallback<Any> {
                    override fun onFail(errCode: Int, errMsg: String) {
                        ALogger.i(TAG, "switchCardShowMode onFailure $errCode, $errMsg")
                        // A stale token clears the cached ticket for the auth info's open id. The
                        // retry then re-enters switchCardShowModeInner, which resets start and
                        // fetches authorization again.
                        if (isAccessTokenInvalid(errCode, retryCount)) {
                            profileContext.isHost?.let { clearAccessTicket(openSdkAuthInfo?.openId) }
                            switchCardShowModeInner(profileContext, mode, callback, retryCount + 1)
                        } else {
                            ProfileReporter.instance.reportSwitchModeFailure(true, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId, mode)
                            callback?.onFail(errCode, errMsg)
                        }
                    }

                    override fun onSuccess(response: Any?) {
                        ALogger.i(TAG, "switchCardShowMode onSuccess")
                        // The success report carries the mode as an extra argument.
                        ProfileReporter.instance.reportSuccess(true, System.currentTimeMillis() - start, targetOpenId, mode)
                        callback?.onSuccess(true)
                    }
                })
            }
        })
    }

    override fun updateCoverVideo(profileContext: ProfileContext?, videoId: String?, callback: ProfileResultCallback<Boolean>?) {
        // Public entry; it always starts with retryCount 0.
        updateCoverVideoInner(profileContext, videoId, callback)
    }

    internal fun updateCoverVideoInner(profileContext: ProfileContext?, videoId: String?, callback: ProfileResultCallback<Boolean>?, retryCount: Int = 0) {
        ALogger.i(TAG, "updateCoverVideo $profileContext, videoId:$videoId")
        val start = System.currentTimeMillis()
        val targetOpenId = profileContext?.targetOpenId
        ProfileReporter.instance.logCoverVideo(targetOpenId)
        val ec = commonErrCode()
        if (ec != 0) {
            val errMsg = ProfileErrorMessages.instance.messageFor(ec)
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportCoverVideoFailure(false, ec, errMsg, 0, targetOpenId)
            callback?.onFail(ec, errMsg)
            return
        }
        // A null context or a null or blank videoId is rejected with -3004, and the message names
        // whichever check failed first.
        if (profileContext == null || videoId.isNullOrBlank()) {
            val errMsg = if (profileContext == null) "profileContext null" else "videoId is empty"
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportCoverVideoFailure(false, -3004, errMsg, 0, targetOpenId)
            callback?.onFail(-3004, errMsg)
            return
        }

        updateOpenSdkClientKey()
        // At this point videoId is known to be non-blank, so the callback receives a usable id.
        ProfileFetcher.instance.fetchOpenId(CoverVideoCallback(start, targetOpenId ?: "", callback, profileContext, this, videoId, retryCount))
    }

    /** The same update with the user's token taken through fetch() (the direct shape). */
    private fun updateCoverVideoDirect(profileContext: ProfileContext, videoId: String, start: Long, targetOpenId: String?,
                                       callback: ProfileResultCallback<Boolean>?, retryCount: Int) {
        // The token is always fetched as the host.
        ProfileFetcher.instance.fetch(true, object : ProfileResultCallback<TokenInfo?> {
            override fun onSuccess(tokenInfo: TokenInfo?) {
                // The update goes out only when a token with a non-blank client key arrived;
                // anything else falls through to the -3007 failure below.
                if (tokenInfo != null && !tokenInfo.clientKey.isNullOrBlank()) {
                    val coverVideo = CoverVideo()
                    coverVideo.videoId = videoId
                    coverVideo.clientKey = tokenInfo.clientKey
                    coverVideo.openId = tokenInfo.openId
                    getProfileApi()?.updateCover(appContext, coverVideo, object : ProfileCallback<Any> {
                        override fun onFail(errCode: Int, errMsg: String) {
                            ALogger.i(TAG, "updateCoverVideo onFailure $errCode, $errMsg")
                            // On a stale token, the ticket for the token's open id is dropped and
                            // the whole entry re-runs through updateCoverVideoInner with the count
                            // raised.
                            if (isAccessTokenInvalid(errCode, retryCount)) {
                                profileContext.isHost?.let { clearAccessTicket(tokenInfo?.openId) }
                                updateCoverVideoInner(profileContext, videoId, callback, retryCount + 1)
                            } else {
                                ProfileReporter.instance.reportCoverVideoFailure(true, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId)
                                callback?.onFail(errCode, errMsg)
                            }
                        }

                        override fun onSuccess(model: Any?) {
                            ALogger.i(TAG, "updateCoverVideo onSuccess")
                            ProfileReporter.instance.reportSuccess(true, System.currentTimeMillis() - start, targetOpenId)
                            callback?.onSuccess(true)
                        }
                    })
                    // Returns so the -3007 block below runs only when no usable token was
                    // received.
                    return
                }
                // Failures here are reported with false as the first argument, the same as other
                // failures raised before any profile API call.
                val errCode = -3007
                val errMsg = ProfileErrorMessages.instance.messageFor(errCode)
                ALogger.i(TAG, errMsg ?: "errCode:$errCode")
                ProfileReporter.instance.reportCoverVideoFailure(false, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId)
                callback?.onFail(errCode, errMsg)
            }

            override fun onFail(code: Int, msg: String?) {
                // The host mapping is always applied here: 41102 or 10007 becomes -3008, 41001
                // becomes -3007, and everything else becomes -9999.
                val errCode = getErrCode(code, true)
                val errMsg = ProfileErrorMessages.instance.messageFor(errCode) ?: msg
                ALogger.i(TAG, errMsg ?: "errCode:$code")
                ProfileReporter.instance.reportCoverVideoFailure(false, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId)
                callback?.onFail(errCode, errMsg)
            }
        })
    }

    override fun jumpVideoManager(profileContext: ProfileContext?, callback: ProfileResultCallback<Boolean>?) {
        ALogger.i(TAG, "jumpVideoManager $profileContext, callback:$callback")
        val start = System.currentTimeMillis()
        val targetOpenId = profileContext?.targetOpenId
        val isHost = profileContext?.isHost
        // Only the target is logged; the host flag is used later for the shared holder.
        ProfileReporter.instance.logVideoManager(profileContext?.targetOpenId)
        val ec = commonErrCode()
        if (ec != 0) {
            val errMsg = ProfileErrorMessages.instance.messageFor(ec)
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportVideoManagerFailure(false, ec, errMsg, 0, targetOpenId)
            callback?.onFail(ec, errMsg)
            return
        }
        // Only a null context is rejected here, and this path is not logged before it is reported.
        if (profileContext == null) {
            val errMsg = profileContext.getContextErrMsg() ?: ""
            ProfileReporter.instance.reportVideoManagerFailure(false, -3004, errMsg, 0, targetOpenId)
            callback?.onFail(-3004, errMsg)
            return
        }
        val activity = ActivityLifecycleManager.getInstance().topActivity
        if (activity == null) {
            val errMsg = "activity null"
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportVideoManagerFailure(false, -9999, errMsg, 0, targetOpenId)
            callback?.onFail(-9999, errMsg)
            return
        }

        val douYinOpenApi = DouYinOpenApiFactory.create(activity)
        if (douYinOpenApi == null) {
            val errMsg = "douYinOpenApi null"
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportVideoManagerFailure(false, -9999, errMsg, 0, targetOpenId)
            callback?.onFail(-9999, errMsg)
            return
        }
        // The support check is the same one the profile jump uses, and it fails with -3005.
        if (!douYinOpenApi.isSupportApi(5, 5)) {
            val errMsg = ProfileErrorMessages.instance.messageFor(-3005)
            ALogger.i(TAG, errMsg)
            ProfileReporter.instance.reportVideoManagerFailure(false, -3005, errMsg, 0, targetOpenId)
            callback?.onFail(-3005, errMsg)
            return
        }
        // Stores the callback and target in the shared holder, the same way jumpUserProfile does
        // before launching.
        ProfileCallbackHolder.getInstance().callback = callback
        ProfileCallbackHolder.getInstance().setTarget(targetOpenId, isHost ?: false)
        updateOpenSdkClientKey()
        ProfileFetcher.fetchOpenId(PersonalCardOpener(start, targetOpenId, callback, profileContext, douYinOpenApi))
    }

    /** The same jump as the open SDK's user-profile request (the direct shape). */
    private fun jumpVideoManagerDirect(profileContext: ProfileContext, douYinOpenApi: DouYinOpenApi, start: Long, targetOpenId: String?,
                                       callback: ProfileResultCallback<Boolean>?) {
        // The open id is fetched as the host, but the request below still chooses between the open
        // id and the target using the context's own host flag.
        ProfileFetcher.instance.fetch(true, object : ProfileResultCallback<String?> {
            override fun onSuccess(openId: String?) {
                douYinOpenApi.userProfile(
                        UserProfile.Request().apply {
                            if (profileContext.isHost) {
                                this.openId = openId
                            } else {
                                this.targetOpenId = profileContext.targetOpenId
                            }
                        }
                )
            }

            override fun onFail(code: Int, msg: String?) {
                // Error mapping uses the context's host flag, even though the fetch above was made
                // as the host.
                val errCode = getErrCode(code, profileContext.isHost)
                val errMsg = ProfileErrorMessages.instance.messageFor(errCode) ?: msg
                ALogger.i(TAG, errMsg ?: "errCode:$code")
                ProfileReporter.instance.reportVideoManagerFailure(false, errCode, errMsg, System.currentTimeMillis() - start, targetOpenId)
                callback?.onFail(errCode, errMsg)
            }
        })
    }

    /**
     * Re-initialises the factory with a new DouYinOpenConfig each time an entry passes validation;
     * a null or blank key leaves any earlier initialisation in place.
     */
    private fun updateOpenSdkClientKey() {
        if (configClientKey != null && configClientKey!!.isNotBlank()) {
            DouYinOpenApiFactory.init(DouYinOpenConfig(configClientKey))
        }
    }

    /**
     * Creates a new profile API on every call, using the core data service's context rather than
     * the lazy appContext.
     */
    private fun getProfileApi(): DouYinProfileApi? =
            DouYinOpenApiFactory.createOpenApi(ServiceManager.getService(ICoreDataService::class.java).appContext, DouYinProfileApi::class.java)

    /**
     * Each read calls getProfileApi, so nothing is cached between requests or retries.
     */
    internal val profileApi: DouYinProfileApi? get() = getProfileApi()

    /**
     * Returns null for a usable context. For example, a host context with no target gives null,
     * while a non-host context with a blank target gives "targetOpenId null".
     */
    private fun ProfileContext?.getContextErrMsg(): String? {
        return when {
            this == null -> "profileContext null"
            !isHost && targetOpenId.isNullOrBlank() -> "targetOpenId null"
            else -> null
        }
    }

    /**
     * Checks run in order and the first failure wins. With the SDK initialised, the switch off and
     * no key configured, the result is -3001, not -3006.
     */
    private fun commonErrCode(): Int {
        val ec = when {
            !GBCommonSDK.isInited() -> -200001
            !ServiceManager.getService(ICoreDataService::class.java).profileSwitch -> -3001
            configClientKey.isNullOrBlank() -> -3006
            else -> 0
        }
        // Clears the shared holder's callback on every call, whatever the result, before any jump
        // entry stores a new one.
        ProfileCallbackHolder.getInstance().callback = null
        ALogger.i(TAG, "commonErrCode: $ec")
        return ec
    }

    private fun isClientParamError(profileContext: ProfileContext): Boolean {
        // A host context is never a parameter error; a non-host one needs a non-blank
        // targetOpenId. This matches the second branch of getContextErrMsg.
        if (!profileContext.isHost && profileContext.targetOpenId.isNullOrBlank()) {
            return true
        }
        return false
    }

    internal fun clearAccessTicket(openId: String?) {
        // Removes the cached access ticket for this open id through the ticket service; the ?.
        // skips the removal when no ticket service is returned.
        ServiceManager.getService(ITicketService::class.java)?.removeAccessTicket(openId)
    }

    // Maps authorization error codes of the open platform to the SDK's own codes
    internal fun getErrCode(code: Int, isHost: Boolean): Int {
        // 10007 maps differently by role: -3008 for a host and -3007 otherwise. 41102 maps to
        // -3008 only for a host and to -9999 otherwise.
        if (isHost && (code == 41102 || code == 10007))
            return -3008
        return if (code == 41001 || code == 10007) -3007 else -9999
    }

    /**
     * True only for one of three stale-token codes while retryCount is below
     * MAX_UPDATE_AUTH_COUNT, so with the limit at 1 only attempt 0 qualifies.
     */
    internal fun isAccessTokenInvalid(errCode: Int, retryCount: Int): Boolean {
        return (errCode == 28001012 || errCode == 10008 || errCode == 28001008)
                && retryCount < MAX_UPDATE_AUTH_COUNT
    }

    companion object {
        /**
         * Name of the entry inside the config's clientKey object that init reads.
         */
        private const val DY_KEY = "douyin_key"
        private const val DY_CALLER_LOCAL_ENTRY =
                "com.bytedance.ttgame.tob.optional.profile.impl.activity.DouYinEntryActivity"
        private const val TAG = "ProfileService"
        /**
         * Upper bound used by isAccessTokenInvalid; with 1, each request gets at most one retry
         * after a stale token.
         */
        private const val MAX_UPDATE_AUTH_COUNT = 1
        /**
         * A fixed list of three scopes; the custom getter only returns the backing field, so every
         * read yields the same list.
         */
        val scopes: List<String> = listOf("user_info", "user.card.profile", "user.card.video")
            get() {
                return field
            }
    }
}
