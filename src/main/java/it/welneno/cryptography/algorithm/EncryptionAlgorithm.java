package it.welneno.cryptography.algorithm;

import it.welneno.cryptography.configuration.BaseEncryptionConfiguration;
import it.welneno.cryptography.configuration.CBCConfiguration;
import it.welneno.cryptography.configuration.GCMConfiguration;
import it.welneno.cryptography.configuration.LegacyConfiguration;
import it.welneno.cryptography.configuration.PGPConfiguration;

/**
 * Modella l'algoritmo di cifratura che viene utilizzato
 * 
 * @param <T> la classe di configurazione associata all'algoritmo
 */
public class EncryptionAlgorithm<T extends BaseEncryptionConfiguration>{
  
  /**
   * These names are only labels stored in each constant. Nothing in this class looks an algorithm
   * up by name.
   */
  public static final String CBC_NAME = "CBC";
  public static final String GCM_NAME = "GCM";
  public static final String APPALTI_NAME = "APPALTI";
  public static final String PGP_NAME = "PGP";

  /** Algoritmo che identifica quello che sarà lo stream di cifratura da utilizzare */
  public static final EncryptionAlgorithm<CBCConfiguration> CBC = new EncryptionAlgorithm<>(CBCConfiguration.class,CBC_NAME); 
  /**
   * The constructor is private, so these four constants are the only instances. The type parameter
   * ties each one to the configuration class that EncryptionBuilder will accept for it.
   */
  public static final EncryptionAlgorithm<GCMConfiguration> GCM = new EncryptionAlgorithm<>(GCMConfiguration.class, GCM_NAME);
  public static final EncryptionAlgorithm<LegacyConfiguration> APPALTI = new EncryptionAlgorithm<>(LegacyConfiguration.class, APPALTI_NAME);
  public static final EncryptionAlgorithm<PGPConfiguration> PGP = new EncryptionAlgorithm<>(PGPConfiguration.class, PGP_NAME);
  
  /** La classe di configurazione */
  private final Class<T> configuration;
  /** Il nome che identifica l'algoritmo */
  private final String name;
  
  /**
   * Costruttore per generare le varie istanze costanti
   * 
   * @param configuration
   * @param name
   */
  private EncryptionAlgorithm(Class<T> configuration,String name){
    // Only the static constants call this constructor, so a failure here surfaces while the class
    // is initialized, as an ExceptionInInitializerError.
    if(configuration == null)
      throw new RuntimeException("La classe di configurazione non pu\u00f2 essere nulla");
    
    if(name == null)
      throw new RuntimeException("Il nome della classe di configurazione non pu\u00f2 essere nulla");
    
    this.configuration = configuration;
    this.name = name;
  }

  /**
   * Restituisce la classe di configurazione che è associata all'algoritmo
   * 
   * @return
   */
  public Class<T> configuration(){
    return configuration;
  }
  
  /**
   * Restituisce il nome che identifica l'algoritmo
   * 
   * @return
   */
  public String name() {
    return name;
  }
}
