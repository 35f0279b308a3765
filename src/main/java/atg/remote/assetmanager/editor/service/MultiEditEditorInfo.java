package atg.remote.assetmanager.editor.service;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 * Editor info holder used for multi-edit.
 */
public class MultiEditEditorInfo 
  extends AssetEditorInfo {
	
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/MultiEditEditorInfo.java#4 $$Change: 1179550 $";
  
  private AssetService mAssetService;
  
  public void setAssetService(AssetService pAssetService) {
    mAssetService = pAssetService;
  }
  
  @Override
  public AssetService getAssetService() {
    // The service is resolved lazily on first access and cached in mAssetService after that.
    if (mAssetService == null) {
      initializeAssetServicePath();
    }

    return mAssetService;
  }
  
  @Override
  public AssetViewService getAssetViewService(String pId) {
    // This returns null for an unknown id, a null entry, or an entry that is not an
    // AssetViewService.
    Object viewService = getAssetViewServices().get(pId);
    if (viewService instanceof AssetViewService )
      return (AssetViewService) viewService;
    else
      return null;
  }
  
  @Override
  public AssetPropertyService getAssetPropertyService(String pPropertyName) {
	Object propService = getAssetPropertyServices().get(pPropertyName);
    if (propService instanceof AssetPropertyService ) {
      return (AssetPropertyService) propService;
    }
    return null;
  }
  
  
  
  @Override
  protected void initializeAssetService(String pAssetServicePath) {
    // check if service set
    if (pAssetServicePath != null) {
      DynamoHttpServletRequest dhr = ServletUtil.getCurrentRequest();
      // Resolution goes through the current request, so an active request is required. A null path
      // leaves mAssetService unchanged.
      mAssetService = (AssetService)dhr.resolveName(pAssetServicePath);
	}
  }
  
  /**
   * Set up an asset view service object for an item mapping id
   * @param pItemViewMappingId id of an item mapping
   * @param pAssetViewServicePath path to the asset view service for the item mapping
   */
  @Override
  protected void initializeAssetViewService(String pItemViewMappingId, String pAssetViewServicePath) {
    Object assetViewService = null;

    // check if service set
    if (pAssetViewServicePath != null) {
      DynamoHttpServletRequest dhr = ServletUtil.getCurrentRequest();
      assetViewService = dhr.resolveName(pAssetViewServicePath);
    }
    // A null entry is stored when no path is given. getAssetViewService then returns null for this
    // id.
    getAssetViewServices().put(pItemViewMappingId,assetViewService);
  }
  
  /**
   * Set up an asset property service object for an property name
   * @param pPropertyName name of the property
   * @param pAssetPropertyPath path to the asset property service for the property
   */
  @Override
  protected void initializeAssetPropertyService(String pPropertyName, String pAssetPropertyPath) {
    Object assetPropertyService = null;

    // check if service set
    if (pAssetPropertyPath != null) {
      DynamoHttpServletRequest dhr = ServletUtil.getCurrentRequest();
      assetPropertyService = dhr.resolveName(pAssetPropertyPath);
    }
    // Whatever resolveName returns is stored as is. getAssetPropertyService filters it by type, so
    // non-service objects read back as null.
    getAssetPropertyServices().put(pPropertyName,assetPropertyService);
  }
  
  public void clearAssetServices() {
  }
}
