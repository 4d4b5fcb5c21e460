package jaldalix.optional.aweme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Keeps one EC signing key pair in the Android Keystore under alias. It builds PEM CSRs for that
 * pair and signs data with it. Each operation tries up to MAX_ATTEMPTS times and reports every
 * attempt through MetricsReporter.
 */
public class TicketGuardHelper {
    private static final String TAG = "TicketGuardHelper";

    public static final String SUBJECT_FORMAT = "CN=%s, OU=%s, O=%s, C=%s";

    public static final String KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_EC;
    public static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    public static final String BC_PROVIDER = "BC";
    public static final String X509_TYPE = "X.509";

    public static final String PREFS_NAME = "sp_TicketGuardHelper";
    public static final String PUBLIC_KEY_PREF = "sp_key_public_key";
    public static final String PRIVATE_KEY_PREF = "sp_key_private_key";

    public static final int MAX_ATTEMPTS = 3;

    private final String alias;
    private final String subject;
    private final SharedPreferences prefs;
    /**
     * Volatile so a pair cached by one thread is seen by others. sign, getCsr and isKeyMatch all
     * need this set first by a load or a generate.
     */
    private volatile KeyPair keyPair;

    /**
     * Constructs a TicketGuardHelper instance.
     *
     * @param context The application context.
     * @param alias The alias for the key in the Android Keystore.
     * @param subject The subject for the CSR.
     */
    public TicketGuardHelper(Context context, String alias, String subject) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.alias = alias;
        this.subject = subject;
    }

    /**
     * Formats the CSR subject.
     *
     * @param commonName The common name.
     * @param organizationUnit The organizational unit.
     * @param organization The organization.
     * @param country The country.
     * @return The formatted subject.
     */
    public static String formatSubject(String commonName, String organizationUnit, String organization, String country) {
        return String.format(SUBJECT_FORMAT, commonName, organizationUnit, organization, country);
    }

    /**
     * Gets the alias for the public key.
     *
     * @return The public key alias.
     */
    private String publicKeyAlias() {
        return PUBLIC_KEY_PREF + "_" + alias;
    }

    /**
     * Gets the alias for the private key.
     *
     * @return The private key alias.
     */
    private String privateKeyAlias() {
        return PRIVATE_KEY_PREF + "_" + alias;
    }

    /**
     * Encode the key bytes in base64.
     *
     * @return the base64 format.
     */
    private static String toBase64(Key key) {
        byte[] bytes = key.getEncoded();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Check whether the key pair has been created.
     *
     * @return flag for whether the key pair has been created.
     */
    public boolean hasKeyPair() {
        // Checks only the Keystore alias. Any Keystore error is reported as false, the same as an
        // absent key.
        try {
            return KeyStoreHelper.containsKeyAlias(alias, prefs, publicKeyAlias(), privateKeyAlias());
        } catch (Exception e) {
            SdkLogger.logger.log("containsAlias failed, e=" + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Generates a key pair and stores it in the Android Keystore.
     *
     * @return The generated KeyPair, or null if an error occurs.
     */
    private KeyPair generateKeyPair(int attempt) {
        long start = System.currentTimeMillis();
        try {
            // The field is set before resolveKeyLevel runs, because resolveKeyLevel reads the
            // private key from the field.
            keyPair = KeyStoreHelper.generateKeyPairInStore(alias, prefs.edit(), publicKeyAlias(), privateKeyAlias());
            SdkLogger.logger.log("生成 Key pair 成功");
            MetricsReporter.report(resolveKeyLevel(), 0, null, System.currentTimeMillis() - start, true, attempt);
            return keyPair;
        } catch (Throwable e) {
            SdkLogger.logger.log("生成 Key pair 失败, exception=" + Log.getStackTraceString(e));
            // Failures are reported with key level 0 and code -1. Catching Throwable also turns
            // provider errors into a null return.
            MetricsReporter.report(0, -1, e, System.currentTimeMillis() - start, true, attempt);
            return null;
        }
    }

    /**
     * Generates a key pair with retry logic.
     *
     * @return The generated KeyPair, or null if all attempts fail.
     */
    public KeyPair generateKeyPairWithRetry() {
        // Attempts are numbered 1 to MAX_ATTEMPTS; the number goes into each metric.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            KeyPair kp = generateKeyPair(i);
            if (kp != null) {
                keyPair = kp;
                return keyPair;
            }
        }
        return null;
    }

    /**
     * Loads the key pair from the Android Keystore.
     *
     * @return The loaded KeyPair, or null if an error occurs.
     */
    private KeyPair loadKeyPair(int attempt) {
        // Once a pair is cached, later attempts return it with no Keystore access and no metric. A
        // previously generated pair also satisfies a load.
        if (keyPair != null) return keyPair;
        long start = System.currentTimeMillis();
        try {
            // An absent alias, or an entry that is not a private key entry, gives null rather than
            // an exception. The field then stays null, nothing is reported, and the retry loop runs
            // all three attempts.
            keyPair = KeyStoreHelper.loadKeyPairFromStore(alias, prefs, publicKeyAlias(), privateKeyAlias());
            if (keyPair == null) return null;
            SdkLogger.logger.log("加载 Key pair 成功");
            MetricsReporter.report(resolveKeyLevel(), 0, null, System.currentTimeMillis() - start, false, attempt);
        } catch (Exception e) {
            SdkLogger.logger.log("加载 Key pair 失败, exception=" + Log.getStackTraceString(e));
            MetricsReporter.report(0, -1, e, System.currentTimeMillis() - start, false, attempt);
        }
        return keyPair;
    }

    /**
     * Loads the key pair with retry logic.
     *
     * @return The loaded KeyPair, or null if all attempts fail.
     */
    public KeyPair loadKeyPairWithRetry() {
        // Returns null when no key exists under alias, so callers then fall back to
        // generateKeyPairWithRetry.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            KeyPair kp = loadKeyPair(i);
            if (kp != null) return kp;
        }
        return null;
    }

    /**
     * Creates a Certificate Signing Request (CSR).
     *
     * @param kp The key pair used for the CSR.
     * @return The CSR, or null if an error occurs.
     */
    private String createCsr(KeyPair kp, int attempt) {
        try {
            String csr = KeyStoreHelper.buildCsr(kp, subject);
            SdkLogger.logger.log("生成 csr 成功");
            MetricsReporter.report(0, null, attempt);
            return csr;
        } catch (Throwable e) {
            SdkLogger.logger.log("生成 csr 失败, exception=" + Log.getStackTraceString(e));
            // CSR metric codes: 0 means built, 3001 means building threw, 3000 means there was no
            // key pair.
            MetricsReporter.report(3001, e, attempt);
            return null;
        }
    }

    /**
     * Generates a CSR with retry logic.
     *
     * @return The CSR, or null if all attempts fail.
     */
    public String getCsr() {
        // A CSR needs a cached pair. Without one, code 3000 is reported with attempt 0 and no
        // retries are made.
        if (keyPair == null) {
            SdkLogger.logger.log("生成 csr 失败, key pair为空");
            MetricsReporter.report(3000, null, 0);
            return null;
        }
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            String csr = createCsr(keyPair, i);
            if (csr != null) return csr;
        }
        return null;
    }

    /**
     * Reads the cached pair, so it must run after the field is set. Any failure, including a null
     * pair, yields level 0 and is reported with the throwable. Other values are
     * KeyProperties.SECURITY_LEVEL_* constants.
     */
    private int resolveKeyLevel() {
        Throwable throwable = null;
        int keyLevel = 0;
        try {
            keyLevel = KeyStoreHelper.getKeyLevel(keyPair.getPrivate());
        } catch (Throwable e) {
            throwable = e;
        }
        MetricsReporter.report(keyLevel, throwable);
        return keyLevel;
    }

    /**
     * Signs the given message.
     *
     * @param message The message to sign.
     * @return The signature, or null if an error occurs.
     */
    private byte[] signOnce(byte[] message, int attempt, String source) {
        byte[] signedData = null;
        try {
            long sign_start = System.currentTimeMillis();
            signedData = KeyStoreHelper.signData(keyPair.getPrivate(), message);
            SdkLogger.logger.log("签名成功");
            MetricsReporter.report(0, null, System.currentTimeMillis() - sign_start, attempt, source);
        } catch (Throwable e) {
            SdkLogger.logger.log("签名失败, exception=" + Log.getStackTraceString(e));
            // Code 4003 carries the stack trace text and a duration of 0.
            MetricsReporter.report(4003, Log.getStackTraceString(e), 0L, attempt, source);
        }
        return signedData;
    }

    /**
     * Signs the given message with retry logic.
     *
     * @param message The message to sign.
     * @param source the source from which the caller is.
     * @return The signature, or null if all attempts fail.
     */
    public byte[] sign(byte[] message, String source) {
        // Code 4002 with attempt 0 means no signing was tried. A null message throws inside
        // Signature on every attempt and yields null after three tries.
        if (keyPair == null || keyPair.getPrivate() == null) {
            SdkLogger.logger.log("签名失败, 获取私钥失败");
            MetricsReporter.report(4002, "empty private key", 0L, 0, source);
            return null;
        }
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            byte[] sig = signOnce(message, i, source);
            if (sig != null) return sig;
        }
        return null;
    }

    /**
     * Checks whether the key pair is valid.
     *
     * @return The flag whether the key pair is valid.
     */
    public boolean isKeyPairValid() {
        return keyPair != null && keyPair.getPublic() != null && keyPair.getPrivate() != null;
    }

    /**
     * Gets the key pair.
     *
     * @return The key pair.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * check key pair match or not.
     * @param cert cert bytes.
     * @return match or not.
     */
    public boolean isKeyMatch(byte[] cert) {
        // A null pair, an unparsable certificate or a signing failure all give false.
        try {
            return KeyStoreHelper.checkKeyMatch(cert, keyPair.getPrivate());
        } catch (Throwable e) {
            SdkLogger.logger.log("isKeyMatch failed, e=" + Log.getStackTraceString(e));
            return false;
        }
    }

    public static class KeyStoreHelper {
        public static KeyPair generateKeyPairInStore(String alias, SharedPreferences.Editor editor, String publicAlias, String privateAlias) throws Exception {
            // The pair is created inside AndroidKeyStore and persisted under alias. The private
            // key can only be used through the Keystore.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, ANDROID_KEY_STORE);
            // The key is limited to signing with SHA-256, so SIGNATURE_ALGORITHM must keep a
            // SHA-256 digest or signing fails.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN
            ).setDigests(KeyProperties.DIGEST_SHA256).build();
            generator.initialize(spec);
            return generator.generateKeyPair();
        }

        public static String buildCsr(KeyPair keyPair, String subject) throws Exception {
            // The CSR is signed with the pair's own private key, which proves possession of the
            // key to the issuer.
            ContentSigner sigGen = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.getPrivate());
            PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), keyPair.getPublic());
            ExtensionsGenerator extensionsGenerator = new ExtensionsGenerator();
            // Requests a critical basicConstraints extension with CA set to true, carried in the
            // PKCS#9 extensionRequest attribute.
            extensionsGenerator.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensionsGenerator.generate());
            PKCS10CertificationRequest csr = builder.build(sigGen);
            PemObject pemObject = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());
            StringWriter stringWriter = new StringWriter();
            PemWriter pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            // Closing the PemWriter flushes its buffer into the StringWriter. It must happen
            // before toString or the PEM text can be cut short.
            pemWriter.close();
            stringWriter.close();
            return stringWriter.toString();
        }

        public static boolean containsKeyAlias(String alias, SharedPreferences prefs, String publicAlias, String privateAlias) throws Exception {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // AndroidKeyStore must be loaded, with a null parameter, before any query.
            keyStore.load(null);
            return keyStore.containsAlias(alias);
        }

        public static KeyPair loadKeyPairFromStore(String alias, SharedPreferences prefs, String publicAlias, String privateAlias) throws Exception {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            // Null when the alias is absent. The public key is taken from the certificate the
            // Keystore stores with the entry.
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            KeyPair keyPair = null;
            PublicKey publicKey = null;
            PrivateKey privateKey = null;
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) entry;
                publicKey = pkEntry.getCertificate().getPublicKey();
                privateKey = pkEntry.getPrivateKey();
            }
            if (publicKey != null && privateKey != null) {
                keyPair = new KeyPair(publicKey, privateKey);
            }
            return keyPair;
        }

        public static int getKeyLevel(PrivateKey privateKey) throws Exception {
            // KeyInfo is available only for Keystore-backed keys; other keys throw here.
            KeyInfo info = KeyFactory.getInstance(privateKey.getAlgorithm()).getKeySpec(privateKey, KeyInfo.class);
            // getSecurityLevel exists from API 31. Older versions expose only a hardware flag, so
            // they report just TRUSTED_ENVIRONMENT or SOFTWARE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return info.getSecurityLevel();
            } else {
                if (info.isInsideSecureHardware()) {
                    return KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT;
                } else {
                    return KeyProperties.SECURITY_LEVEL_SOFTWARE;
                }
            }
        }

        public static byte[] signData(PrivateKey privateKey, byte[] message) throws Exception {
            Signature sign = Signature.getInstance(SIGNATURE_ALGORITHM);
            sign.initSign(privateKey);
            sign.update(message);
            return sign.sign();
        }

        public static boolean verifySignature(Certificate cert, byte[] message, byte[] sig) throws Exception {
            Signature sign = Signature.getInstance(SIGNATURE_ALGORITHM);
            sign.initVerify(cert);
            sign.update(message);
            return sign.verify(sig);
        }

        public static Certificate parseCertificate(byte[] certBytes) throws Exception {
            ByteArrayInputStream input = new ByteArrayInputStream(certBytes);
            CertificateFactory cf = CertificateFactory.getInstance(X509_TYPE);
            Certificate cert = cf.generateCertificate(input);
            input.close();
            return cert;
        }

        /**
         * Signs fixed bytes with the private key and verifies them against the certificate's
         * public key. The result is true only when the certificate was issued for this pair, and
         * each call performs one signing.
         */
        public static boolean checkKeyMatch(byte[] certBytes, PrivateKey privateKey) throws Exception {
            byte[] testData = "test".getBytes();
            byte[] signature = signData(privateKey, testData);
            boolean match = verifySignature(parseCertificate(certBytes), testData, signature);
            if(!match){
                MetricsReporter.reportKeyMismatch();
            }
            return match;
        }
    }

}
