package it.normenix.eldasoft.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Encryption and decryption helpers using AES in CBC mode with PKCS5 padding.
 *
 */
public class SymmetricEncryptionUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * Nothing carries an IV from the encoder to the decoder, so it is fixed: 16 zero bytes.
	 */
	private static final byte[] IV = new byte[16];

	/**
	 * Returns a cipher that encrypts with the AES key derived from the given key bytes.
	 */
	public static Cipher getEncoder(byte[] key) throws GeneralSecurityException {
		// A null username leaves the digest over the key bytes alone, so this and getEncoder(key,
		// null) yield the same cipher key.
		return getCipher(Cipher.ENCRYPT_MODE, key, null);
	}

	/**
	 * Returns a cipher that encrypts with the AES key derived from the given key bytes and username.
	 */
	public static Cipher getEncoder(byte[] key, String username) throws GeneralSecurityException {
		return getCipher(Cipher.ENCRYPT_MODE, key, username);
	}

	/**
	 * Returns a cipher that decrypts what {@link #getEncoder(byte[])} encrypted with the same key.
	 */
	public static Cipher getDecoder(byte[] key) throws GeneralSecurityException {
		return getCipher(Cipher.DECRYPT_MODE, key, null);
	}

	/**
	 * Returns a cipher that decrypts what {@link #getEncoder(byte[], String)} encrypted with the
	 * same key and username.
	 */
	public static Cipher getDecoder(byte[] key, String username) throws GeneralSecurityException {
		return getCipher(Cipher.DECRYPT_MODE, key, username);
	}

	/**
	 * Reads the entire input into memory and runs it through the cipher in one step, so a wrong key
	 * ends in the cipher's exception; the output stream is flushed but left open.
	 */
	public static void translate(Cipher cipher, InputStream input, OutputStream output) throws GeneralSecurityException, IOException {
		// PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes give 32 output bytes and
		// empty input gives 16.
		output.write(cipher.doFinal(IOUtils.toByteArray(input)));
		output.flush();
	}

	/**
	 * The AES key is the SHA-256 digest of the key bytes followed, when given, by the username's
	 * UTF-8 bytes.
	 */
	private static Cipher getCipher(int mode, byte[] key, String username) throws GeneralSecurityException {
		// SHA-256 always yields 32 bytes, so the cipher key is AES-256 whatever the length of the
		// key bytes.
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(key);
		// An empty username adds no bytes, so it derives the same key as a null one.
		if (username != null) {
			digest.update(username.getBytes(StandardCharsets.UTF_8));
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(digest.digest(), "AES"), new IvParameterSpec(IV));
		return cipher;
	}

}
