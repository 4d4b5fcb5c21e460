/*
 * Makes a KeyGenParameterSpec.Builder in one static call; the caller sets the remaining key
 * parameters on it and then builds the spec.
 */
package jaldalix.optional.aweme;

import android.security.keystore.KeyGenParameterSpec;

public final class KeyGenSpecBuilderFactory {
    /**
     * Static wrapper for the KeyGenParameterSpec.Builder constructor: the key alias and the
     * purpose bit mask.
     */
    public static KeyGenParameterSpec.Builder newBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }
}
