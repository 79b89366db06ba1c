/*
 * Writes the legacy-encrypted or decrypted form of one string to the output stream in a single
 * write, taking the string as bytes in the platform default charset.
 */
package it.welneno.cryptography.configuration;

import it.welneno.cryptography.algorithm.EncryptionLegacyUtils;
import it.welneno.cryptography.algorithm.EncryptionType;

import java.io.OutputStream;

public class LegacyConfiguration extends BaseEncryptionConfiguration {
  private String value;
  
  public LegacyConfiguration(String value){
    this.value = value;
  }

  @Override
  void process(EncryptionType type, OutputStream output_stream) throws Exception {
    // A null value yields an empty array, so nothing is written.
    if(type == EncryptionType.DECRYPT)
      output_stream.write(EncryptionLegacyUtils.decrypt(value != null ? value.getBytes() : null));
    else
      output_stream.write(EncryptionLegacyUtils.encrypt(value != null ? value.getBytes() : null));
  }
}
