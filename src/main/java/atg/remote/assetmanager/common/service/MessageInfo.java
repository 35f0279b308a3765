/*
 * Holds a message's text along with an optional key, key display name and code, filled through
 * constructors or setters, and renders the key and text as one string.
 */
package atg.remote.assetmanager.common.service;

public class MessageInfo {

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/MessageInfo.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-----------------------------------------------------------------------------------
  // Variables
  //-----------------------------------------------------------------------------------
  //Message text
  private String mMessage;
  //Message key
  private String mMessageKey;
  // Message key display name of the message key from which Message was obtained
  private String mMessageKeyDisplayName;
  // Message code
  private String mMessageCode;

  // Setters/getters
  public void setMessage(String message){
    mMessage = message;
  }
  public String getMessage(){
    return mMessage;
  }
  
  public void setMessageKey(String key){
    mMessageKey = key;
  }
  public String getMessageKey(){
    return mMessageKey;
  }

  public void setMessageKeyDisplayName(String name){
    mMessageKeyDisplayName = name;
  }
  
  public String getMessageKeyDisplayName(){
    return mMessageKeyDisplayName;
  }

  public void setMessageCode(String code){
    mMessageCode = code;
  }
  public String getMessageCode(){
    return mMessageCode;
  }

  // Constructors
  public MessageInfo() {
  }

  /**
   * Sets only the text; key, display name and code stay null until set.
   */
  public MessageInfo(String message){
    mMessage = message;
  }

  /**
   * Parameter order is key first, then text.
   */
  public MessageInfo(String key, String message){
    mMessageKey = key;
    mMessage = message;
  }

  @Override
  public String toString(){
    if(mMessageKey != null){
      return new String( mMessageKey + " : " + mMessage );
    } else {
      return mMessage;
    }
  }
}
