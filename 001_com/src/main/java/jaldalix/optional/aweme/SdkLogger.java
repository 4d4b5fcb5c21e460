/*
 * One shared logger writes every message at info level under the tag "aweme", with no switch to
 * turn it off.
 */
package jaldalix.optional.aweme;

import android.util.Log;

/** The aweme part's log: TicketGuardHelper and MetricsReporter write each line through logger. */
public final class SdkLogger {
    public static final String TAG = "aweme";

    public static final SdkLogger logger = new SdkLogger();

    public void log(String message) {
        Log.i(TAG, message);
    }
}
