package atg.remote.assetmanager.common.model;

import atg.flex.messaging.services.ResultState;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to collect the results of service calls.
 */
public class ResultStateImpl implements ResultState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/ResultStateImpl.java#4 $$Change: 1179550 $";

  /**
   * Null until the first add call or setMessages. Messages keep the order in which they were
   * added.
   */
  private List<DetailMessageState> mMessages;
  
  /**
   * Get the list of messages.
   * 
   * @return a list of detailed messages
   */
  public List<DetailMessageState> getMessages()
  {
    return mMessages;
  }
  
  /**
   * Set the list of messages.
   * 
   * @param pMessages a list of detailed messages
   */
  public void setMessages(List<DetailMessageState> pMessages)
  {
    mMessages = pMessages;
  }

  /**
   * Returns true if this ResultState object records one or more failures.
   * Failures are represented by messages with MESSAGE_TYPE_ERROR message type.
   * 
   * @return true if the such message exists in list of messages
   */
  public boolean isFailure()
  {
    // No list means no messages and so no failure. An empty list also yields false.
    if (getMessages() == null)
    {
      return false;
    }
    // Stops at the first error message, since success, info and warning messages never make this
    // true. A null entry in a list given to setMessages throws NullPointerException here.
    for (DetailMessageState message : getMessages())
    {
      if (message.getMessageType() == DetailMessageState.MESSAGE_TYPE_ERROR)
      {
        return true;
      }
    }
    // setFailure stores nothing, so calling setFailure(true) never changes this result.
    return false;
  }

  /**
   * The isFailure value is calculated from messages in list.
   * So this method has no effect, but must be present to satisfy 
   * the compiler when implementing the interface. 
   * 
   * @param pFailure ignored
   */
  public void setFailure(boolean pFailure)
  {
  }

  /**
   * Add a success message to this ResultState object
   * 
   * @param pTitle Title of the message
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   */
  public void addSuccessMessage(String pTitle, String pMessage, String pDetails)
  {
    // The typed add methods differ only in the type constant passed, and only addErrorMessage
    // affects isFailure.
    addMessage(pTitle, pMessage, pDetails, DetailMessageState.MESSAGE_TYPE_SUCCESS);
  }

  /**
   * Add a info message to this ResultState object
   * 
   * @param pTitle Title of the message
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   */
  public void addInfoMessage(String pTitle, String pMessage, String pDetails)
  {
    addMessage(pTitle, pMessage, pDetails, DetailMessageState.MESSAGE_TYPE_INFO);
  }

  /**
   * Add a warning message to this ResultState object
   * 
   * @param pTitle Title of the message
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   */
  public void addWarningMessage(String pTitle, String pMessage, String pDetails)
  {
    addMessage(pTitle, pMessage, pDetails, DetailMessageState.MESSAGE_TYPE_WARNING);
  }

  /**
   * Add a error message to this ResultState object
   * 
   * @param pTitle Title of the message
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   */
  public void addErrorMessage(String pTitle, String pMessage, String pDetails)
  {
    addMessage(pTitle, pMessage, pDetails, DetailMessageState.MESSAGE_TYPE_ERROR);
  }

  /**
   * Add a success message with no title to this ResultState object
   * 
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   */
  public void addSuccessMessage(String pMessage, String pDetails)
  {
    // Passes a null title, which DetailMessageState allows for untitled messages.
    addMessage(null, pMessage, pDetails, DetailMessageState.MESSAGE_TYPE_SUCCESS);
  }
  
  /**
   * Add a info message with no title to this ResultState object
   * 
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   */
  public void addInfoMessage(String pMessage, String pDetails)
  {
    addMessage(null, pMessage, pDetails, DetailMessageState.MESSAGE_TYPE_INFO);
  }
  
  /**
   * Add a warning message with no title to this ResultState object
   * 
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   */
  public void addWarningMessage(String pMessage, String pDetails)
  {
    addMessage(null, pMessage, pDetails, DetailMessageState.MESSAGE_TYPE_WARNING);
  }
  
  /**
   * Add a error message with no title to this ResultState object
   * 
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   */
  public void addErrorMessage(String pMessage, String pDetails)
  {
    addMessage(null, pMessage, pDetails, DetailMessageState.MESSAGE_TYPE_ERROR);
  }

  /**
   * Create a message to be added to list from parameters passed
   * 
   * @param pTitle Title of the message
   * @param pMessage Shortened message used in status bar
   * @param pDetails Complete version of the message
   * @param pType Type of the message
   */
  private void addMessage(String pTitle, String pMessage, String pDetails, int pType)
  {
    DetailMessageState msg = new DetailMessageState();
    msg.setMessageType(pType);
    msg.setTitle(pTitle);
    msg.setMessage(pMessage);
    msg.setDetails(pDetails);
    
    // Lazy creation keeps the list null for a result with no messages, which callers of
    // getMessages must allow for.
    if (getMessages() == null)
    {
      setMessages(new ArrayList<DetailMessageState>());
    }
    // Appends to whatever list is current, including one passed to setMessages, so that caller's
    // list changes too. An unmodifiable list there makes this throw UnsupportedOperationException.
    getMessages().add(msg);
  }
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.ResultStateImpl.png
  hide empty methods
  hide empty attributes
  hide members
  class ResultStateImpl
  interface ResultState
  DetailMessageState <-- ResultStateImpl
  ResultStateImpl..|>ResultState
  
  class DetailMessageState
  {
    int messageType
    String message
    String title
    String details
  }
  
@enduml*/
