package atg.remote.assetmanager.toolbar.model;

import java.util.List;

/**
 *  This is a bean class used to represent the sort moue filter options
 * presented to the user.
 */
public class SortMenuFilterOptionsState
  implements ToolbarElementContainer {
  /**
   * Unlike the sort and taxonomy panels, which each keep a single int index, this panel keeps a
   * list of selected indices, so several filters can be active together.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/SortMenuFilterOptionsState.java#4 $$Change: 1179550 $";
  
  /** list of filter options **/
  List<ToolbarElementState> mFilterOptionStates = null;

  /** filter options header **/
  String mFilterOptionsHeader = null;

  /** represents the current filter indices selected **/
  List<Integer> mCurrentFilterIndices = null;

  /**
   * This property returns a list of ToolbarElementState objects representing
   * the various sort filter that may be selected.
   *
   * @return the list of sort filter
   */
  public List<ToolbarElementState> getFilterOptionStates() {
    return mFilterOptionStates;
  }

  /**
   * The setter method for sort filter.  A single
   * ToolbarElementState object should be provided for each sort that may be
   * selected by the user.
   * @param pFilterOptionsStates the list of sort filter to be displayed to the user.
   */
  public void setFilterOptionStates(List<ToolbarElementState>
    pFilterOptionsStates) {
    mFilterOptionStates = pFilterOptionsStates;
  }

  /**
   * This property returns localized header for the filter options panel */
  public String getFilterOptionsHeader() {
    return mFilterOptionsHeader;
  }

  /**
   * The setter method for the filter options header property.
   * @param pFilterOptionsHeader the new filter options header value.
   */
  public void setFilterOptionsHeader(String pFilterOptionsHeader) {
    mFilterOptionsHeader = pFilterOptionsHeader;
  }

  /**
   * This property returns list of integer representing the
   * set of current selected filter indices,
   * @return List<Integer> a list of integers of the current selected
   * filter indices
   */
  public List<Integer> getCurrentFilterIndices() {
    // Null until set. The indices point into the filter option list, and nothing here checks that
    // they are in range or free of duplicates.
    return mCurrentFilterIndices;
  }

  /**
   * The setter method for the current filter indices property.
   * @param pCurrentFilterIndices the integer list of the current filter
   * indices to be set.
   */
  public void setCurrentFilterIndices(List<Integer> pCurrentFilterIndices) {
    mCurrentFilterIndices = pCurrentFilterIndices;
  }
  
  /** {@inheritDoc} */
  @Override
  public List<ToolbarElementState> getElements() {
    // Delegates to the getter, so it returns the same list object (or null) and follows any
    // override of getFilterOptionStates.
    return getFilterOptionStates();
  }
}
