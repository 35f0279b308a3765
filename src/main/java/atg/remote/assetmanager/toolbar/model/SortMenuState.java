package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent sort panel state.
 */
public class SortMenuState {
  /**
   * Groups the three sort-menu panels. Each starts as null and is set on its own, so any panel may
   * be absent. All three option classes implement ToolbarElementContainer, so their entries can be
   * read through getElements in the same way.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/SortMenuState.java#4 $$Change: 1179550 $";
  
  /** sort panel options **/
  SortMenuSortOptionsState mSortOptionsState = null;

  /** filter panel options **/
  SortMenuFilterOptionsState mFilterOptionsState = null;

  /** taxonomy panel options **/
  SortMenuTaxonomyOptionsState mTaxonomyOptionsState = null;

  /**
   * This property returns the state of the sort options panel
   * which provides interfaces for specifying how items in grid should be sorted.
   * @return SortMenuSortOptionsState the sort options panel state data.
   */
  public SortMenuSortOptionsState getSortOptionsState() {
    // Returns the held object itself, so changes made through it show up in this state.
    return mSortOptionsState;
  }

  /**
   * The setter method for the sort options panel state.
   * @param pSortOptionsState the sort options panel state data.
   */
  public void setSortOptionsState(SortMenuSortOptionsState
    pSortOptionsState) {
    mSortOptionsState = pSortOptionsState;
  }

  /**
   * This property returns the state of the filter options panel
   * which provides interfaces for specifying how items in grid should be
   * filtered based on valid operations.
   * @return SortMenuFilterOptionsState the filter panel state data.
   */
  public SortMenuFilterOptionsState getFilterOptionsState() {
    return mFilterOptionsState;
  }

  /**
   * The setter method for the filter panel state.
   * @param pFilterOptionsState the filter panel state data.
   */
  public void setFilterOptionsState(SortMenuFilterOptionsState
    pFilterOptionsState) {
    mFilterOptionsState = pFilterOptionsState;
  }

  /**
   * This property returns the state of the taxonomy options
   * panel which provides interfaces for navigating taxonomies.
   * @return SortMenuTaxonomyOptionsState the taxonomy panel state data.
   */
  public SortMenuTaxonomyOptionsState getTaxonomyOptionsState() {
    // Null until set. The taxonomy panel keeps its own current index, separate from the sort
    // panel's.
    return mTaxonomyOptionsState;
  }

  /**
   * The setter method for the taxonomy panel state.
   * @param pTaxonomyOptionsState the taxonomy panel state data.
   */
  public void setTaxonomyOptionsState(SortMenuTaxonomyOptionsState
    pTaxonomyOptionsState) {
    mTaxonomyOptionsState = pTaxonomyOptionsState;
  }
}
