/*
 * Holds one pending jump. setTarget stamps the start time and whose profile it is, and complete,
 * called from DouYinEntryActivity, reports the outcome and finishes the callback.
 */
package jaldalix.optional.profile

import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback

/**
 * The callback of the jump into the Douyin app that waits for the app's answer (one at a time),
 * with whose profile the jump opened.
 */
class ProfileCallbackHolder private constructor() {
    @Volatile
    var callback: ProfileResultCallback<Boolean>? = null
    private var targetOpenId: String? = null
    private var isHost = false
    private var startTime = 0L

    fun setTarget(targetOpenId: String?, isHost: Boolean) {
        this.targetOpenId = targetOpenId
        this.isHost = isHost
        startTime = System.currentTimeMillis()
    }

    /** The Douyin app's answer (0: done): reported and handed to the held callback, which is let go. */
    fun complete(code: Int, msg: String?) {
        // With nothing held, the answer is ignored; clearing the field before the call turns a
        // repeated answer into a no-op.
        val held = callback ?: return
        callback = null
        // The cost is the time since setTarget: started at 1000 and answered at 2500 gives 1500
        // ms.
        ProfileReporter.instance.reportUserProfileResult(code == 0, code, msg, System.currentTimeMillis() - startTime, targetOpenId, isHost)
        if (code == 0) held.onSuccess(true) else held.onFail(code, msg)
    }

    companion object {
        private val INSTANCE = ProfileCallbackHolder()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
