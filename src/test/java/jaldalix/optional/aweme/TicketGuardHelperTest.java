package jaldalix.optional.aweme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.StringReader;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;

import stubs.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class TicketGuardHelperTest {
    /**
     * Built once with formatSubject; the CSR test parses the same string as an X500Name to compare
     * it with the request's subject.
     */
    private static final String SUBJECT = TicketGuardHelper.formatSubject("player 7", "racing", "studio", "CN");

    @Before
    public void installKeyStore() {
        AndroidKeyStoreProvider.install();
    }

    @After
    public void removeKeyStore() {
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
    }

    private static TicketGuardHelper helper(String alias) {
        return new TicketGuardHelper(RuntimeEnvironment.getApplication(), alias, SUBJECT);
    }

    private static TicketGuardHelper withKey(String alias) {
        TicketGuardHelper helper = helper(alias);
        // Fails the calling test at once if generation returns null, so later asserts never run
        // without a key.
        assertNotNull(helper.generateKeyPairWithRetry());
        return helper;
    }

    private static Certificate certificate(String alias) throws Exception {
        KeyStore store = KeyStore.getInstance(AndroidKeyStoreProvider.NAME);
        // A KeyStore must be loaded before it is read; null loads it with no input stream or
        // password.
        store.load(null);
        return store.getCertificate(alias);
    }

    private static boolean logged(String line) {
        // A prefix match, so a line passes whatever fields follow the given text.
        return ShadowLog.getLogsForTag(SdkLogger.TAG).stream().anyMatch(item -> item.msg.startsWith(line));
    }

    @Test
    public void generatesAKeyPairThatALaterHelperLoads() {
        TicketGuardHelper first = helper("device");
        // Before generation the alias has no key: loading gives null and the pair is not valid.
        assertFalse(first.hasKeyPair());
        assertNull(first.loadKeyPairWithRetry());
        assertFalse(first.isKeyPairValid());
        KeyPair generated = first.generateKeyPairWithRetry();
        assertTrue(first.hasKeyPair());
        assertTrue(first.isKeyPairValid());
        assertTrue(logged("metric key_generate code=0"));
        assertTrue(logged("metric key_level key_level=1 error=null"));

        // A fresh helper on the same alias finds the generated key, so the pair lives in the
        // store, not in the first helper; the encoded public keys must be equal.
        TicketGuardHelper second = helper("device");
        KeyPair loaded = second.loadKeyPairWithRetry();
        assertTrue(second.isKeyPairValid());
        assertArrayEquals(generated.getPublic().getEncoded(), loaded.getPublic().getEncoded());
    }

    @Test
    public void csrCarriesTheSubjectAndExtensionAndIsSignedByTheKey() throws Exception {
        TicketGuardHelper helper = withKey("device");
        String pem = helper.getCsr();
        assertTrue(pem, pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----"));
        PKCS10CertificationRequest csr =
                new PKCS10CertificationRequest(new PemReader(new StringReader(pem)).readPemObject().getContent());
        assertEquals(new X500Name(SUBJECT), csr.getSubject());
        // The extension request attribute's first value holds the Extensions. Its basicConstraints
        // must be critical and mark a CA.
        Extensions extensions = Extensions.getInstance(
                csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)[0].getAttrValues().getObjectAt(0));
        Extension basic = extensions.getExtension(Extension.basicConstraints);
        assertTrue(basic.isCritical());
        assertTrue(BasicConstraints.getInstance(basic.getParsedValue()).isCA());
        // The request's signature must verify with the helper's own public key.
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(helper.getKeyPair().getPublic())));
    }

    @Test
    public void csrWithNoKeyPairIsNullAndReported3000() {
        assertNull(helper("device").getCsr());
        // With no key the CSR is null, and the failure is logged as code 3000 on attempt 0.
        assertTrue(logged("metric csr code=3000 attempt=0"));
    }

    @Test
    public void onlyTheKeysOwnCertificateMatches() throws Exception {
        TicketGuardHelper helper = withKey("device");
        // A second alias gives a certificate of a different key to test the mismatch against.
        withKey("other");
        assertTrue(helper.isKeyMatch(certificate("device").getEncoded()));
        // The matching certificate must log no mismatch; only the foreign one does.
        assertFalse(logged("metric key_mismatch"));
        assertFalse(helper.isKeyMatch(certificate("other").getEncoded()));
        assertTrue(logged("metric key_mismatch"));
    }

    @Test
    public void signatureIsVerifiedByTheKeysCertificate() throws Exception {
        byte[] request = "ticket request 42".getBytes();
        byte[] signature = withKey("device").sign(request, "ticket");
        // Uses the helper's own algorithm constant, so the verifier checks with the same scheme
        // the helper signs with, through the certificate's public key.
        Signature verifier = Signature.getInstance(TicketGuardHelper.SIGNATURE_ALGORITHM);
        verifier.initVerify(certificate("device"));
        verifier.update(request);
        assertTrue(verifier.verify(signature));
        assertTrue(logged("metric sign code=0 source=ticket"));
    }
}
