/*
 * Carries the find-dialog configuration on top of what AssetNavigatorState holds: whether
 * multi-site is supported, the list of asset families with a default family id, the default query
 * text and filter-as-you-type switches with their prompts, the default criteria, a result list
 * configuration and a map of custom properties. Each member is a plain getter and setter pair with
 * no checks, and the setters keep the objects they are given.
 */
package atg.remote.assetmanager.find.model;

import atg.remote.assetmanager.selector.model.AssetNavigatorState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindConfigurationState extends AssetNavigatorState
{
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindConfigurationState.java#4 $$Change: 1179550 $";

  private boolean mMultiSiteSupported;
  
  public boolean isMultiSiteSupported()
  {
    return mMultiSiteSupported;
  }

  public void setMultiSiteSupported(boolean pMultiSiteSupported)
  {
    mMultiSiteSupported = pMultiSiteSupported;
  }

  /**
   * The setter keeps the caller's list itself, not a copy, so entries added or removed later
   * through either reference show up on both sides.
   */
  private List<AssetFamilyState> mAssetFamilies;

  public List<AssetFamilyState> getAssetFamilies()
  {
    return mAssetFamilies;
  }

  public void setAssetFamilies(List<AssetFamilyState> pAssetFamilies)
  {
    mAssetFamilies = pAssetFamilies;
  }

  /**
   * Starts as null, so a configuration with no default family chosen returns null from the getter.
   */
  private String mDefaultAssetFamilyId = null;

  private boolean mDefaultQueryTextEnabled;

  private String mDefaultQueryTextPrompt;

  private boolean mFilterAsYouTypeEnabled;

  private String mFilterAsYouTypePrompt;

  /**
   * Kept as the caller's list, like the families list above, with no check on order, parent ids or
   * duplicates.
   */
  private List<FindCriterionState> mDefaultCriteria;

  /**
   * A separate field from the one on AssetFamilyState, and nothing here reads or merges the two.
   */
  private ResultListConfigurationState mResultListConfiguration;

  public String getDefaultAssetFamilyId()
  {
    return mDefaultAssetFamilyId;
  }

  public void setDefaultAssetFamilyId(String pDefaultAssetFamilyId)
  {
    mDefaultAssetFamilyId = pDefaultAssetFamilyId;
  }

  public boolean isDefaultQueryTextEnabled()
  {
    return mDefaultQueryTextEnabled;
  }

  public void setDefaultQueryTextEnabled(boolean pDefaultQueryTextEnabled)
  {
    mDefaultQueryTextEnabled = pDefaultQueryTextEnabled;
  }

  public String getDefaultQueryTextPrompt()
  {
    return mDefaultQueryTextPrompt;
  }

  public void setDefaultQueryTextPrompt(String pDefaultQueryTextPrompt)
  {
    mDefaultQueryTextPrompt = pDefaultQueryTextPrompt;
  }

  public boolean isFilterAsYouTypeEnabled()
  {
    return mFilterAsYouTypeEnabled;
  }

  public void setFilterAsYouTypeEnabled(boolean pFilterAsYouTypeEnabled)
  {
    mFilterAsYouTypeEnabled = pFilterAsYouTypeEnabled;
  }

  public String getFilterAsYouTypePrompt()
  {
    return mFilterAsYouTypePrompt;
  }

  public void setFilterAsYouTypePrompt(String pFilterAsYouTypePrompt)
  {
    mFilterAsYouTypePrompt = pFilterAsYouTypePrompt;
  }

  public List<FindCriterionState> getDefaultCriteria()
  {
    return mDefaultCriteria;
  }

  public void setDefaultCriteria(List<FindCriterionState> pDefaultCriteria)
  {
    mDefaultCriteria = pDefaultCriteria;
  }

  public ResultListConfigurationState getResultListConfiguration()
  {
    return mResultListConfiguration;
  }

  public void setResultListConfiguration(
                                      ResultListConfigurationState pResultList)
  {
    mResultListConfiguration = pResultList;
  }



  /*
   * Custom properties of the find configuration.
   */
  private Map<String,Object> mProperties = new HashMap<String,Object>();
  /**
   * Replaces the whole map rather than merging into it. Passing null makes getProperties return
   * null from then on.
   */
  public void setProperties(Map<String,Object> pProperties)
  {
    mProperties = pProperties;
  }
  /**
   * Returns the live map, not a copy. Until setProperties is called it is the empty HashMap made
   * at construction, so callers can put entries into it directly.
   */
  public Map<String, Object> getProperties()
  {
    return mProperties;
  }

  
}
