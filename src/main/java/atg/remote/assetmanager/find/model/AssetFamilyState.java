/*
 * Holds the settings for one asset family as plain get/set properties: its identity and labels,
 * search-box flags, the searchable types with a default one, site filtering options, and a result
 * list configuration. No method validates or links one field to another, so any consistency
 * between them (such as the default type id matching a listed type) is up to whoever fills the
 * object. clone() is the only logic: it copies every field into a new instance for callers that
 * need to change one family without touching the other.
 */
package atg.remote.assetmanager.find.model;

import java.util.ArrayList;
import java.util.List;

public class AssetFamilyState 
{
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/AssetFamilyState.java#4 $$Change: 1179550 $";

  private String mId;
  
  private String mDisplayName;

  private boolean mDefaultQueryTextEnabled;

  private boolean mFilterAsYouTypeEnabled;

  public String getId()
  {
    return mId;
  }

  public void setId(String pId)
  {
    mId = pId;
  }

  public String getDisplayName()
  {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  public boolean isDefaultQueryTextEnabled()
  {
    return mDefaultQueryTextEnabled;
  }

  public void setDefaultQueryTextEnabled(boolean pDefaultQueryTextEnabled)
  {
    mDefaultQueryTextEnabled = pDefaultQueryTextEnabled;
  }

  public boolean isFilterAsYouTypeEnabled()
  {
    return mFilterAsYouTypeEnabled;
  }

  public void setFilterAsYouTypeEnabled(boolean pFilterAsYouTypeEnabled)
  {
    mFilterAsYouTypeEnabled = pFilterAsYouTypeEnabled;
  }
  
  /**
   * Starts as null, so a family that is never given a default searchable type reports null rather
   * than an empty string.
   */
  private String mDefaultSearchableTypeId = null;
  
  /**
   * The setter stores the caller's list object itself, so later changes made through either
   * reference are seen by both until clone() gives a separate list.
   */
  private List<SearchableTypeState> mSearchableTypes;
  
  public String getDefaultSearchableTypeId()
  {
    return mDefaultSearchableTypeId;
  }

  public void setDefaultSearchableTypeId(String pDefaultSearchableTypeId)
  {
    mDefaultSearchableTypeId = pDefaultSearchableTypeId;
  }

  public List<SearchableTypeState> getSearchableTypes()
  {
    return mSearchableTypes;
  }

  public void setSearchableTypes(List<SearchableTypeState> pSearchableTypes)
  {
    mSearchableTypes = pSearchableTypes;
  }

   
  /**
   * Defaults to false until set.
   */
  private boolean mIncludeSubTypes = false;
  public boolean isIncludeSubTypes()
  {
    return mIncludeSubTypes;
  }

  public void setIncludeSubTypes(boolean pIncludeSubTypes)
  {
    mIncludeSubTypes = pIncludeSubTypes;
  }

  /**
   * Defaults to false until set.
   */
  private boolean mSiteFilteringEnabled = false;

  public boolean isSiteFilteringEnabled()
  {
    return mSiteFilteringEnabled;
  }

  public void setSiteFilteringEnabled(boolean pSiteFilteringEnabled)
  {
    mSiteFilteringEnabled = pSiteFilteringEnabled;
  }

  private String mDefaultSiteFilterId = null;

  public String getDefaultSiteFilterId()
  {
    return mDefaultSiteFilterId;
  }

  public void setDefaultSiteFilterId(String pDefaultSiteFilterId)
  {
    mDefaultSiteFilterId = pDefaultSiteFilterId;
  }

  /**
   * Starts as null rather than an empty list, so readers must handle null when no site filters
   * were configured.
   */
  private List<SiteFilterState> mSiteFilters = null; 

  public List<SiteFilterState> getSiteFilters()
  {
    return mSiteFilters;
  }

  public void setSiteFilters(List<SiteFilterState> pSiteFilters)
  {
    mSiteFilters = pSiteFilters;
  }

  private ResultListConfigurationState mResultListConfiguration;

  public ResultListConfigurationState getResultListConfiguration()
  {
    return mResultListConfiguration;
  }

  public void setResultListConfiguration(
                                      ResultListConfigurationState pResultList)
  {
    mResultListConfiguration = pResultList;
  }

  /**
   * Builds the copy with the no-argument constructor and assigns fields directly, so any field
   * added to this class must also be copied here or it will silently be left at its default in the
   * copy.
   */
  public AssetFamilyState clone()
  { 
    AssetFamilyState retval;
    
    retval = new AssetFamilyState();

    retval.mDefaultQueryTextEnabled = mDefaultQueryTextEnabled;
    retval.mDefaultSearchableTypeId = mDefaultSearchableTypeId;
    retval.mDefaultSiteFilterId = mDefaultSiteFilterId;
    retval.mDisplayName = mDisplayName;
    retval.mFilterAsYouTypeEnabled = mFilterAsYouTypeEnabled;
    retval.mId = mId;
    retval.mSiteFilteringEnabled = mSiteFilteringEnabled;
    retval.mIncludeSubTypes = mIncludeSubTypes;
    // Each list is copied into a new ArrayList so that adding or removing entries in the copy
    // leaves this instance's list as it was. The SiteFilterState and SearchableTypeState elements
    // themselves are shared, and a null list stays null.
    retval.mSiteFilters = mSiteFilters == null ? null :
      new ArrayList<SiteFilterState>(mSiteFilters);
    retval.mSearchableTypes = mSearchableTypes == null ? null :
      new ArrayList<SearchableTypeState>(mSearchableTypes);
    // Copied by reference, so both instances share one ResultListConfigurationState and a change
    // to it shows in each.
    retval.mResultListConfiguration = mResultListConfiguration;
    
    return retval;
  }
  
}
