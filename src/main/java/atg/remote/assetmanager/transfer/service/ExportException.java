/*
 * Checked exception for failed exports: ExportEngine throws it with a formatted bundle message, or
 * wraps IO, repository, resolver and context-initialization failures in it.
 */
package atg.remote.assetmanager.transfer.service;

/**
 * Thrown when error occurs during transfer export operation.
 */
public class ExportException
     extends java.lang.Exception
{
  //-------------------------------------
  /**
   * $Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ExportException.java#4 $
   */
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ExportException.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------
  public ExportException(String pMessage) {
    super(pMessage);
  }

  /**
   * Keeps a readable message along with the underlying cause.
   */
  public ExportException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  /**
   * With only a cause, the message becomes the cause's toString(), as java.lang.Throwable defines.
   */
  public ExportException(Throwable pCause) {
    super(pCause);
  }
}
