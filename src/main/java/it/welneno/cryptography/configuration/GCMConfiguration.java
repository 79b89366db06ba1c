/*
 * Binds a passphrase and a content stream to SymmetricAesGCM, calling decrypt for DECRYPT and
 * crypt otherwise. Both calls pass the same seed string, so the derived key matches and only the
 * passphrase sets the IV.
 */
package it.welneno.cryptography.configuration;

import it.welneno.cryptography.algorithm.EncryptionType;
import it.welneno.cryptography.algorithm.SymmetricAesGCM;

import java.io.InputStream;
import java.io.OutputStream;

public class GCMConfiguration extends BaseEncryptionConfiguration {
  
  /** Passphrase utilizzata per effettuare la cifratura */
  private String passphrase;
  /** Contenuto da cifrare */
  private InputStream content;
  
  public GCMConfiguration(String passphrase,InputStream content) {
    this.passphrase = passphrase;
    this.content = content;
  }

  @Override
  void process(EncryptionType type, OutputStream output_stream) throws Exception {
    if(type == EncryptionType.DECRYPT)
      SymmetricAesGCM.decrypt("seed-da-decidere",passphrase,content,output_stream);
    else
      SymmetricAesGCM.crypt("seed-da-decidere",passphrase,content,output_stream);
  }
}
