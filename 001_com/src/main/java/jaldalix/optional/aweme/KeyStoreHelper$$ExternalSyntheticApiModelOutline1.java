package jaldalix.optional.aweme;

import android.security.keystore.KeyGenParameterSpec;

public final class KeyStoreHelper$$ExternalSyntheticApiModelOutline1 {
    /**
     * Static wrapper for the KeyGenParameterSpec.Builder constructor: the key alias and the
     * purpose bit mask.
     */
    public static KeyGenParameterSpec.Builder m(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }
}
