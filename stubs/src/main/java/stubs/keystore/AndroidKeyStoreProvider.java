// Stands in for the device's Android key store (the "AndroidKeyStore" JCA provider), which is
// hardware Robolectric does not have: an in-memory key store and an EC key-pair generator that
// takes a KeyGenParameterSpec, makes the pair with the JDK and stores it under the spec's alias
// with a self-signed certificate, and a key factory that tells a stored key's KeyInfo (kept in the
// trusted environment, as a device's are). Installed by AppRunner and the tests, never by the app.
package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.x500.X500Principal;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** The device's keys: alias to private key and self-signed certificate. */
    private final Map<String, KeyStore.PrivateKeyEntry> entries = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "in-memory stand-in for the Android key store");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store(entries);
            }
        });
        putService(new Service(this, "KeyPairGenerator", "EC", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator(entries);
            }
        });
        putService(new Service(this, "KeyFactory", "EC", Factory.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Factory(entries);
            }
        });
    }

    /** Installs a fresh, empty key store in place of any earlier one. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** A certificate of the EC pair's public key for that subject, signed with its private key. */
    public static X509Certificate selfSigned(X500Principal subject, BigInteger serial, Date notBefore, Date notAfter,
            KeyPair pair) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject, serial, notBefore, notAfter, subject, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
    }

    static final class Generator extends KeyPairGeneratorSpi {
        private final Map<String, KeyStore.PrivateKeyEntry> entries;
        private KeyGenParameterSpec spec;

        Generator(Map<String, KeyStore.PrivateKeyEntry> entries) {
            this.entries = entries;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the key store needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Any spec that is not a KeyGenParameterSpec fails here with a ClassCastException. The
            // Android key store's generator throws InvalidAlgorithmParameterException instead.
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                generator.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
                KeyPair pair = generator.generateKeyPair();
                // Only the spec's alias, curve and certificate fields are read. Its purposes,
                // digests and other authorizations are ignored, unlike on a device, where the
                // generated key is bound to them.
                Certificate certificate = selfSigned(spec.getCertificateSubject(), spec.getCertificateSerialNumber(),
                        spec.getCertificateNotBefore(), spec.getCertificateNotAfter(), pair);
                entries.put(spec.getKeystoreAlias(),
                        new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {certificate}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Tells the KeyInfo of a key the store holds; other keys and specs are refused. */
    static final class Factory extends KeyFactorySpi {
        private final Map<String, KeyStore.PrivateKeyEntry> entries;

        Factory(Map<String, KeyStore.PrivateKeyEntry> entries) {
            this.entries = entries;
        }

        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            for (Map.Entry<String, KeyStore.PrivateKeyEntry> entry : entries.entrySet()) {
                if (keySpec == KeyInfo.class && entry.getValue().getPrivateKey().equals(key)) {
                    // Every stored key reports the same fixed KeyInfo (256 bits, sign and verify,
                    // SHA-256 only, no user authentication, trusted environment), whatever spec
                    // made it. The Android key store reports the key's actual size and
                    // authorizations.
                    return keySpec.cast(new KeyInfo(entry.getKey(), true, KeyProperties.ORIGIN_GENERATED, 256,
                            null, null, null, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY,
                            new String[0], new String[0], new String[] {KeyProperties.DIGEST_SHA256}, new String[0],
                            false, 0, 0, false, false, false, false, false, false,
                            KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT, KeyProperties.UNRESTRICTED_USAGE_COUNT));
                }
            }
            throw new InvalidKeySpecException("not a key of this store, or not a KeyInfo: " + keySpec);
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) {
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) {
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }

        @Override
        protected Key engineTranslateKey(Key key) {
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }
    }

    static final class Store extends KeyStoreSpi {
        private final Map<String, KeyStore.PrivateKeyEntry> entries;

        Store(Map<String, KeyStore.PrivateKeyEntry> entries) {
            this.entries = entries;
        }

        /**
         * The stream and password are ignored here. The Android key store rejects a non-null
         * stream or password with IllegalArgumentException.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the device store is always there: nothing to read
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            return entries.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getCertificateChain();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getCertificate();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This stub always gives null. The Android key store gives the date the entry was
            // created.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // This stub refuses the call. The Android key store can import keys and certificates
            // under an alias.
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // This stub always answers false, since it never holds certificate-only entries. The
            // Android key store answers true for a trusted-certificate entry.
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device store is not written out");
        }
    }
}
