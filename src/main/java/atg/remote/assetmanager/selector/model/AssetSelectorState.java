/*
 * Per-selector mutable state that groups the AssetSelectorConfiguration, the AssetSelectorContext,
 * the navigator states and the computed selectable types and names. getContextualItemFilterQuery
 * is the only method with logic. It goes through the configuration to its lazily resolved
 * ContextualItemFilter and asks that filter for a query built from the configured contextual asset
 * URI and a given item descriptor. Apart from the navigator map, every field starts as null until
 * a setter or the two-argument constructor fills it.
 */
package atg.remote.assetmanager.selector.model;

import atg.repository.Query;
import atg.repository.RepositoryItemDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Model class representing the state of an asset selector.
 */
public class AssetSelectorState {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/model/AssetSelectorState.java#4 $$Change: 1179550 $";

  /*===========================================================================
   * Instance members
   *===========================================================================*/
  private Map<String, AssetNavigatorState> mAssetNavigators = new HashMap<String, AssetNavigatorState>();
  /**
   * The navigator map starts empty rather than null, so callers can add entries at once;
   * setAssetNavigators replaces the whole map and may set it to null.
   */
  private AssetSelectorContext mContext;
  private String[] mSelectableNames;
  private AssetSelectorConfiguration mConfig;
  private String mCurrentNavigatorName;
  /**
   * Holds a message for a failed initialization; it stays null unless some caller sets it.
   */
  private String mInitError;
  private String[] mSelectableTypes;
  private String mPluralDisplayName;

  /*===========================================================================
   * Accessors and mutators
   *===========================================================================*/

  public Map<String, AssetNavigatorState> getAssetNavigators() {
    return mAssetNavigators;
  }

  public void setAssetNavigators(Map<String, AssetNavigatorState> pAssetNavigators) {
    mAssetNavigators = pAssetNavigators;
  }

  public AssetSelectorContext getContext() {
    return mContext;
  }

  public void setContext(AssetSelectorContext pContext) {
    mContext = pContext;
  }

  public String[] getSelectableNames() {
    return mSelectableNames;
  }

  public void setSelectableNames(String[] pSelectableNames) {
    mSelectableNames = pSelectableNames;
  }

  public AssetSelectorConfiguration getConfig() {
    return mConfig;
  }

  public void setConfig(AssetSelectorConfiguration pConfig) {
    mConfig = pConfig;
  }

  public String getCurrentNavigatorName() {
    return mCurrentNavigatorName;
  }

  public void setCurrentNavigatorName(String pCurrentNavigatorName) {
    mCurrentNavigatorName = pCurrentNavigatorName;
  }

  public String getInitError() {
    return mInitError;
  }

  public void setInitError(String pInitError) {
    mInitError = pInitError;
  }

  public String[] getSelectableTypes() {
    return mSelectableTypes;
  }

  public void setSelectableTypes(String[] pSelectableTypes) {
    mSelectableTypes = pSelectableTypes;
  }

  public void setPluralDisplayName(String pPluralDisplayName) {
    mPluralDisplayName = pPluralDisplayName;
  }

  public String getPluralDisplayName() {
    return mPluralDisplayName;
  }

  /**
   * This utility method obtains the query of the configured contextual item
   * filter for the given item descriptor.  If a contextual filter does not
   * exist, this method returns null.
   */
  public Query getContextualItemFilterQuery(RepositoryItemDescriptor pItemDesc) {
    // The first getContextualItemFilter call resolves the filter through the current request and
    // caches it in the configuration. The second call in this method then returns that cached
    // instance, so the resolution needs an active request only once.
    AssetSelectorConfiguration currentConfiguration = getConfig();
    if (currentConfiguration != null) {
      // This check is null when the filter path is blank, or when the path resolves to no
      // component. In both cases the method falls through to return null.
      if (currentConfiguration.getContextualItemFilter() != null) {
        // The contextual asset URI is passed as stored and may be null if it was never configured;
        // how the filter treats null depends on its implementation.
        return currentConfiguration.getContextualItemFilter().getQuery(
          currentConfiguration.getContextualAssetUri(), pItemDesc);
      }
    }
    // A null result means "no contextual filtering", whether because no configuration is set or
    // because no filter is configured.
    return null;
  }

  /*===========================================================================
   * Constructors
   *===========================================================================*/

  public AssetSelectorState() {
  }


  /**
   * Only the configuration and context are set here; selectable types, names, the current
   * navigator name and the plural display name stay null.
   */
  public AssetSelectorState(AssetSelectorConfiguration pConfig,
                            AssetSelectorContext pContext) {
    mConfig = pConfig;
    mContext = pContext;
  }

}
