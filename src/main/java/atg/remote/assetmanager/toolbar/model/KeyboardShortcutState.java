package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent elements with keyboard shortcuts.
 * It represents any keystrokes used as a keyboard shortcut for that item.  
 */
public class KeyboardShortcutState  {
  /**
   * A shortcut is a resource bundle name plus a key, combined with three modifier flags that each
   * default to false. Both strings are null until set.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/KeyboardShortcutState.java#4 $$Change: 1179550 $";
  
  private String mShortCutResourceBundle;
  private String mShortCutResourceKey;
  /**
   * This property returns the name of a ResourceBundle to use to
   * retrieve the value of this "ShortCut keys".  
   * 
   * @return the short cut resource bundle name
   */
  public String getShortCutResourceBundle() {
    return mShortCutResourceBundle;
  }

  /**
   * The setter method for the ShortCut ResourceBundle property.
   * @param pShortCutResourceBundle the new short cut resource bundle value.
   */
  public void setShortCutResourceBundle(String pShortCutResourceBundle) {
    mShortCutResourceBundle = pShortCutResourceBundle;
  }
  
  /**
   * This property returns the key to retrieve the value of this "Short Cut key".  
   * 
   * @return the short cut key
   */
  public String getShortCutResourceKey() {
    // Only useful together with the bundle name, since the key alone does not say which bundle to
    // look it up in.
    return mShortCutResourceKey;
  }
  /**
   * The setter method for the ShortCut key property.
   * @param pShortCutResourceKey the new short cut key value.
   */
  public void setShortCutResourceKey(String pShortCutResourceKey) {
    mShortCutResourceKey = pShortCutResourceKey;
  }
  
  /**
   * This property returns the Ctrl short cut key value */
  private boolean mCtrl = false;
  public boolean getCtrl() {
    // The modifier flags are independent, so any combination of Ctrl, Shift and Alt may be set at
    // once.
    return mCtrl;
  }

  /**
   * The setter method for the Ctrl short cut key property.
   @param pCtrl the new ctrl short cut key value.
   */
  public void setCtrl(boolean pCtrl) {
    mCtrl = pCtrl;
  }

  /**
   * This property returns the Shift short cut key value */
  private boolean mShift = false;
  public boolean getShift() {
    return mShift;
  }

  /**
   * The setter method for the Shift short cut key property.
   * @param pShift the new Shift short cut key value.
   */
  public void setShift(boolean pShift) {
    mShift = pShift;
  }

  /**
   * This property returns the Alt short cut key value */
  private boolean mAlt = false;
  public boolean getAlt() {
    return mAlt;
  }

  /**
   * The setter method for the Alt short cut key property.
   * @param pAlt the new Alt short cut key value.
   */
  public void setAlt(boolean pAlt) {
    mAlt = pAlt;
  }
}
