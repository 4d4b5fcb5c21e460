/*
 * Writes one info line per request outcome, with the values in order.
 */
package jaldalix.optional.profile

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

/**
 * A profile request's outcome as the request callbacks report it, logged under the tag
 * ProfileReporter: success, code, message, time taken, whose profile, whether the user's own, then
 * what the request adds (the card's show type or the number of videos asked, and the number of
 * videos answered).
 */
object ProfileEventReporter {
    fun report(success: Boolean, code: Int, msg: String?, duration: Long, targetOpenId: String?, isHost: Boolean?, extra: Any? = null, count: Int? = null) {
        // A null extra or count prints as nothing and a null msg as "null": report(true, 0, null,
        // 120, "t", true) logs "request true 0 null 120 t true" with two trailing spaces.
        ALogger.i("ProfileReporter", "request $success $code $msg $duration $targetOpenId $isHost ${extra ?: ""} ${count ?: ""}")
    }
}
