package atg.remote.controlcenter.service;

/**
 * This exception is thrown when an exception is encountered during the 
 * the parsing/processing of application configuration.
 *
 */
public class ApplicationConfigurationException extends Exception {
  //-------------------------------------
  // constants
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationConfigurationException.java#4 $$Change: 1179550 $";
  
  /**
   * Serialized instances stay compatible only while this value is unchanged.
   */
  private static final long serialVersionUID = 1992392695384873494L;

  /**
   * Constructor
   * @param pMsg
   * @param pCause
   */
  public ApplicationConfigurationException(String pMsg, Throwable pCause) {
    super(pMsg, pCause);
  }
  
  /**
   * Constructor
   * @param pCause
   */
  public ApplicationConfigurationException(Throwable pCause) {
    // Throwable takes the message from the cause's toString(), or null when the cause is null.
    super(pCause);
  }
  
  /**
   * Constructor
   * @param pMsg
   */
  public ApplicationConfigurationException(String pMsg) {
    super(pMsg);
  }

}
