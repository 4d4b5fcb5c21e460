/*
 * Maps the service's own negative codes to fixed messages; getMessage never fails, because unknown
 * codes fall back to the -9999 entry.
 */
package jaldalix.optional.profile

/** The profile service's own error codes and their messages. */
class ProfileErrorMessages private constructor() {
    /** Null for a code that is not the service's own. */
    fun messageFor(code: Int): String? = MESSAGES[code]

    /**
     * Example: code 42 is not listed, so it gets "unknown error"; getValue can't throw, because
     * -9999 is always in the map.
     */
    fun getMessage(code: Int): String = messageFor(code) ?: MESSAGES.getValue(-9999)

    /**
     * Gives the same result as getMessage.
     */
    fun getProfileErrorMessage(code: Int): String = getMessage(code)

    companion object {
        val instance = ProfileErrorMessages()

        private val MESSAGES = mapOf(
            -200001 to "GBSDK not initialized",
            -3001 to "profile switch off",
            -3003 to "openId is not the signed-in user's",
            -3004 to "parameter error",
            -3005 to "Douyin app not installed or too old",
            -3006 to "Douyin client key missing",
            -3007 to "Douyin authorization failed",
            -3008 to "Douyin authorization expired",
            -9999 to "unknown error",
        )
    }
}
