package atg.remote.assetmanager.transfer.service;

/**
 * An exception thrown when errors occur with handling property datatypes
 * in asset transfer.
 * 
 */
@SuppressWarnings("serial")
public class PropertyDatatypeResolverException extends Exception {

  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/PropertyDatatypeResolverException.java#4 $$Change: 1179550 $";
  
  /**
   * Constructs a new PropertyDatatypeResolverException with the specified detail message.
   */
  public PropertyDatatypeResolverException(String pMessage) {
    super(pMessage);
  }
  
  /**
   * Constructs a new PropertyDatatypeResolverException with the specified detail message
   * and cause.
   */
  public PropertyDatatypeResolverException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
  
  /**
   * Constructs a new PropertyDatatypeResolverException with the specified cause.
   */
  public PropertyDatatypeResolverException(Throwable pCause) {
    // Used to wrap RepositoryException and IntrospectionException raised during descriptor
    // lookups, so callers of the resolver handle a single checked exception type.
    super(pCause);
  }

}
