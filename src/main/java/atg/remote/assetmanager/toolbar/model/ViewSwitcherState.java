package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent elements in the ViewSwitcher.
 */
public class ViewSwitcherState
  extends KeyboardShortcutState {
  /**
   * Extends KeyboardShortcutState rather than ToolbarElementState, so it declares its own label
   * and has no id, icon, tooltip or data fields.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/ViewSwitcherState.java#4 $$Change: 1179550 $";
  
  /** this represents the style name to be set for the view buttons
   * on the toolbar */
  String mStyleName;

  /** the labe to use for this button */
  String mLabel;

  /**
   *  This method returns the style name for the ViewSwitcherState
   */
  public String getStyleName() {
    // Null until set, like the label.
    return mStyleName;
  }

  /**
   *  This method can be used to set the style name.
   */
  public void setStyleName(String pStyleName) {
    mStyleName = pStyleName;
  }
  /**
   *  This method returns the label for the ViewSwitcherState
   */
  public String getLabel() {
    return mLabel;
  }

  /**
   *  This method can be used to set the label.
   */
  public void setLabel(String pLabel) {
    mLabel = pLabel;
  }
}
