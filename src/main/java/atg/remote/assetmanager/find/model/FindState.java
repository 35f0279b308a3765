package atg.remote.assetmanager.find.model;

import java.util.List;

/**
 * State class for Find request
 * 
 */
public class FindState extends FindConfigurationState {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindState.java#4 $$Change: 1179550 $";

	/**
	 * find context id
	 */
  private String mFindContextId;
  
  /**
   * Set current find context id
   * @param pFindContextId find context id
   */
  public void setFindContextId(String pFindContextId){
	  // Stored as given, and may be null. Nothing here checks the format of the id.
	  mFindContextId = pFindContextId;
  }
  
  /**
   * Return current find context id
   * @return current find context id
   */
	public String getFindContextId(){
		return mFindContextId;
	}
	
  /**
   * The family and type ids stay null until set. The two are kept independently, and nothing here
   * checks that the type belongs to the family.
   */
  private String mSelectedAssetFamilyId = null;
  private String mSelectedAssetTypeId;

  /**
   * Defaults to false. The filter id and selected sites below are kept even while this is false,
   * so readers must check the flag themselves.
   */
  private boolean mSiteFilteringEnabled;
  private String mSelectedSiteFilterId;
  /**
   * The setter keeps the caller's list and the getter returns that same list. Changes made on
   * either side are shared.
   */
  private List<FindAssetState> mSelectedSites;

  /**
   * Criteria and query options stay null until set. The criteria list is shared by reference in
   * the same way as the selected sites.
   */
  private List<FindCriterionState> mCriteria;
  private FindQueryOptionState mQueryOptions;

  /**
   * Null until set, so callers must handle a state with no page requested.
   */
  private SearchResultListPageState mResultListPage;

  /**
   * @return assetFamilyId of current selected AssetFamily
   */
  public String getSelectedAssetFamilyId() {
    return mSelectedAssetFamilyId;
  }

  /**
   * @param pSelectedAssetFamilyId set the current selected AssetFamily
   */
  public void setSelectedAssetFamilyId(String pSelectedAssetFamilyId) {
    mSelectedAssetFamilyId = pSelectedAssetFamilyId;
  }

  /**
   * @return assetTypeId of current selected assetType
   */
  public String getSelectedAssetTypeId() {
    return mSelectedAssetTypeId;
  }

  /**
   * @param pSelectedAssetTypeId set the current selected assetType
   */
  public void setSelectedAssetTypeId(String pSelectedAssetTypeId) {
    mSelectedAssetTypeId = pSelectedAssetTypeId;
  }

  /**
   * @return whether site filtering is enabled for this query
   */
  public boolean isSiteFilteringEnabled() {
    return mSiteFilteringEnabled;
  }

  /**
   * @param pSiteFilteringEnabled whether site filtering is enabled for this query
   */
  public void setSiteFilteringEnabled(boolean pSiteFilteringEnabled) {
    mSiteFilteringEnabled = pSiteFilteringEnabled;
  }

  /**
   * @return id of the current FindSiteFilter
   */
  public String getSelectedSiteFilterId() {
    return mSelectedSiteFilterId;
  }

  /**
   * @param pSelectedSiteFilterId set id of the current FindSiteFilter
   */
  public void setSelectedSiteFilterId(String pSelectedSiteFilterId) {
    mSelectedSiteFilterId = pSelectedSiteFilterId;
  }

  /**
   * @return currently selected sites
   */
  public List<FindAssetState> getSelectedSites() {
    return mSelectedSites;
  }

  /**
   * @param pSelectedSites currently selected sites
   */
  public void setSelectedSites(List<FindAssetState> pSelectedSites) {
    mSelectedSites = pSelectedSites;
  }

  /**
   * @return current find criteria for the field values to query
   */
  public List<FindCriterionState> getCriteria() {
    return mCriteria;
  }

  /**
   * @param pCriteria current find criteria for the field values to query
   */
  public void setCriteria(List<FindCriterionState> pCriteria) {
    mCriteria = pCriteria;
  }

  /**
   * @return current select query options to use for the find operation
   */
  public FindQueryOptionState getQueryOptions() {
    return mQueryOptions;
  }

  /**
   * @param pQueryOptions current select query options to use for the find operation
   */
  public void setQueryOptions(FindQueryOptionState pQueryOptions) {
    mQueryOptions = pQueryOptions;
  }

  /**
   * @return the current page of results to be fetched
   */
  public SearchResultListPageState getResultListPage() {
    return mResultListPage;
  }

  /**
   * @param pResultListPage the current page of results to be fetched
   */
  public void setResultListPage(SearchResultListPageState pResultListPage) {
    mResultListPage = pResultListPage;
  }

}
