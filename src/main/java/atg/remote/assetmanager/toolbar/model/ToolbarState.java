package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent the complete representation of the
 * current state of the toolbar.
 */
public class ToolbarState {
  /**
   * The top-level aggregate for the toolbar. Every sub-state starts as null and is set on its own,
   * so a partly filled toolbar is valid here. The selection widget is a plain flag with no state
   * object.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/ToolbarState.java#4 $$Change: 1179550 $";
  
  /** See {@link ViewSwitcherState}  **/
  ViewSwitcherState mViewSwitcherState = null;

  /** See {@link SortMenuState}  **/
  SortMenuState mSortMenuState = null;

  /** See {@link FilterWidgetState}  **/
  FilterWidgetState mFilterWidgetState = null;

  /** See {@link CreateMenuState}  **/
  CreateMenuState mCreateMenuState = null;

  /** See {@link OperationMenuState}  **/
  OperationMenuState mOperationMenuState = null;

  /**
   * Indicates whether the selection widget is shown.
   */
  boolean mShowSelectionWidget = false;

  /**
   * This property returns the data needed to display the view switcher
   * panel.
   *
   * @return the ViewSwitcherState object
   */
  public ViewSwitcherState getViewSwitcherState() {
    return mViewSwitcherState;
  }

  /**
   * The setter method for the ViewSwitcherState property.  If null, asset
   * manager will use default values for the view switcher panel.
   * @param pViewSwitcherState the new view switcher state value.
   */
  public void setViewSwitcherState(ViewSwitcherState pViewSwitcherState) {
    mViewSwitcherState = pViewSwitcherState;
  }

  /**
   * This property returns the data needed to display the sort menu
   * panel.
   *
   * @return SortMenuState the sort menu state value.
   */
  public SortMenuState getSortMenuState() {
    // Returned as stored. The sort menu in turn holds its three panels, any of which may also be
    // null.
    return mSortMenuState;
  }

  /**
   * The setter method for the sort menu property.
   * @param pSortMenuState the new sort menu value.
   */
  public void setSortMenuState(SortMenuState pSortMenuState) {
    mSortMenuState = pSortMenuState;
  }

  /**
   * This property returns the data needed for initializing the FilterWidget
   * @return FilterWidgetState the filter widget state value.
   */
  public FilterWidgetState getFilterWidgetState() {
    // Null until set. FilterWidgetState's own enabled flag defaults to false, so a filter state
    // set without configuring that flag keeps the widget disabled.
    return mFilterWidgetState;
  }

  /**
   * The setter method for the filterWidgetState
   * @param pFilterWidgetState the new filter value.
   */
  public void setFilterWidgetState(FilterWidgetState pFilterWidgetState) {
    mFilterWidgetState = pFilterWidgetState;
  }

  /**
   * This property returns the data needed for initializing the toolbar
   * create menu.
   * @return CreateMenuState the create menu state value.
   */
  public CreateMenuState getCreateMenuState() {
    return mCreateMenuState;
  }

  /**
   * The setter method for the create menu.
   * @param pCreateMenuState the new create menu value.
   */
  public void setCreateMenuState(CreateMenuState pCreateMenuState) {
    mCreateMenuState = pCreateMenuState;
  }

  /**
   * This property returns the data needed for initializing the toolbar
   * operation menu button.
   *
   * @return OperationMenuState the operation menu state value.
   */
  public OperationMenuState getOperationMenuState() {
    // Null until set. Cloning it copies the map and list but shares the operation entries.
    return mOperationMenuState;
  }

  /**
   * The setter method for the operation menu state property.
   * @param pOperationMenuState the new operation menu value.
   */
  public void setOperationMenuState(OperationMenuState pOperationMenuState) {
    mOperationMenuState = pOperationMenuState;
  }

  /**
   * This property returns true if the selection widget should be shown.
   * @return true if shown
   */
  public boolean getShowSelectionWidget() {
    // Defaults to false, so the selection widget stays hidden unless this is set.
    return mShowSelectionWidget;
  }

  /**
   * The setter method for the show selection widget property.
   * @param pShow whether or not to show the selection widget.
   */
  public void setShowSelectionWidget(boolean pShow) {
    mShowSelectionWidget = pShow;
  }
}
