package atg.remote.assetmanager.toolbar.model;

import java.util.List;

/**
 *  This is a bean class used to represent the sort moue sort options
 * presented to the user.
 */
public class SortMenuSortOptionsState
  implements ToolbarElementContainer {
  /**
   * The sort index and direction default to 0 and 1, so a freshly built state already names a
   * selection even before the option list is set.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/SortMenuSortOptionsState.java#4 $$Change: 1179550 $";
  
  /** the currently selected asset type **/
  String mAssetType = null;
  /** list of sort options **/
  List<ToolbarElementState> mSortOptionStates = null;

  /** sort options header **/
  String mSortOptionsHeader = null;

  /** represents the current sort index selected **/
  int mCurrentSortIndex = 0;

  /** current sort direction */
  int mCurrentSortDirection = 1;

  /**
   *  This method returns the current asset type.
   */
  public String getAssetType() {
    return mAssetType;
  }

  /**
   *  This method can be used to set the current asset type.
   */
  public void setAssetType(String pAssetType) {
    mAssetType = pAssetType;
  }

  /**
   * This property returns a list of ToolbarElementState objects representing
   * the various sort options that may be selected.
   *
   * @return the list of sort options
   */
  public List<ToolbarElementState> getSortOptionStates() {
    return mSortOptionStates;
  }

  /**
   * The setter method for sort options.  A single
   * ToolbarElementState object should be provided for each sort that may be
   * selected by the user.
   * @param pSortOptionStates the list of sort options to be displayed to the user.
   */
  public void setSortOptionStates(List<ToolbarElementState> pSortOptionStates) {
    mSortOptionStates = pSortOptionStates;
  }

  /**
   * This property returns localized header for the sort options panel */
  public String getSortOptionsHeader() {
    return mSortOptionsHeader;
  }

  /**
   * The setter method for the sort options header property.
   * @param pSortOptionsHeader the new sort options header value.
   */
  public void setSortOptionsHeader(String pSortOptionsHeader) {
    mSortOptionsHeader = pSortOptionsHeader;
  }

  /**
   * This property returns current sort index. We use the index property because
   * there may be multiple sort options with the same URI.
   *
   * @return int the current sort index
   */
  public int getCurrentSortIndex() {
    // An index is used rather than a URI because several options may share a URI. It is not
    // checked against the option list, so it can point past the end or into a null list.
    return mCurrentSortIndex;
  }

  /**
   * The setter method for the  sort panel index.
   * @param pCurrentSortIndex the current sort panel index to be set.
   */
  public void setCurrentSortIndex(int pCurrentSortIndex) {
    mCurrentSortIndex = pCurrentSortIndex;
  }

  /**
   *  This method returns the sort direction.
   */
  public int getCurrentSortDirection() {
    // A plain int with no range check; only the default of 1 is fixed here.
    return mCurrentSortDirection;
  }

  /**
   *  This method can be used to set the sort direction.
   */
  public void setCurrentSortDirection(int pCurrentSortDirection) {
    mCurrentSortDirection = pCurrentSortDirection;
  }
  
  /** {@inheritDoc} */
  @Override
  public List<ToolbarElementState> getElements() {
    // Delegates to the getter, so it returns the same list object, which is null until set.
    return getSortOptionStates();
  }
}
