package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent elements in the Operation menu builder.
 */
public class OperationState
  extends ToolbarElementState {
  /**
   * An entry may be a divider, a plain operation or, through its sub-menu, a cascading menu of
   * further operations. Each field keeps its default until set.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/OperationState.java#4 $$Change: 1179550 $";
  
  /** if true, the OperationState represents a divider **/
   boolean mDivider = false;

  /** the ID of the event to be processed **/
  String mEventName = null;
  /** threshold after which a slow action warning will be
     displayed to the user **/
  int mSlowWarningThreshold = -1;

  /** If true, will check if there are conflicts in edits, which must be
     resove **/
  boolean mSaveEditsFirst = false;

  /** the number of selected items for which this button will be active.
     Values are implemented by ActiveForSelectedItemCount constants **/
  String mActiveForSelectedItemCount = null;

  /** If set, the Operation must be selected in this particular mode **/
  String mActiveForMode = null;

  /** this property holds a collection of elements to be constructed
     for the cascading OperationMenu drop down **/
   OperationMenuState mSubMenu = null;

  /** If true, it indicates that the current item's parent should
     be selected when the menu item is clicked, this causs
     the parent to be selected in Grid or Taxonomy view.  **/
   boolean mSelectParent = false;

  /**
   *  This method returns whether this OperationState represents a divider or not
   */
  public boolean isDivider() {
    return mDivider;
  }

  /**
   *  This method can be used to set the divider. Default value of this flag
   * is false.
   */
  public void setDivider(boolean pIsDivider) {
    // Defaults to false, so an entry is an ordinary operation unless it is marked as a divider.
    mDivider = pIsDivider;
  }

  /**
   *  This method returns the event that the created operation will execute on
   * a click event.  The value of this property must equal the value of the
   * nucleusPathName attribute of one of the BaseEventHandlers configured in
   * the managerConfig.xml used by the Asset Manager service.
   */
  public String getEventName() {
    return mEventName;
  }

  /**
   *  This method can be used to set the event name.
   */
  public void setEventName(String pEventName) {
    mEventName = pEventName;
  }

  /**
   *  This method returns the time threshold (in milliseconds) between events
   * after which a slow action warning would be presented to the user for an
   * operation with this event.
   */
  public int getSlowWarningThreshold() {
    // Defaults to -1, below any non-negative millisecond threshold, so an unset value stays
    // distinguishable from 0.
    return mSlowWarningThreshold;
  }

  /**
   *  This method can be used to set the slow warning threshold.
   */
  public void setSlowWarningThreshold(int pSlowWarningThreshold) {
    mSlowWarningThreshold = pSlowWarningThreshold;
  }

  /**
   *  This method returns whether to save edits before this particular
   * operation, which will check for version manager edit conflicts.
   */
  public boolean isSaveEditsFirst() {
    return mSaveEditsFirst;
  }

  /**
   *  This method can be used to set whether to save edits or not.
   */
  public void setSaveEditsFirst(boolean pSaveEditsFirst) {
    mSaveEditsFirst = pSaveEditsFirst;
  }

  /**
   *  This method returns the number of selected items which will cause
   * this Operation to become active.
   */
  public String getActiveForSelectedItemCount() {
    // Held as a String rather than a number; the field's note says its values come from
    // ActiveForSelectedItemCount constants. Null until set.
    return mActiveForSelectedItemCount;
  }

  /**
   *  This method can be used to set the number of selected items.
   */
  public void setActiveForSelectedItemCount(String
    pActiveForSelectedItemCount) {
    mActiveForSelectedItemCount = pActiveForSelectedItemCount;
  }

  /**
   *  This method returns the mode that this command must be in, in order
   * for the operation to success.
   */
  public String getActiveForMode() {
    // Null until set. Not every event has a mode, so null must be accepted here.
    return mActiveForMode;
  }

  /**
   *  This method can be used to set the mode.  Note not every event will have
   * a corresponding mode.
   */
  public void setActiveForMode(String pActiveForMode) {
    mActiveForMode = pActiveForMode;
  }

  /**
   *  This method returns the menu state used
   * to populate the OperationSubMenu.
   */
  public OperationMenuState getSubMenu() {
    // The sub-menu is a full OperationMenuState, so menus nest to any depth.
    // OperationMenuState.clone copies only the top-level list, so a cloned menu's operations still
    // share these sub-menus.
    return mSubMenu;
  }

  /**
   *  This method can be used to set the menu state to be used to populate the
   * OperationSubMenu.
   */
  public void setSubMenu(OperationMenuState pSubMenu) {
    mSubMenu = pSubMenu;
  }
  
  /**
   *  This method returns true if current item's parent should
   * be selected when the menu item is clicked, this causes
   * the parent to be selected in Grid or Taxonomy view.  
   */  
  public boolean isSelectParent() {
    return mSelectParent;
  }

  /**
   *  This method can be used to set whether current item's parent
   * to be selected in Grid or Taxonomy view.
   */
  public void setSelectParent(boolean pIsSelectParent) {
    mSelectParent = pIsSelectParent;
  }
}
