package atg.remote.assetmanager.common.service;

import atg.remote.assetmanager.common.model.AssetChangeDetails;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.configuration.AssetManagerConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utilities to accumulate changes from multiple operations and determine
 * whether they affect the asset manager.
 * 
 */
public class RefreshUtils {

  // ----------------------------------
  // class version string

  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/RefreshUtils.java#4 $$Change: 1179550 $";

  // ----------------------------------
  // methods

  /**
   * Get the full refresh threshold
   * 
   * @return Full refresh threshold, or -1 if there is no configuration
   */
  public static int getFullRefreshThreshold() {
    AssetManagerConfiguration amc = ServiceUtils
        .getAssetManagerConfiguration();
    // -1 turns off the full-refresh threshold check in addChangeDetails.
    if (amc == null) {
      return -1;
    }

    return amc.getFullRefreshThreshold();
  }

  /**
   * Add details to a refresh info based on the property that was changed
   * 
   * @param pRefreshInfo
   *            Refresh info object to be marshalled
   * @param pAssetURI
   *            URI for the asset affected by the change
   * @param pPropertyName
   *            Property that changed
   */
  public static void addPropertyChanged(RefreshInfo pRefreshInfo,
      String pAssetURI, String pPropertyName) {
    // Changes without an asset URI are ignored.
    if (pAssetURI == null) {
      return;
    }

    AssetChangeDetails assetChangeDetails = addChangeDetails(pRefreshInfo,
        pAssetURI);

    // Null details mean a full refresh is already flagged, so per-property details are not kept.
    if (assetChangeDetails != null) {
      if (pPropertyName != null) {
        List<String> propertyList = assetChangeDetails.getPropertiesChanged();
        if (propertyList == null) {
          propertyList = new ArrayList<String>();
          assetChangeDetails.setPropertiesChanged(propertyList);
        }
        propertyList.add(pPropertyName);
      } else {
          // A null property name clears the recorded property list for this asset.
          assetChangeDetails.setPropertiesChanged(null);
      }
    }
  }

  /**
   * Add details to a refresh info based on the create, delete or add to project
   * 
   * @param pRefreshInfo
   *            Refresh info object to be marshalled
   * @param pAssetURI
   *            URI for the asset affected by the change
   * @param pIsCreated
   *            <code>true</code> if an asset was created
   * @param pIsDeleted
   *            <code>true</code> if an asset was deleted
   * @param pIsAddToProject
   *            <code>true</code> if an asset was added to the project
   */
  public static void addChangeDetails(RefreshInfo pRefreshInfo,
      String pAssetURI, boolean pIsCreated, boolean pIsDeleted,
      boolean pIsAddToProject) {
    if (pAssetURI == null) {
      return;
    }
    AssetChangeDetails assetChangeDetails = addChangeDetails(pRefreshInfo,
        pAssetURI);

    if (assetChangeDetails != null) {
      assetChangeDetails.setIsCreated(pIsCreated);
      assetChangeDetails.setIsDeleted(pIsDeleted);
      assetChangeDetails.setIsAddToProject(pIsAddToProject);
    }
  }

  /**
   * Add details to a refresh info based on the uri
   * 
   * @param pRefreshInfo
   *            Refresh info object to be marshalled
   * @param pAssetURI
   *            URI for the asset affected by the change
   * @return the change details for the asset, or null if a full refresh is needed
   */
  public static AssetChangeDetails addChangeDetails(RefreshInfo pRefreshInfo,
      String pAssetURI) {

    // Once a full refresh is flagged, further details are dropped.
    if (pRefreshInfo.getNeedFullRefresh()) {
      return null;
    }

    Map<String, AssetChangeDetails> assetChangeDetailsMap = pRefreshInfo
        .getAssetChangeDetailsMap();

    // Check if need full refresh
    if ((getFullRefreshThreshold() != -1 && assetChangeDetailsMap != null)
        && (assetChangeDetailsMap.size() > getFullRefreshThreshold())) {
      pRefreshInfo.setAssetChangeDetailsMap(null);
      pRefreshInfo.setNeedFullRefresh(true);
      return null;
    }

    AssetChangeDetails assetChangeDetails = assetChangeDetailsMap
        .get(pAssetURI);

    if (assetChangeDetails == null) {
      assetChangeDetails = new AssetChangeDetails();
      // A new entry records its type, taken from the URI, and is stored under the URI so later
      // calls for the same asset reuse it.
      assetChangeDetails.setType(ServiceUtils.getNormalizedTypeFromURI(pAssetURI));
      assetChangeDetailsMap.put(pAssetURI, assetChangeDetails);
    }

    return assetChangeDetails;
  }

}
