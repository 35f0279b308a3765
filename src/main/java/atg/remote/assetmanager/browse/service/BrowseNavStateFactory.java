package atg.remote.assetmanager.browse.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.browse.model.BrowseNavState;
import atg.remote.assetmanager.browse.service.gsa.FlatListBrowseManager;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.selector.model.AssetSelectorConfiguration;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.selector.service.AssetNavigatorStateFactory;
import atg.repository.RepositoryException;
import atg.servlet.ServletUtil;

/**
 * This is a Factory class that will return an AssetNavState suitable for
 * browsing. It delegates to the AssetNavigatorProvider and to a
 * BrowseServiceProvider in order to perform this work. 
 * 
 * For ATG just the FlatListBrowseManager.
 * 
 *
 */
public class BrowseNavStateFactory extends GenericService implements
    BrowseConstants,
    AssetNavigatorStateFactory {

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/BrowseNavStateFactory.java#4 $$Change: 1179550 $";

  
  @Override
  public boolean isAssetNavigatorPossible(AssetSelectorState pSelectorState) {
    // Always true; getAssetNavigatorState may still return null when no provider can be found.
    return true;
  }

  
  @Override
  public BrowseNavState getAssetNavigatorState(
      AssetSelectorState pSelectorState,
      ToolbarConfiguration pToolbarConfiguration) {
    
    BrowseServiceProvider bman = getBrowseServiceProvider(pSelectorState);
    // No provider was resolved, or resolving one failed and was logged.
    if (bman == null) {
      return null;
    }
    
    // The provider must return a BrowseNavState, otherwise this cast throws ClassCastException.
    return (BrowseNavState) bman.getAssetNavigatorState(pSelectorState, pToolbarConfiguration);
  }

  
  private BrowseServiceProvider getBrowseServiceProvider(AssetSelectorState pSelectorState) {
    BrowseServiceProvider bm = null;

    try {
      String factoryName = null;
      
      AssetSelectorConfiguration asc = pSelectorState.getConfig();

      // If an entry for the name of a BrowseManager factory has been entered
      // into the AssetSelectorConfiguration's "additionalParameters", then 
      // use that.     
      if (asc.getAdditionalParameters() != null) {
        // This entry takes precedence over the asset types. Its value must be a String, or the
        // cast throws ClassCastException.
        factoryName = asc.getAdditionalParameters().get("BrowseNavStateFactoryName");
      }
      
      if (factoryName != null) {
        // Get the browse manager indicated by BrowseManagerPath.
        // Validate the browse manager.  If BrowseManagerPath is
        // passed in, it must point to an actual instance of
        // BrowseServiceProvider.  If it is missing entirely, then
        // there are two possible cases: either only the asset
        // types is passed in, or the asset types passed in does
        // not indicate an asset of a primitive type (thus indicating
        // the need to derive the asset exposer to manage this type).
        Object obj = ServletUtil.getCurrentRequest().resolveName(factoryName);
    
        // This path must point to an instance of BrowseServiceProvider.
        if (obj == null) {
          // Both failures here throw BrowseException, which is caught below, logged, and turned
          // into a null result.
          if (isLoggingError()) {
            logError("initBrowseContext() was invoked with an " +
              "invalid pBrowseManagerPath");}
            throw new BrowseException("Invalid BrowseServiceProviderPath");
        }
    
        if (!(obj instanceof BrowseServiceProvider)) {
          if (isLoggingError()) {
            logError("initBrowseContext() was invoked with an " +
                "pBrowseServiceProviderPath that does not point to a " +
                "BrowseServiceProvider instance");
          }
          throw new BrowseException("Invalid BrowseServiceProviderPath");
        }
        // Otherwise known to be BrowseServiceProvider.
        bm = (BrowseServiceProvider) obj;
      }
      else {
        // If we have AssetTypes use the first type in the list to select the service provider.
        if (asc.getAssetTypes() != null  && asc.getAssetTypes().length > 0) {
          // Only the first configured asset type selects the provider; the others are ignored.
          String type = asc.getAssetTypes()[0];
          
          String normalizedType = type;
          try {
            // On failure the raw name is kept for the registry lookup, and the repository check
            // below always uses the raw name.
            normalizedType = ServiceUtils.normalizeTypeName(type);
          } catch (RepositoryException e) {
            // Ignore exceptions in type name normalization.
          }
          
          // First check the browse registry
          bm = BrowseUtils.getBrowseServiceProvider(null, normalizedType);
          
          if (bm == null) {
            // Is it a repository type?
            try {
              boolean isRepositoryType = ServiceUtils.getItemDescriptor(type) != null;
  
              if (isRepositoryType) {
                // A new FlatListBrowseManager is built on every call; nothing caches it.
                bm = getFlatListBrowseManagerForType(type);
              } 
              
            } catch (RepositoryException err) {
              // Ignore non repository types.
            }            
          }
        }
      }
    } catch (BrowseException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
    
    // Null when nothing matched, when there are no asset types, or when resolution failed.
    return bm;
  }
  
  private FlatListBrowseManager getFlatListBrowseManagerForType(String pType) {
    return new FlatListBrowseManager(pType);
  }

}
