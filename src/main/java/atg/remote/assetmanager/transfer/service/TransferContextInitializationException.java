package atg.remote.assetmanager.transfer.service;

/**
 * TransferContextInitializationException indicates an error during
 * a TransferContext initialize() operation. The cause of the
 * exception, if any, can be retrieved via Throwable.getCause().
 */
public class TransferContextInitializationException
  extends Exception
{
  //-------------------------------------
  ///////////////////////////////////////
  // CONSTANTS
  ///////////////////////////////////////
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/TransferContextInitializationException.java#4 $$Change: 1179550 $";


  //-------------------------------------
  /////////////////////////////////////////
  // CONSTRUCTORS
  /////////////////////////////////////////
  //-------------------------------------
  /**
   *  These constructors build the exception from a message, a cause,
   *  or both.
   */
  public TransferContextInitializationException(String pMsg) {
    // Message only, so getCause() returns null.
    super(pMsg);
  }//ctor
  public TransferContextInitializationException
    (String pMsg, Throwable pCause){
    // Keeps both the message and the original failure.
    super(pMsg, pCause);
  }//ctor
  /**
   * Wraps another exception, such as a resolver failure. The message is taken from the cause's
   * toString() when the cause is not null.
   */
  public TransferContextInitializationException(Throwable pCause){
    super(pCause);
  }//ctor
  //---------------------------------------------------------------------------
}//end class
