/*
 * Encrypts and decrypts streams with AES in GCM mode. Both methods hash the seed string with
 * SHA-256 into a 32-byte AES key and use the passphrase's UTF-8 bytes as the IV with a 128-bit
 * tag, so a stream decrypts only with the same seed and passphrase.
 */
package it.welneno.cryptography.algorithm;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public class SymmetricAesGCM {

  /**
   * Crypt
   * 
   * @param seed_chiave
   * @param pass_phrase
   * @param is
   * @param output_stream
   * @throws Exception
   */
  public static void crypt(String seed_chiave,String pass_phrase,InputStream is,OutputStream output_stream) throws Exception{
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    byte[] seed_key_hash = messageDigest.digest(seed_chiave.getBytes(StandardCharsets.UTF_8));

    // SHA-256 always yields 32 bytes, so the key is AES-256 whatever the length of the seed
    // string.
    SecretKeySpec secretKey = new SecretKeySpec(seed_key_hash, 0, seed_key_hash.length, "AES");

    final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

    // La passphrase viene usata come IV
    GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, pass_phrase.getBytes(StandardCharsets.UTF_8));

    cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);

    // Closing the CipherOutputStream runs the final GCM step that appends the 16-byte tag. It also
    // closes output_stream, so callers cannot write to it afterwards.
    try(CipherOutputStream cipher_output_stream = new CipherOutputStream(output_stream, cipher)){
      IOUtils.copy(is, cipher_output_stream);
    }
  }
  
  /**
   * Decrypt
   * 
   * @param seed_chiave
   * @param pass_phrase
   * @param is
   * @param output_stream
   * @throws Exception
   */
  public static void decrypt(String seed_chiave,String pass_phrase,InputStream is,OutputStream output_stream) throws Exception {
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    byte[] seed_key_hash = messageDigest.digest(seed_chiave.getBytes(StandardCharsets.UTF_8));

    SecretKeySpec secretKey = new SecretKeySpec(seed_key_hash, 0, seed_key_hash.length, "AES");

    final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

    GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, pass_phrase.getBytes(StandardCharsets.UTF_8));

    cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);

    // CipherInputStream segnala il tag non valido (passphrase errata o dato alterato) con una IOException
    try(output_stream){
      // Only output_stream is closed here, and the input stream is left for the caller to close.
      IOUtils.copy(new CipherInputStream(is, cipher), output_stream);
    }
  }
}
