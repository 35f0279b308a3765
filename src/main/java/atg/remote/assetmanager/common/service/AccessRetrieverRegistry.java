/*
 * Maps repository item types to AccessRetriever implementations, with a configured default. The
 * instance lookup hands the type-keyed map and the default to ServiceUtils. The static overloads
 * for assets, items and descriptors first reduce their argument to a normalized type string. They
 * then find the registry component through the path held in AssetManagerConfiguration, resolved
 * against the current request, and ask it for that type. They return null when the input,
 * configuration, path or registry is missing, or after a repository error is logged.
 */
package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.remote.assetmanager.configuration.AssetManagerConfiguration;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;

/**
 * This class is the registry for mapping various repository item types to the AccessRetriever that should 
 * be used for repository item and repository item property access restrictions. 
 * 
 */
public class AccessRetrieverRegistry extends GenericService{

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/AccessRetrieverRegistry.java#4 $$Change: 1179550 $";

  /**
   * Keyed by type string; the entry for a given type is the AccessRetriever used for that type.
   */
  private ServiceMap mAccessRetrieverMap;

  public void setAccessRetrieverMap(ServiceMap pAccessRetrieverMap) {
    mAccessRetrieverMap = pAccessRetrieverMap;
  }

  public ServiceMap getAccessRetrieverMap() {
    return mAccessRetrieverMap;
  }

  /**
   * Passed as the fallback argument to the map lookup in the instance getAccessRetriever.
   */
  private AccessRetriever mDefaultAccessRetriever;

  public void setDefaultAccessRetriever(
    AccessRetriever pDefaultAccessRetriever) {
    mDefaultAccessRetriever = pDefaultAccessRetriever;
  }

  public AccessRetriever getDefaultAccessRetriever() {
    return mDefaultAccessRetriever;
  }

  /**
   * Returns the AccessRetriever registered for the given type, or the default one.
   */
  public AccessRetriever getAccessRetriever(String pType) {
    return ServiceUtils.retrieveTypeSpecificObject(getAccessRetrieverMap(), pType, getDefaultAccessRetriever());
  }

  public static AccessRetriever getAccessRetriever(AssetWrapper pAsset) {
    try {
      if (pAsset == null)
        return null;
      // Get the RepositoryItem from the AssetWrapper
      RepositoryItem item = ServiceUtils.getAssetRepositoryItem(pAsset);
      // The asset is unwrapped first because the normalized type is taken from its repository
      // item.
      return getAccessRetrieverFromRegistry(ServiceUtils.getNormalizedType(item));
    }
    catch (RepositoryException re) {
      // The error is only logged, so control falls through to the null return below.
      ServiceUtils.logErrorInSessionInfo(null, re);
    }
    return null;
  }

  public static AccessRetriever getAccessRetriever(RepositoryItem pItem) {
    try {
      if (pItem == null)
        return null;
      return getAccessRetrieverFromRegistry(ServiceUtils.getNormalizedType(pItem));
    }
    catch (RepositoryException re) {
      ServiceUtils.logErrorInSessionInfo(null, re);
    }
    return null;
  }

  public static AccessRetriever getAccessRetriever(RepositoryItemDescriptor pItemDescriptor) {
    if (pItemDescriptor == null)
      return null;
    // Unlike the two overloads above, this path needs no RepositoryException handling.
    return getAccessRetrieverFromRegistry(ServiceUtils.getNormalizedType(pItemDescriptor));
  }

  /**
   * Resolves the registry configured in the AssetManagerConfiguration and looks up the AccessRetriever
   * for the given normalized type.
   */
  public static AccessRetriever getAccessRetrieverFromRegistry(String pNormalizedType) {
    if (pNormalizedType == null)
      return null;
    AssetManagerConfiguration am = ServiceUtils.getAssetManagerConfiguration();
    if (am == null)
      return null;
    String accessRetrieverRegistryPath = am.getAccessRetrieverRegistryPath();
    if (accessRetrieverRegistryPath == null)
      return null;
    // The registry is resolved on each call from the current request, so this static lookup needs
    // an active request, and the cast expects the configured path to name an
    // AccessRetrieverRegistry.
    AccessRetrieverRegistry accessRetrieverRegistry =
      (AccessRetrieverRegistry) ServletUtil.getCurrentRequest().resolveName(accessRetrieverRegistryPath);
    if (accessRetrieverRegistry != null)
      return accessRetrieverRegistry.getAccessRetriever(pNormalizedType);
    return null;
  }
}
