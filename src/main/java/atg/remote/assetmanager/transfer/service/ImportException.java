package atg.remote.assetmanager.transfer.service;

/**
 * This class represents ImportExceptions that can be thrown anywhere in the content import workflow.
 */
public class ImportException extends Exception {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ImportException.java#4 $$Change: 1179550 $";

  /**
   * Create a generic exception with no interesting properties other than a custom error message
   * @param pMessage an error message, if one does not exist, pass null
   */
  public ImportException(String pMessage) {
    super(pMessage);
  }

  /**
   * The message comes from the cause, as with any Throwable built this way.
   */
  public ImportException(Throwable pCause) {
    super(pCause);
  }

  /**
   * importAssets uses this form, with the failing exception's message and the exception itself.
   */
  public ImportException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  /**
   * Create the basic import exception without a message or a cause
   */
  public ImportException(){}
}
