/*
 * Tests EncryptionBuilder end to end for the CBC, GCM, APPALTI and PGP algorithms. Each test wraps
 * its input in a configuration over an in-memory or classpath stream, runs it through
 * encryption(type, algorithm).configuration(...).process(), and reads the result back as bytes.
 * Round trips check that decrypting with the same secret restores the input. Failure cases pin the
 * exception type, and in two cases the message, for a wrong key, username or passphrase, a missing
 * passphrase, or a missing configuration.
 */
package it.welneno.cryptography.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import it.welneno.cryptography.algorithm.EncryptionAlgorithm;
import it.welneno.cryptography.algorithm.EncryptionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.BadPaddingException;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.openpgp.PGPException;
import org.junit.Test;

public class EncryptionBuilderTest {

  /**
   * Includes a non-ASCII character, so round trips also check that multi-byte UTF-8 input
   * survives.
   */
  private static final byte[] TESTO = "Testo in chiaro: perch\u00e9 cifrarlo?".getBytes(StandardCharsets.UTF_8);

  private static <T extends BaseEncryptionConfiguration> byte[] process(EncryptionType type, EncryptionAlgorithm<T> algorithm, T configuration) throws Exception {
    // Relies on process() returning a ByteArrayOutputStream; any other stream type fails here with
    // a ClassCastException.
    return ((ByteArrayOutputStream) EncryptionBuilder.encryption(type, algorithm).configuration(configuration).process()).toByteArray();
  }

  private static InputStream stream(byte[] content) {
    return new ByteArrayInputStream(content);
  }

  private static InputStream risorsa(String nome) {
    // getResourceAsStream returns null if the fixture is not on the test classpath, so a missing
    // file surfaces inside the configuration rather than here.
    return EncryptionBuilderTest.class.getResourceAsStream("/" + nome);
  }

  @Test
  public void cbcRoundTrip() throws Exception {
    byte[] cifrato = process(EncryptionType.CRYPT, EncryptionAlgorithm.CBC, new CBCConfiguration(stream(TESTO), "chiave"));
    assertArrayEquals(TESTO, process(EncryptionType.DECRYPT, EncryptionAlgorithm.CBC, new CBCConfiguration(stream(cifrato), "chiave")));

    byte[] con_username = process(EncryptionType.CRYPT, EncryptionAlgorithm.CBC, new CBCConfiguration(stream(TESTO), "chiave", "mario"));
    assertArrayEquals(TESTO, process(EncryptionType.DECRYPT, EncryptionAlgorithm.CBC, new CBCConfiguration(stream(con_username), "chiave", "mario")));
    // Same ciphertext and key but a different username, so decryption is expected to fail at
    // unpadding rather than yield wrong bytes.
    assertThrows(BadPaddingException.class,
        () -> process(EncryptionType.DECRYPT, EncryptionAlgorithm.CBC, new CBCConfiguration(stream(con_username), "chiave", "luigi")));
  }

  @Test
  public void gcmRoundTrip() throws Exception {
    byte[] cifrato = process(EncryptionType.CRYPT, EncryptionAlgorithm.GCM, new GCMConfiguration("passphrase", stream(TESTO)));
    assertArrayEquals(TESTO, process(EncryptionType.DECRYPT, EncryptionAlgorithm.GCM, new GCMConfiguration("passphrase", stream(cifrato))));
    // The passphrase differs from the original only in its last character; the test expects an
    // IOException, not a cipher exception.
    assertThrows(IOException.class, () -> process(EncryptionType.DECRYPT, EncryptionAlgorithm.GCM, new GCMConfiguration("passphrasf", stream(cifrato))));
    // An empty passphrase is expected to be rejected already when encrypting.
    assertThrows(InvalidAlgorithmParameterException.class, () -> process(EncryptionType.CRYPT, EncryptionAlgorithm.GCM, new GCMConfiguration("", stream(TESTO))));
  }

  @Test
  public void appaltiRoundTrip() throws Exception {
    String valore = "Codice CIG: 1234-AB/cd";
    byte[] cifrato = process(EncryptionType.CRYPT, EncryptionAlgorithm.APPALTI, new LegacyConfiguration(valore));
    // Output from APPALTI is expected to start with '!', which marks a value as already encrypted.
    assertEquals('!', cifrato[0]);
    // new String uses the platform charset in both directions, which suffices here because the
    // value is ASCII.
    assertEquals(valore, new String(process(EncryptionType.DECRYPT, EncryptionAlgorithm.APPALTI, new LegacyConfiguration(new String(cifrato)))));
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> process(EncryptionType.DECRYPT, EncryptionAlgorithm.APPALTI, new LegacyConfiguration(valore)));
    assertEquals("Il codice non \u00e8 gi\u00e0 stato cifrato", e.getMessage());
  }

  @Test
  public void pgpRoundTrip() throws Exception {
    byte[] cifrato = process(EncryptionType.CRYPT, EncryptionAlgorithm.PGP, new PGPConfiguration(risorsa("public.asc"), stream(TESTO)));
    assertArrayEquals(TESTO, process(EncryptionType.DECRYPT, EncryptionAlgorithm.PGP, new PGPConfiguration(risorsa("secret.asc"), stream(cifrato), "segreto")));
    // Decrypts a fixture message, not one produced by this test, so it checks compatibility with
    // externally encrypted input.
    assertEquals("messaggio cifrato da gpg", new String(process(EncryptionType.DECRYPT, EncryptionAlgorithm.PGP,
        new PGPConfiguration(risorsa("secret.asc"), risorsa("message.asc"), "segreto")), StandardCharsets.UTF_8));
  }

  @Test
  public void pgpPassphraseErrata() throws Exception {
    byte[] messaggio = IOUtils.toByteArray(risorsa("message.asc"));
    assertThrows(PGPException.class,
        () -> process(EncryptionType.DECRYPT, EncryptionAlgorithm.PGP, new PGPConfiguration(risorsa("secret.asc"), stream(messaggio), "sbagliata")));
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> process(EncryptionType.DECRYPT, EncryptionAlgorithm.PGP, new PGPConfiguration(risorsa("secret.asc"), stream(messaggio))));
    assertEquals("La passphrase \u00e8 obbligatoria per la decifratura PGP", e.getMessage());
  }

  @Test
  public void senzaConfigurazione() {
    assertThrows(RuntimeException.class, () -> EncryptionBuilder.encryption(EncryptionType.CRYPT, EncryptionAlgorithm.CBC).process());
  }
}
