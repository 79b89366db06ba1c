/*
 * Holds a key stream, a content stream and an optional passphrase for PGPEncryptionUtils.
 * Encryption uses only the key and the content, while decryption also needs the passphrase, which
 * only the three-argument constructor sets.
 */
package it.welneno.cryptography.configuration;

import it.welneno.cryptography.algorithm.EncryptionType;
import it.normenix.eldasoft.security.PGPEncryptionUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class PGPConfiguration extends BaseEncryptionConfiguration{
  /** Chiave dalla quale estrarre la chiave pubblica o privata */
  private final InputStream key;
  /** Il contenuto da cifrare */
  private final InputStream content;
  /** Facoltativa, se presente indica l'utilizzo della chiave privata */
  private final String pass_phrase;
  
  public PGPConfiguration(InputStream key,InputStream content){
    this.key = key;
    this.content = content;
    this.pass_phrase = null;
  }
  
  public PGPConfiguration(InputStream key,InputStream content,String pass_phrase){
    this.key = key;
    this.content = content;
    // Rejecting null here means a null pass_phrase can come only from the two-argument
    // constructor, and process relies on that to refuse decryption.
    if(pass_phrase == null)
      throw new RuntimeException("La passphrase \u00e8 obbligatoria, se non la si vuole specificare, utilizzare il costruttore senza");
    this.pass_phrase = pass_phrase;
  }

  @Override
  void process(EncryptionType type, OutputStream output_stream) throws Exception {
    if(type == EncryptionType.DECRYPT){
      if(pass_phrase == null)
        throw new RuntimeException("La passphrase \u00e8 obbligatoria per la decifratura PGP");
      PGPEncryptionUtils.decrypt(key, pass_phrase, content, output_stream);
    }else{
      // Any type other than DECRYPT encrypts, and the passphrase is ignored even when it is set.
      PGPEncryptionUtils.encrypt(key, content, output_stream);
    }
  }
}
