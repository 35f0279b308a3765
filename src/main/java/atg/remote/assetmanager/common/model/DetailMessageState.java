package atg.remote.assetmanager.common.model;

/**
 * This class is used to send a message to the client with a title. The Title property
 * is entirely optional.
 */
public class DetailMessageState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/DetailMessageState.java#4 $$Change: 1179550 $";

  /**
   * Defaults to 0, which equals MESSAGE_TYPE_SUCCESS, so a message whose type is never set reads
   * as a success. ResultStateImpl.isFailure treats only MESSAGE_TYPE_ERROR (3) as a failure.
   */
  private int mMessageType;
  
  public void setMessageType(int pMessageType)
  {
    mMessageType = pMessageType;
  }

  public int getMessageType()
  {
    return mMessageType;
  }
                                
  private String mMessage;
  
  public void setMessage(String pMessage)
  {
    mMessage = pMessage;
  }

  public String getMessage()
  {
    return mMessage;
  }

  private String mDetails;

  public void setDetails(String pDetails)
  {
    mDetails = pDetails;
  }

  public String getDetails()
  {
    return mDetails;
  }

  /**
   * Null when the message has no title. The two-argument add methods of ResultStateImpl always
   * leave it null.
   */
  private String mTitle;
  
  public void setTitle(String pTitle)
  {
    mTitle = pTitle;
  }

  public String getTitle()
  {
    return mTitle;
  }
                                
/**
 * Constant variables to represent message types.
 */    
  /** Message type is sucess */ 
  public static int MESSAGE_TYPE_SUCCESS = 0;
  /** Message type is info */ 
  public static int MESSAGE_TYPE_INFO = 1;
  /** Message type is warning */ 
  public static int MESSAGE_TYPE_WARNING = 2;
  /** Message type is error */ 
  public static int MESSAGE_TYPE_ERROR = 3;
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.DetailMessageState.png
  hide empty methods
  hide empty attributes
  class DetailMessageState
  
  DetailMessageState : int messageType
  DetailMessageState : String message
  DetailMessageState : String title
  DetailMessageState : String details
@enduml*/
