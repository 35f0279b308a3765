package atg.remote.assetmanager.find.model;

import java.util.List;

/**
 * This class is a view of a site filter that is sent to the
 * client application.
 * 
 */
public class SiteFilterState {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/SiteFilterState.java#4 $$Change: 1179550 $";


  /**
   * Value representing the site filter id.
   */
  private String mId;

  /**
   * Gets the site filter id.
   *
   * @return The site filter id.
   */
  public String getId() {
    // Null until set. Any string is kept, and nothing here ties it to a FindSiteFilterType value.
    return mId;
  }

  /**
   * Sets the site filter id.
   *
   * @param pId The site filter id.
   */
  public void setId(String pId) {
    this.mId = pId;
  }

  /**
   * Value representing the site filter displayName.
   */
  private String mDisplayName;

  /**
   * Gets the site filter displayName.
   *
   * @return The site filter displayName.
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * Sets the site filter displayName.
   *
   * @param pDisplayName The site filter displayName.
   */
  public void setDisplayName(String pDisplayName) {
    // Stored as given and may be null. No text is built or formatted here.
    this.mDisplayName = pDisplayName;
  }

  /**
   * Value representing the site filter enabledSiteSelection.
   */
  private boolean mEnabledSiteSelection;

  /**
   * Gets the site filter enabledSiteSelection.
   *
   * @return The site filter enabledSiteSelection.
   */
  public boolean isEnabledSiteSelection() {
    return mEnabledSiteSelection;
  }

  /**
   * Sets the site filter enabledSiteSelection.
   *
   * @param pEnabledSiteSelection The site filter enabledSiteSelection.
   */
  public void setEnabledSiteSelection(boolean pEnabledSiteSelection) {
    // Both this flag and allowMultiple default to false. They are set independently, so
    // allowMultiple true with site selection disabled is not rejected here.
    this.mEnabledSiteSelection = pEnabledSiteSelection;
  }

  /**
   * Value representing the site filter allowMultiple.
   */
  private boolean mAllowMultiple;

  /**
   * Gets the site filter allowMultiple.
   *
   * @return The site filter allowMultiple.
   */
  public boolean isAllowMultiple() {
    return mAllowMultiple;
  }

  /**
   * Sets the site filter allowMultiple.
   *
   * @param pAllowMultiple The site filter allowMultiple.
   */
  public void setAllowMultiple(boolean pAllowMultiple) {
    this.mAllowMultiple = pAllowMultiple;
  }

  /**
   * Value representing the site filter selectable types.
   */
  private List<SearchableTypeState> mSelectableTypes;

  /**
   * Gets the site filter selectable types.
   *
   * @return The site filter selectable types.
   */
  public List<SearchableTypeState> getSelectableTypes() {
    return mSelectableTypes;
  }

  /**
   * Sets the site filter selectable types.
   *
   * @param pSelectableTypes The site filter selectable types.
   */
  public void setSelectableTypes(List<SearchableTypeState> pSelectableTypes) {
    // Holds SearchableTypeState items, unlike the FindAssetTypeState list in
    // SearchResultListPageState. The list is shared by reference and is null until set.
    this.mSelectableTypes = pSelectableTypes;
  }

}
