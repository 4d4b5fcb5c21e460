/*
 * Turns the ticket guard's key, CSR and signing results into log lines; the overloads differ only
 * in their parameter types, and each builds its fields as name=value text for the private event.
 */
package jaldalix.optional.aweme;

/**
 * The ticket guard's monitoring events: key pair generated or loaded, key level, CSR, signing and
 * key mismatch. Each event is one log line through SdkLogger: its name, then its fields.
 */
public final class MetricsReporter {
    private MetricsReporter() {
    }

    /** A key pair generated (isGenerate) or loaded: code 0 done, -1 failed. */
    public static void report(int keyLevel, int code, Throwable t, long costMs, boolean isGenerate, int attempt) {
        event(isGenerate ? "key_generate" : "key_load", "code=" + code, "key_level=" + keyLevel,
                "cost=" + costMs, "attempt=" + attempt, "error=" + t);
    }

    /** A CSR: code 0 built, 3000 no key pair, 3001 building threw. */
    public static void report(int code, Throwable t, int attempt) {
        event("csr", "code=" + code, "attempt=" + attempt, "error=" + t);
    }

    /** The key's security level (a KeyProperties.SECURITY_LEVEL_* value, 0 when unknown). */
    public static void report(int keyLevel, Throwable t) {
        event("key_level", "key_level=" + keyLevel, "error=" + t);
    }

    /** A signature for source: code 0 signed, 4002 no private key, 4003 signing threw. */
    public static void report(int code, String errMsg, long costMs, int attempt, String source) {
        event("sign", "code=" + code, "source=" + source, "cost=" + costMs, "attempt=" + attempt, "error=" + errMsg);
    }

    /** A certificate that was not issued for the device key pair. */
    public static void reportKeyMismatch() {
        event("key_mismatch");
    }

    /**
     * Joins the fields with spaces after "metric " and the name; a null Throwable or message
     * prints as error=null. Example: report(2, 0, null, 15, true, 1) logs "metric key_generate
     * code=0 key_level=2 cost=15 attempt=1 error=null".
     */
    private static void event(String name, String... fields) {
        // trim drops the trailing space left when no fields are given, so reportKeyMismatch logs
        // "metric key_mismatch".
        SdkLogger.logger.log(("metric " + name + " " + String.join(" ", fields)).trim());
    }
}
