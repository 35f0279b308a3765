package atg.remote.assetmanager.selector.service;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.RepositoryException;
import atg.service.asset.AssetInfo;
import atg.service.asset.AssetUtils;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * This component registers all configured AssetNavigatorManagers, and supplies
 * requested AssetNavigatorManagers when asked.
 * 
 */
public class AssetNavigatorManagerRegistry extends GenericService 
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/AssetNavigatorManagerRegistry.java#4 $$Change: 1179550 $";

  /*-------------------- Private Variables --------------------*/
  // Contains the mapping of all asset types to their supporting AssetNavigatorManager
  private HashMap<String, AssetNavigatorManager> mRegistry = new HashMap<String, AssetNavigatorManager>();
  private List<AssetNavigatorManager> mManagers = new ArrayList<AssetNavigatorManager>();

  private List<String> mAssetNavigators = new ArrayList<String>();
  
  /*-------------------- Property Accessors --------------------*/
  
  /**
   * One or more AssetNavigatorManager instances to register.  Each instance
   * defined here is a service interface provider to a set of configured types.
   * @param pAssetNavigators service descriptor strings that resolve to configured AssetNavigatorManager instances
   */
  public void setAssetNavigators(List<String> pAssetNavigators){
    mAssetNavigators = pAssetNavigators;
  }
  
  /**
   * One or more AssetNavigatorManager instances to register.  Each instance
   * defined here is a service interface provider to a set of configured types.
   * @return the list of asset navigators set on this instance
   */
  public List<String> getAssetNavigators() {
    return mAssetNavigators;
  }

  /* ----------------------------------------- *
   *     Property Methods
   * ----------------------------------------- */
  
  /**
   * Prepare the AssetNavigatorManager registry, validating configured services
   * @throws ServiceException
   */
  protected void buildRegistry() throws ServiceException {
    // Clearing first makes a rebuild replace earlier registrations instead of merging with them.
    mRegistry.clear();
    mManagers.clear();
    // List order decides ownership: a type claimed by two managers stays with the one listed
    // first. A null navigator list throws NullPointerException here and fails startup.
    for (Iterator<String> iter = getAssetNavigators().iterator();iter.hasNext();) {
      String findServiceProviderPath = iter.next();
      registerAssetNavigator(findServiceProviderPath);
    }
  }

  /**
   * Service the properties.
   * @throws ServiceException
   */
  public void doStartService() throws ServiceException {
    if (isLoggingDebug()) {
      logDebug("Initializing AssetNavigatorManagerRegistry ...");
    }
    buildRegistry();
  }

  /**
   * Return the asset navigator managers registered
   * @return list of registered service providers
   */
  public List<AssetNavigatorManager> getAssetNavigatorManagers() {
    // Returns the live list, including managers whose types were all claimed by others.
    return mManagers;
  }

  /**
   * Return the asset navigator manager configured for the type.
   * The type is fully namespaced, i.e. "ATG.MMC:SourceItem".
   *
   * @param pFullyQualifiedType the type
   * @return the asset navigator manager, or null if none is found or the type normalization fails
   */
  public AssetNavigatorManager getAssetNavigatorManagerForFullyQualifiedType(String pFullyQualifiedType) {
    try {
      // A normalization failure is logged and returns null. Callers cannot tell it apart from a
      // type with no registered manager.
      String typeStr = ServiceUtils.normalizeTypeName(pFullyQualifiedType);
      return getAssetNavigatorManagerForNormalizedType(typeStr);
    } catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
      return null;
    }
  }

  /**
   * Return the asset navigator service provider configured to
   * supply service interface implementations for the normalized type.  Normalized types take the form ["configuration name":"type"]
   *
   * @param pNormalizedType the normalized type
   * @return the asset navigator manager for the type, or null
   */
  public AssetNavigatorManager getAssetNavigatorManagerForNormalizedType(String pNormalizedType) {
    // No normalization is done here, so the key must already be exactly in the normalized form
    // used at registration.
    return mRegistry.get(pNormalizedType);
  }

  /** 
   * Return the asset navigator service provider configured to
   * supply service interface implementations for the type found at the asset URI.  
   * @param pAssetURI the URI of the asset
   * @return the asset navigator manager for the type, or null
   */
  public AssetNavigatorManager getAssetNavigatorManagerForURI(String pAssetURI) {
    if (StringUtils.isBlank(pAssetURI)) {
      return null;
    }
    try {
      // The key is container name, ":" and type. It must match what normalizeTypeName produced at
      // registration, or the lookup misses. Only IllegalArgumentException is turned into null;
      // other runtime exceptions propagate.
      AssetInfo assetInfo = AssetUtils.getAssetResolver().getAssetInfo(pAssetURI);
      String normalizedTypeString = assetInfo.getContainerName() + ":" + assetInfo.getType();
      return getAssetNavigatorManagerForNormalizedType(normalizedTypeString);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** 
   * Return a Set of normalized types, eg ["configuration name":"type"], configured with registered AssetNavigatorManager(s)
   *
   */
  public Set<String> getRegisteredAssetTypes(){
    // The returned key set is a view backed by the registry map, so removing from it removes
    // mappings.
    return mRegistry.keySet();
  }
  
  /**
   * Outputs the contents of the Registry as a String
   * @return the registry as a string
   */
  public String printRegistry() {
    return mRegistry.toString();
  }
  
  /* ----------------------------------------- *
   *     Extended Public Methods
   * ----------------------------------------- */
  
  /**
   * Register the AssetNavigatorManager instance by putting all of its fully qualified asset types into the registry.
   * 
   * @param pAssetNavigatorManager the AssetNavigatorManager instance
   * @throws ServiceException on errors.
   */
  public void registerAssetNavigator(AssetNavigatorManager pAssetNavigatorManager)
                           throws ServiceException {
    if (pAssetNavigatorManager != null) {
      try {
        Collection<String> supportedTypes = pAssetNavigatorManager.getFullyQualifiedTypes();
        for (Iterator<String> iter = supportedTypes.iterator();iter.hasNext();) {
          String typeName = iter.next();
          // Null type names are skipped without a warning.
          if (typeName != null) {
            String normalizedName = ServiceUtils.normalizeTypeName(typeName);
            // The first registration wins. A duplicate only logs a warning and keeps the existing
            // mapping.
            if (mRegistry.containsKey(normalizedName)) {
              if (isLoggingWarning()) {
                AssetNavigatorManager existingSvcProvider = mRegistry.get(normalizedName);
                logWarning("Asset Type '" + typeName + "' already exists with asset navigator manager '" + 
                           (pAssetNavigatorManager instanceof GenericService ? ((GenericService)pAssetNavigatorManager).getAbsoluteName() : pAssetNavigatorManager) +
                           "'. Existing mapping is '" + 
                           (existingSvcProvider instanceof GenericService ? ((GenericService)existingSvcProvider).getAbsoluteName() : existingSvcProvider) + "'" );
              }
            } else {
              mRegistry.put(normalizedName, pAssetNavigatorManager);
            }
          }
        } // going through supportedType list
        // The manager is recorded even if it supplied no types or lost every type to earlier
        // managers.
        mManagers.add(pAssetNavigatorManager);
      } catch (AssetNavigatorException e) {
        throw new ServiceException(e);
      } catch (RepositoryException e) {
        throw new ServiceException(e);
      }
    }
  }

  /**
   * Lookup by name the AssetNavigatorManager instance given the configured service descriptor for it.
   * 
   * @param pAssetNavigatorManagerPath - service descriptor path
   * @throws ServiceException if registering the resolved manager fails
   */
  public void registerAssetNavigator(String pAssetNavigatorManagerPath) 
                           throws ServiceException {
    // Resolution goes through the current request, so registration needs a request in scope. A
    // component that is not an AssetNavigatorManager fails the cast with ClassCastException.
    AssetNavigatorManager findServiceProvider = (AssetNavigatorManager)ServletUtil.getCurrentRequest()
                                                                                  .resolveName(pAssetNavigatorManagerPath);
    if (isLoggingDebug()) {
      if (findServiceProvider instanceof GenericService) {
        logDebug("Registering " + ((GenericService)findServiceProvider).getAbsoluteName() );
      } else {
        logDebug("Registering " + findServiceProvider);
      }
    }
    if (findServiceProvider != null) {
      registerAssetNavigator(findServiceProvider);
    } else {
      // An unresolved path only warns, so startup continues with that manager absent.
      if (isLoggingWarning()) {
        logWarning("Unable to find Service Provider:" + pAssetNavigatorManagerPath);
      }
    }
  }


}
