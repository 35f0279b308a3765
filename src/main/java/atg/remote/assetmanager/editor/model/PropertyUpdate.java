package atg.remote.assetmanager.editor.model;

/**
 * An PropertyUpdate represents the updates that need to be applied to a single field in an
 * AssetEditor
 *
 */
public class PropertyUpdate {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/PropertyUpdate.java#4 $$Change: 1179550 $";
  
  private String mPropertyName;

  /**
   * Any object, including null; nothing checks its type against the named property.
   */
  private Object mPropertyValue;

  /**
   * Set the name of the Property that needs to be saved
   * @param pPropertyName the name of the property that needs to be saved
   */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }


  /**
   * Gets the name of the property that needs to be saved
   */
  public String getPropertyName() {
    return mPropertyName;
  }

  /**
   * Set the value of the Property that needs to be saved
   * @param pPropertyValue the value of the property that needs to be saved
   */
  public void setPropertyValue(Object pPropertyValue) {
    mPropertyValue = pPropertyValue;
  }


  /**
   * Gets the value of the property that needs to be saved
   */
  public Object getPropertyValue() {
    return mPropertyValue;
  }
  
  /**
   * Append and prepend are independent flags, and both default to false. Nothing here stops both
   * from being set at once.
   */
  private boolean mAppend = false;
  
  /**
   * Sets the propertyValue to be appended to the existing value of the specified property
   * 
   * @param pAppend
   */
  public void setAppend(boolean pAppend) {
    mAppend = pAppend;
  }

  /**
   * The bean property name is append.
   */
  public boolean getAppend() {
    return mAppend;
  }
  
  private boolean mPrepend = false;
  
  /**
   * Sets the propertyValue to be prepended to the beginning of the existing value of the specified property
   * 
   * @param pPrepend
   */
  public void setPrepend(boolean pPrepend) {
    mPrepend = pPrepend;
  }

  public boolean getPrepend() {
    return mPrepend;
  }

  
}
