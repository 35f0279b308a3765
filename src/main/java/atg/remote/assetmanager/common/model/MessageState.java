package atg.remote.assetmanager.common.model;

import java.util.List;
import java.util.Map;

/**
 * This class is used to send possible message(s) to the client.
 */
public class MessageState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/MessageState.java#4 $$Change: 1179550 $";
  
  /**
   * Hold all the general messages
   */
  private List mGeneralMessages;
  /**
   * All three collections are raw types and null until set. Nothing here keeps the display names
   * map in step with the specific messages map, so each must be filled on its own.
   */
  public void setGeneralMessages(List pGeneralMessages)
  {
    mGeneralMessages = pGeneralMessages;
  }
  public List getGeneralMessages()
  {
    return mGeneralMessages;
  }

  /**
   * Hold specific messages
   */
  private Map mSpecificMessages;
  public void setSpecificMessages(Map pSpecificMessages)
  {
    mSpecificMessages = pSpecificMessages;
  }
  public Map getSpecificMessages()
  {
    return mSpecificMessages;
  }

  /**
   * Hold the specific messages' display names
   */
  private Map mSpecificMessageDisplayNames;
  /**
   * Stored as given, not copied, so the caller's map stays shared with this object.
   */
  public void setSpecificMessageDisplayNames(Map pSpecificMessageDisplayNames)
  {
    mSpecificMessageDisplayNames = pSpecificMessageDisplayNames;
  }
  public Map getSpecificMessageDisplayNames()
  {
    return mSpecificMessageDisplayNames;
  }
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.MessageState.png
  hide empty methods
  hide empty attributes
  class MessageState
  
  MessageState : List generalMessages // this will typically be for form level messages
  MessageState : map specificMessages // this will typically be for field level messages
  MessageState : map specificMessageDisplayNames
@enduml*/
