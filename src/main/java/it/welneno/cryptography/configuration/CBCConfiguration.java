/*
 * Carries an input stream, a key and an optional username for a CBC operation. When processed, it
 * gets a cipher from SymmetricEncryptionUtils for the requested direction and streams the input
 * through it into the given output.
 */
package it.welneno.cryptography.configuration;

import it.welneno.cryptography.algorithm.EncryptionType;
import it.normenix.eldasoft.security.SymmetricEncryptionUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;

import javax.crypto.Cipher;

public class CBCConfiguration extends BaseEncryptionConfiguration{
  /** Modella la stream sul quale effettuare l'operazione */
  private InputStream input;
  /** Chiave */
  private byte[] encryption_key;
  /** Username facoltativo usato per la cifratura */
  private Optional<String> username;

  public CBCConfiguration(InputStream input, String key){
    this.input = input;
    // String keys become bytes in the platform default charset, so a non-ASCII key may give
    // different bytes on different platforms.
    this.encryption_key = key.getBytes();
    this.username = Optional.empty(); 
  }

  public CBCConfiguration(InputStream input, String key, String username){
    this.input = input;
    this.encryption_key = key.getBytes();
    // A null username gives an empty Optional, so process falls back to the key-only cipher.
    this.username = Optional.ofNullable(username);
  }

  public CBCConfiguration(InputStream input, byte[] key) {
    this.input = input;
    // The array is stored without copying, so later changes made by the caller alter the key used.
    this.encryption_key = key;
    this.username = Optional.empty();
  }

  public CBCConfiguration(InputStream input, byte[] key, String username) {
    this.input = input;
    this.encryption_key = key;
    this.username = Optional.ofNullable(username);
  }

  @Override
  void process(EncryptionType type, OutputStream output_stream) throws Exception {
    Cipher cipher = null;

    if(type == EncryptionType.DECRYPT){
      if(username.isPresent()) {
        cipher = SymmetricEncryptionUtils.getDecoder(encryption_key, username.get());
      }else{
        cipher = SymmetricEncryptionUtils.getDecoder(encryption_key);
      }
    }else{
      if(username.isPresent()) {
        cipher = SymmetricEncryptionUtils.getEncoder(encryption_key, username.get());
      }else{
        cipher = SymmetricEncryptionUtils.getEncoder(encryption_key);
      }
    }

    SymmetricEncryptionUtils.translate(cipher, input, output_stream);
  }
}
