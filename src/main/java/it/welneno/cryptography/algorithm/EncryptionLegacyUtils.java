package it.welneno.cryptography.algorithm;

/**
 * This class holds only static helpers; the private constructor prevents instances.
 */
public class EncryptionLegacyUtils {

  /** Questo carattere serve per capire se il dato è già stato cifrato */
  private static final char MARCATORE_DATO_CIFRATO = '!';

  /**
   * Both tables must hold the same set of bytes, or calculate_char gets -1 and fails with an index
   * error. Reordering either table changes every output, so data encrypted earlier no longer
   * decrypts.
   */
  private static final byte[] BA_CHIARO = 
      "38APNuB9:]h[q5TUmHi;<6EOox\"#IJble$%&KyF./071Zt v?@gcpC>Sk2nV4MDzdQRw,-^_asL)*+WfXYG'(r=j".getBytes();

  private static final byte[] BA_SCURO = 
      "tv?@APQ RS\"#IJbcde$%&'(rs8oFNpC9:;<=>B]huw,-./071Z[q5TUVxyzKL)*+WfgmHijk2nD34Ml^_a6EOXYG".getBytes();

  private EncryptionLegacyUtils() {

  }

  /**
   * Metodo per decifrare
   * 
   * Vedere {@link EncryptionLegacyUtils#encrypt(byte[]) } per informazioni
   * sull'algoritmo
   * 
   * @param to_decrypt
   * @return
   */
  public static byte[] decrypt(byte[] to_decrypt){
    byte[] result = new byte[0];
    if(to_decrypt != null && to_decrypt.length > 0) {
      if (to_decrypt[0] != MARCATORE_DATO_CIFRATO) {
        throw new RuntimeException("Il codice non \u00e8 gi\u00e0 stato cifrato");
      }
      result = new byte[to_decrypt.length - 1];
      int result_index;
      int pos;

      // Inverto l'algoritmo usato in cifratura.
      for (int index = 0; index < result.length; index++) {
        pos = findPosCarattere(BA_SCURO, to_decrypt[index + 1]);
        // The output is reversed, and the rotation counts match. For "ab", encrypt puts 'a' at
        // position 2 with rotation 1 and 'b' at position 1 with rotation 0. Here index 0 reads 'b'
        // back with rotation 0.
        result_index = (result.length - index) -1;
        if (pos >= 0) {
          result[result_index] = calculate_char(BA_SCURO,BA_CHIARO,index,pos);
        } else {
          // Bytes not found in the table are copied unchanged, only mirrored in position.
          result[result_index] = to_decrypt[index + 1];
        }
      }
    }
    return result;
  }

  /**
   * Metodo per cifrare
   * 
   * Per ogni carattere del byte cerco nel BA la lettera corrispondente.
   * 
   * Scoprire il carattere corretto dello byte passato nel metodo, mi consiste di
   * ruotare (X volte) nel bytes tanti caratteri dei bytes BA_CHIARO e cercare il
   * carattere equivalente dal BA_SCURO.
   * 
   * Il ciclo di ROTAZIONE dipende dalla posizione i-esima nel bytes.
   * Il risultato è in ordine inverso e preceduto dal marcatore di dato cifrato.
   * 
   * !!! LA ROTAZIONE DEVE DARE LE STESSE POSIZIONI SIA
   * NEL CIFRA che DECIFRA (vedi calculate_char)
   * 
   * @param to_crypt
   * @return
   */
  public static byte[] encrypt(byte[] to_crypt){
    byte[] result = new byte[0];
    
    if(to_crypt != null && to_crypt.length !=0) {
      result = new byte[to_crypt.length + 1];
      // The output is always one byte longer than the input. Decrypt checks only this first byte.
      result[0] = MARCATORE_DATO_CIFRATO;
      int result_index;
      int pos;
      for (int index = 0; index < result.length -1; index++) {
        pos = findPosCarattere(BA_CHIARO, to_crypt[index]);
        result_index = (result.length - index) -1;
        if (pos >= 0) {
          result[result_index] = calculate_char(BA_CHIARO,BA_SCURO,to_crypt.length - 1 - index,pos);
        } else {
          result[result_index] = to_crypt[index];
        }
      }
    }
    return result;
  }

  /**
   * Ruota il carattere tra i due alfabeti un numero di volte che dipende da char_index
   * e restituisce il carattere ottenuto in dest
   * 
   * @param source
   * @param dest
   * @param char_index
   * @param initial_pos
   * @return
   */
  private static byte calculate_char (byte[] source,byte[] dest,int char_index,int initial_pos) {
    int pos = initial_pos;
    // There are 17*(13*k+23) rounds: k=0 gives 391 and k=1 gives 612. The count grows with
    // position and each round scans the table, so the cost grows quadratically with input length.
    for (int round = 0; round <= 17 * (13 * char_index + 23) - 1; round++) {
      pos = findPosCarattere(source, dest[pos]);
    }
    return dest[pos];
  }

  /**
   * @param bytes
   * @param car
   * @return la posizione del carattere, -1 se non trovato
   */
  private static int findPosCarattere(byte[] bytes, byte car) {
    // This returns the first match. It returns -1 for a null table or a missing byte.
    int posizione = -1;
    if (bytes != null) {
      for (int i = 0; i < bytes.length; i++) {
        if (car == bytes[i]) {
          posizione = i;
          break;
        }
      }
    }
    return posizione;
  }
}
