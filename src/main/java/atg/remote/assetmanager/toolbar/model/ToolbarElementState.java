package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent elements displayed in the Asset
 * Manager toolbar.
 */
public class ToolbarElementState 
  extends KeyboardShortcutState  {
  /**
   * Adds display fields to the keyboard shortcut properties. Every field is null until set, so the
   * label, tooltip and icon may all be missing.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/ToolbarElementState.java#4 $$Change: 1179550 $";
  
  /** Property that holds an identifier string used by the ViewSwitcherState object */
  String mId = null;

  /** Property that holds a localized text string to display to the user **/
  String mLabel = null;

  /** icon to be associated with this item */
  Object mIcon = null;

  /** localized tooltip to display when user hovers over this element */
  String mTooltip = null;

  /**This property identifies additional data that might be
    attached to this particular element **/
  Object mData = null;

  /**
   * This property returns the resource id of an identifying string
   * used by the Asset Manager to determine the initial view style.
   *
   * @return String the id value of the view
   */
  public String getId() {
    return mId;
  }

  /**
   * The setter method for the id property.
   * @param pId the new id value.
   */
  public void setId(String pId) {
    mId = pId;
  }

  /**
   * This property returns the localized label for this element */
  public String getLabel() {
    // ViewSwitcherState declares its own label field because it extends KeyboardShortcutState, not
    // this class.
    return mLabel;
  }

  /**
   * The setter method for the label property.
   * @param pLabel the new label value.
   */
  public void setLabel(String pLabel) {
    mLabel = pLabel;
  }

  /**
   * This property returns the icon representing
   * this element.
   * @return Object
   */
  public Object getIcon() {
    // Typed as Object, so any icon representation is accepted and callers must cast it themselves.
    return mIcon;
  }

  /**
   * The setter method for the icon property.
   * @param pIcon the new icon value.
   */
  public void setIcon(Object pIcon) {
    mIcon = pIcon;
  }

  /**
   * This property returns the tooltip to display for this element.
   * @return String
   */
  public String getTooltip() {
    return mTooltip;
  }

  /**
   * The setter method for the tooltip property.
   * @param pTooltip the new tooltip value.
   */
  public void setTooltip(String pTooltip) {
    mTooltip = pTooltip;
  }

  /**
   * This property returns the some optional data that may
   * be associated with this element.
   * @return Object
   */
  public Object getData() {
    // Also typed as Object. The code that attaches data must know what type it stored, since
    // nothing here records it.
    return mData;
  }

  /**
   * The setter method for the data property.
   * @param pData the new data value.
   */
  public void setData(Object pData) {
    mData = pData;
  }
}
