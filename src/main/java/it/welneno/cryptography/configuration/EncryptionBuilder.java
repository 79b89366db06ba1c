package it.welneno.cryptography.configuration;

import it.welneno.cryptography.algorithm.EncryptionAlgorithm;
import it.welneno.cryptography.algorithm.EncryptionType;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * T binds the configuration to the algorithm at compile time: GCM accepts only GCMConfiguration.
 * Beyond that, the algorithm plays no part in process.
 */
public class EncryptionBuilder<T extends BaseEncryptionConfiguration> {
  /** Tipo di operazione considerata */
  private EncryptionType type;
  /** Algoritmo che serve per capire quello che è il tipo di cifratura da effettuare*/
  private EncryptionAlgorithm<T> algorithm;
  /** Classe di configurazione della cifratura*/
  private T configuration;
  /** Stream di output*/
  private OutputStream output_stream = new ByteArrayOutputStream();
  
  private EncryptionBuilder(EncryptionType type,EncryptionAlgorithm<T> algorithm) {
    if(type == null)
      throw new RuntimeException("L'encryption type deve essere specificato DECIFRA/CIFRA");
    
    if(algorithm == null)
      throw new RuntimeException("L'algoritmo di cifratura deve essere specificato CBC/GCM...");
    
    this.type = type;
    this.algorithm = algorithm;
  }
  
  /**
   * Permette di costruire la configurazione da utilizzare per la cifratura. Il costruttore 
   * necessita di sapere per quale tipo di operazione deve essere settati:
   * <ul>
   *   <li>{@link EncryptionType#DECRYPT}</li>
   *   <li>{@link EncryptionType#CRYPT}</li>
   * </ul>
   * e xche algoritmo:
   * <ul>
   *   <li>{@link EncryptionAlgorithm#CBC}</li>
   *   <li>{@link EncryptionAlgorithm#GCM}</li>
   *   <li>{@link EncryptionAlgorithm#APPALTI}</li>
   *   <li>{@link EncryptionAlgorithm#PGP}</li>
   * </ul>
   * 
   * @param type
   * @param algorithm
   * @return
   */
  public static <T extends BaseEncryptionConfiguration> EncryptionBuilder<T> encryption(EncryptionType type,EncryptionAlgorithm<T> algorithm) {
    return new EncryptionBuilder<>(type, algorithm);
  }
  
  /**
   * Imposta la configurazione per la cifratura
   * 
   * @param configuration
   * @return
   */
  public EncryptionBuilder<T> configuration(T configuration){
    this.configuration = configuration;
    return this;
  }
  
  /**
   * Imposta lo stream di output
   * 
   * @param output_stream
   * @return
   */
  public <X extends OutputStream> EncryptionBuilder<T> output_stream(X output_stream){
    // A null value is accepted here and fails only inside the configuration.
    this.output_stream = output_stream;
    return this;
  }
  
  /**
   * Effettua le operazioni richieste e restituisce lo stream sul quale le ha effettuate
   * 
   * @return
   * @throws Exception
   */
  public OutputStream process() throws Exception {
    // The configuration is checked only here. Calling configuration(null) earlier is allowed.
    if(configuration == null)
      throw new RuntimeException("La configurazione e' obbligatoria per la cifratura di uno stream/stringa/byte[]");
    
    configuration.process(type,output_stream);
    
    // This returns the same instance that was written to. GCM may already have closed it, which
    // does not affect a ByteArrayOutputStream.
    return output_stream;
  }
}
