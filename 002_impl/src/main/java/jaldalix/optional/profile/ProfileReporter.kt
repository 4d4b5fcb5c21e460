/*
 * Every method forwards to the private log, which writes the event name and then its values in
 * order, so the methods differ only in the name and in which values they pass.
 */
package jaldalix.optional.profile

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

/**
 * The profile service's events, logged under the tag ProfileReporter: each request's start, and
 * its outcome with the code, message, time taken and whose profile it was about. In the failure
 * reports the first flag says the request had been sent; in the result reports, that it succeeded.
 */
class ProfileReporter private constructor() {
    /**
     * The log methods mark a request's start with only whose profile it concerns.
     */
    fun logFetch(targetOpenId: String?, isHost: Boolean?) = log("fetch_card", targetOpenId, isHost)

    fun logVideoUrls(targetOpenId: String?, isHost: Boolean?) = log("video_urls", targetOpenId, isHost)

    fun logJump(targetOpenId: String?, isHost: Boolean?) = log("jump_profile", targetOpenId, isHost)

    fun logSwitchMode(targetOpenId: String?) = log("switch_mode", targetOpenId)

    fun logCoverVideo(targetOpenId: String?) = log("cover_video", targetOpenId)

    fun logVideoManager(targetOpenId: String?) = log("video_manager", targetOpenId)

    fun reportFailure(sent: Boolean, code: Int, msg: String?, cost: Long, targetOpenId: String?, isHost: Boolean?) =
        log("failure", sent, code, msg, cost, targetOpenId, isHost)

    /**
     * isHost defaults to null, so reportSuccess(true, 10, "t1") picks this overload and logs
     * "success true 10 t1 null".
     */
    fun reportSuccess(sent: Boolean, cost: Long, targetOpenId: String?, isHost: Boolean? = null) =
        log("success", sent, cost, targetOpenId, isHost)

    /**
     * Chosen over the first overload when the last argument is a String mode.
     */
    fun reportSuccess(sent: Boolean, cost: Long, targetOpenId: String?, mode: String) =
        log("success", sent, cost, targetOpenId, mode)

    fun reportJumpFailure(sent: Boolean, code: Int, msg: String?, cost: Long, targetOpenId: String?, isHost: Boolean?) =
        log("jump_failure", sent, code, msg, cost, targetOpenId, isHost)

    fun reportSwitchModeFailure(sent: Boolean, code: Int, msg: String?, cost: Long, targetOpenId: String?, mode: String) =
        log("switch_mode_failure", sent, code, msg, cost, targetOpenId, mode)

    fun reportCoverVideoFailure(sent: Boolean, code: Int, msg: String?, cost: Long, targetOpenId: String?) =
        log("cover_video_failure", sent, code, msg, cost, targetOpenId)

    fun reportVideoManagerFailure(sent: Boolean, code: Int, msg: String?, cost: Long, targetOpenId: String?) =
        log("video_manager_failure", sent, code, msg, cost, targetOpenId)

    /**
     * Logs under the same name and layout as reportResult, with traceKey in the id slot and
     * showMode in the mode slot.
     */
    fun reportErrorWithSource(success: Boolean, code: Int, msg: String?, cost: Long, traceKey: String?, showMode: String?) =
        log("switch_mode_result", success, code, msg, cost, traceKey, showMode)

    /**
     * key is logged where the other results put the target id.
     */
    fun reportError(success: Boolean, code: Int, msg: String?, cost: Long, key: String?) =
        log("result", success, code, msg, cost, key)

    fun reportUserProfileResult(success: Boolean, code: Int, msg: String?, cost: Long, targetOpenId: String?, isHost: Boolean?) =
        log("jump_result", success, code, msg, cost, targetOpenId, isHost)

    fun reportResult(success: Boolean, code: Int, msg: String?, cost: Long, targetOpenId: String?, mode: String?) =
        log("switch_mode_result", success, code, msg, cost, targetOpenId, mode)

    fun reportVideoListResult(success: Boolean, code: Int, msg: String?, cost: Long, targetOpenId: String?, isHost: Boolean?) =
        log("video_urls_result", success, code, msg, cost, targetOpenId, isHost)

    /**
     * Nulls print as "null". Example: reportFailure(true, -3004, "parameter error", 30, "t1",
     * false) logs "failure true -3004 parameter error 30 t1 false".
     */
    private fun log(event: String, vararg values: Any?) = ALogger.i(TAG, event + " " + values.joinToString(" "))

    companion object {
        // ProfileEventReporter uses the same tag, so both reporters' lines appear together under
        // it.
        private const val TAG = "ProfileReporter"
        // The one shared reporter, since the constructor is private.
        val instance = ProfileReporter()
    }
}
