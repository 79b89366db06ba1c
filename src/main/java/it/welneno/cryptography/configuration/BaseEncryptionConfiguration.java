package it.welneno.cryptography.configuration;

import it.welneno.cryptography.algorithm.EncryptionType;

import java.io.OutputStream;

/**
 * process is package-private, so it can be implemented and called only from this package.
 */
public abstract class BaseEncryptionConfiguration {
  /**
   * Effettua le operazioni indicate dalla configurazione
   * 
   * @param type
   * @param output_stream
   * @throws Exception
   */
  abstract void process(EncryptionType type,OutputStream output_stream) throws Exception;
}
