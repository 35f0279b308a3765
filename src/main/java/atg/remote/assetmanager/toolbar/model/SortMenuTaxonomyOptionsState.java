package atg.remote.assetmanager.toolbar.model;

import java.util.List;

/**
 *  This is a bean class used to represent taxonomy options
 * presented to the user.
 */
public class SortMenuTaxonomyOptionsState
  implements ToolbarElementContainer{
  /**
   * Has the same shape as the sort options panel: one list of entries and a single current index
   * that defaults to 0, the first taxonomy.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/SortMenuTaxonomyOptionsState.java#4 $$Change: 1179550 $";
  
  /** list of taxonomy options **/
  List<ToolbarElementState> mTaxonomyOptionStates = null;

  /** taxonomy switch panel header **/
  String mTaxonomySwitcherHeader = null;

  /** represents the current taxonomy index selected **/
  int mCurrentTaxonomyIndex = 0;

  /**
   * This property returns a list of ToolbarElementState objects representing
   * the various taxonomies that may be selected.
   *
   * @return the list of taxonomies
   */
  public List<ToolbarElementState> getTaxonomyOptionStates() {
    return mTaxonomyOptionStates;
  }

  /**
   * The setter method for taxonomies.  A single
   * ToolbarElementState object should be provided for each taxonomy that may be
   * selected by the users.
   * @param pTaxonomyOptionStates the list of taxonomies to be displayed to the
   * user.
   */
  public void setTaxonomyOptionStates(List<ToolbarElementState>
    pTaxonomyOptionStates) {
    mTaxonomyOptionStates = pTaxonomyOptionStates;
  }

  /**
   * This property returns localized header for the taxonomy options panel.
   * @return String the localized header.
   */
  public String getTaxonomySwitcherHeader() {
    return mTaxonomySwitcherHeader;
  }

  /**
   * The setter method for the taxonomy options header property.
   * @param pTaxonomySwitcherHeader the new taxonomy options header value.
   */
  public void setTaxonomySwitcherHeader(String pTaxonomySwitcherHeader) {
    mTaxonomySwitcherHeader = pTaxonomySwitcherHeader;
  }

  /**
   * This property returns current taxnonomy index. We use the index property because
   * there may be multiple sort options with the same URI.
   *
   * @return int the current taxonomy index
   */
  public int getCurrentTaxonomyIndex() {
    // An index is used rather than a URI because entries may share a URI. It is not range-checked
    // against the option list, which is null until set.
    return mCurrentTaxonomyIndex;
  }

  /**
   * The setter method for the current taxonomy index.
   * @param pCurrentTaxonomyIndex the current taxonomy index to be set.
   */
  public void setCurrentTaxonomyIndex(int pCurrentTaxonomyIndex) {
    mCurrentTaxonomyIndex = pCurrentTaxonomyIndex;
  }
  
  /** {@inheritDoc} */
  @Override
  public List<ToolbarElementState> getElements() {
    // Delegates to the getter, so callers using the container interface get the same list object
    // and see any edits made through it.
    return getTaxonomyOptionStates();
  }
}
