package it.welneno.cryptography.algorithm;

/**
 * Modella il possibile tipo di operazioni che si possono effettuare con lo stream:
 *  - {@link EncryptionType#DECRYPT}
 *  - {@link EncryptionType#CRYPT}
 */
public enum EncryptionType {
  /**
   * Each configuration treats any value other than DECRYPT as encryption.
   */
  DECRYPT,
  CRYPT
}
