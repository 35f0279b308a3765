package atg.remote.assetmanager.editor.service;

import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItem;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores information about states for the Asset Editor.
 */
public class AssetEditorInfo {
  //----------------------------------------
  /** Class version string. **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/AssetEditorInfo.java#4 $$Change: 1179550 $";

  //-----------------------------------
  // Property: UID
  //-----------------------------------
  private String mUID;

  /**
   * Get UID.
   * @return the UID.
   **/
  public String getUID() {
    return mUID;
  }

  /**
   * Set UID.
   * @param pUID - UID.
   **/
  public void setUID(String pUID) {
    mUID = pUID;
  }

  //-----------------------------------
  // Property: AssetWrapper
  //-----------------------------------
  private AssetWrapper mAssetWrapper;

  /**
   * Set AssetWrapper.
   * @param pAssetWrapper - AssetWrapper.
   **/
  public void setAssetWrapper(AssetWrapper pAssetWrapper) {
    mAssetWrapper = pAssetWrapper;
  }

  /**
   * Get AssetWrapper.
   * @return the AssetWrapper.
   **/
  public AssetWrapper getAssetWrapper() {
    return mAssetWrapper;
  }

  //-----------------------------------
  // Property: AssetContainerPath
  //-----------------------------------
  private String mAssetContainerPath;

  /**
   * Set AssetContainerPath.
   * @param pAssetContainerPath - AssetContainerPath.
   **/
  public void setAssetContainerPath(String pAssetContainerPath) {
    mAssetContainerPath = pAssetContainerPath;
  }

  /**
   * Get the container repository path.
   * @return the container repository path.
   **/
  public String getAssetContainerPath() {
    return mAssetContainerPath;
  }

  //-----------------------------------
  // Property: AssetType
  //-----------------------------------
  private String mAssetType;

  /**
   * Set AssetType.
   * @param pAssetType - AssetType.
   **/
  public void setAssetType(String pAssetType) {
    mAssetType = pAssetType;
  }

  /**
   * Get AssetType.
   * @return the AssetType.
   **/
  public String getAssetType() {
    return mAssetType;
  }

  //-----------------------------------
  // Property: AssetVersionString
  //-----------------------------------
  private String mAssetVersionString;

  /**
   * Set AssetVersionString.
   * @param pAssetVersionString - AssetVersionString.
   **/
  public void setAssetVersionString(String pAssetVersionString) {
    mAssetVersionString = pAssetVersionString;
  }

  /**
   * Get AssetVersionString.
   * @return the AssetVersionString.
   **/
  public String getAssetVersionString() {
    return mAssetVersionString;
  }

  /**
   * Is there an asset version conflict?
   * @return true or false
   */
  public boolean isAssetVersionConflict() {
    // This needs the service path to be set first, because getAssetService returns null without
    // it.
    return getAssetService().isAssetVersionConflict(this);
  }
  //-----------------------------------

  Map mPropertyTabs = new HashMap();

  private String mAssetServicePath;
  private Object mAssetServiceData;

  /**
   * Both service maps hold component paths, not components. View paths are keyed by view mapping
   * id and property paths by property name. Each path is resolved per request when it is looked
   * up.
   */
  private Map mAssetViewServices;
  private Map mAssetViewServiceData;

  private Map mAssetPropertyServices;
  private Map mAssetPropertyServiceData;

  private MappedItem mMappedItem;

  //-----------------------------------
  // Property: PropertyTabs
  //-----------------------------------

  /**
   * Set PropertyTabs.
   * @param pPropertyTabs - PropertyTabs.
   **/
  public void setPropertyTabs(Map pPropertyTabs) {
    mPropertyTabs = pPropertyTabs;
  }

  /**
   * Get PropertyTabs.
   * @return the PropertyTabs.
   **/
  public Map getPropertyTabs() {
    // Keyed by asset super type, and each value must be an Integer tab index. Subtypes that share
    // a super type therefore reopen on the same tab.
    return mPropertyTabs;
  }

  //-----------------------------------------------------
  // Properties to access services for an asset.
  //-----------------------------------------------------

  /**
   * Set the AssetServicePath.
   * @param pAssetServicePath - The path that resolves to the service.
   **/
  public void setAssetServicePath(String pAssetServicePath) {
    mAssetServicePath = pAssetServicePath;
  }

  /**
   * Get the AssetServicePath.
   * @return The path that resolves to the serivce.
   **/
  public String getAssetServicePath() {
    // Built lazily from the item mapping on first read. If that fails, the field stays null and
    // the next read tries again.
    if (mAssetServicePath == null) {
      initializeAssetServicePath();
    }

    return mAssetServicePath;
  }

  /**
   * Get the AssetService.
   * @return The service.
   **/
  public AssetService getAssetService() {
    // This reads the field directly, so it never triggers the lazy setup in getAssetServicePath.
    // It returns null until a path has been set or that getter has run. The component is looked up
    // against the current request on every call, so a request must be bound to the thread.
    if (mAssetServicePath != null) {
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      return (AssetService)request.resolveName(mAssetServicePath);
    }

    return null;
  }

  /**
   * Set the AssetServiceData.
   * @param pAssetServiceData - Auxiliary data associated with a service.
   **/
  public void setAssetServiceData(Object pAssetServiceData) {
    mAssetServiceData = pAssetServiceData;
  }

  /**
   * Get the AssetServiceData.
   * @return the Auxiliary data associated with a service.
   **/
  public Object getAssetServiceData() {
    return mAssetServiceData;
  }

  /**
   * Set Map of AssetViewService components.
   * @param pAssetViewServices - assetViewServices
   **/
  public void setAssetViewServices(Map pAssetViewServices) {
    mAssetViewServices = pAssetViewServices;
  }

  /**
   * Get Map of AssetViewService components.
   * @return the Map of AssetViewService components.
   **/
  public Map getAssetViewServices() {
    // Created on demand so lookups and puts never meet a null map.
    if (mAssetViewServices == null) {
      mAssetViewServices = new HashMap();
    }

    return mAssetViewServices;
  }

  /**
   * Get the AssetViewService.
   * @param pId - the viewMapping id
   * @return the customized asset view service or null if none was specified.
   **/
  public AssetViewService getAssetViewService(String pId) {
    // Returns null when no path is registered for the id.
    String path =(String)getAssetViewServices().get(pId);
    if (path != null) {
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      return (AssetViewService)request.resolveName(path);
    }

    return null;
  }

  /**
   * Set the AssetViewServiceData.
   * @param pAssetViewServiceData - Auxiliary data associated with a service.
   **/
  public void setAssetViewServiceData(Map pAssetViewServiceData) {
    mAssetViewServiceData = pAssetViewServiceData;
  }

  /**
   * Get the AssetViewServiceData.
   * @return the Auxiliary data associated with a service.
   **/
  public Object getAssetViewServiceData() {
    // The map is created on demand but returned typed as Object.
    if (mAssetViewServiceData == null) {
      mAssetViewServiceData = new HashMap();
    }
    return mAssetViewServiceData;
  }

  /**
   * Set Map of AssetPropertyService components.
   * @param pAssetPropertyServices - assetPropertyServices
   **/
  public void setAssetPropertyServices(Map pAssetPropertyServices) {
    mAssetPropertyServices = pAssetPropertyServices;
  }

  /**
   * Get Map of AssetPropertyService components.
   * @return the Map of AssetPropertyService components.
   **/
  public Map getAssetPropertyServices() {
    if (mAssetPropertyServices == null) {
      mAssetPropertyServices = new HashMap();
    }
    return mAssetPropertyServices;
  }

  /**
   * Get the AssetPropertyService.
   * @param pPropertyName - name of the property
   * @return the AssetPropertyService or null if the property does not have a pAssetPropertyService.
   **/
  public AssetPropertyService getAssetPropertyService(String pPropertyName) {
    // Returns null when no path is registered for the property.
    String path =(String)getAssetPropertyServices().get(pPropertyName);
    if (path != null) {
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      return (AssetPropertyService)request.resolveName(path);
    }
    return null;
  }

  /**
   * Set the AssetPropertyServiceData.
   * @param pAssetPropertyServiceData - Auxiliary data associated with a service.
   **/
  public void setAssetPropertyServiceData(Map pAssetPropertyServiceData) {
    mAssetPropertyServiceData = pAssetPropertyServiceData;
  }

  /**
   * Get the AssetPropertyServiceData.
   * @return the Auxiliary data associated with a service.
   **/
  public Map getAssetPropertyServiceData() {
    // Created on demand so callers can put entries without a null check.
    if (mAssetPropertyServiceData == null) {
      mAssetPropertyServiceData = new HashMap();
    }

    return mAssetPropertyServiceData;
  }

  /**
   * Set ItemMapping.
   * @param pMappedItem - ItemMapping.
   **/
  public void setItemMapping(MappedItem pMappedItem) {
    mMappedItem = pMappedItem;
  }

  /**
   * Get ItemMapping.
   * @return the ItemMapping.
   **/
  public MappedItem getItemMapping() {
    return mMappedItem;
  }

  //---- Initialize properties

  /**
   * Build up AssetService for the asset.
   **/
  public void initializeAssetServicePath() {
    try {
      MappedItem mappedItem = getItemMapping();

      // Any ItemMappingException is only printed. In that case the path stays null and
      // getAssetService keeps returning null.
      String assetServicePath = mappedItem.getFormHandler().getPath();

      initializeAssetService(assetServicePath);
    } catch (ItemMappingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Initialize the AssetService.
   **/
  protected void initializeAssetService(String pAssetServicePath) {
    // Protected hook. Subclasses can override it to adjust the path before it is stored.
    setAssetServicePath(pAssetServicePath);
  }

  /**
   * Initialize AssetViewService for the MappedItemView.
   * @param pMappedItemView MappedItemView
   **/
  public void initializeAssetViewServicePath(MappedItemView pMappedItemView) {
    //  Add the asset view service only if there isn't one already stored.
    if (getAssetViewService(pMappedItemView.getItemViewMapping().getId()) != null)
      return;

    // Reached only when no service resolves for this view mapping id, so an entry that already
    // resolves is never replaced.
    Map itemViewAttributes = pMappedItemView.getAttributes();
    // A view-level "customAssetViewService" attribute overrides the default repository view
    // service.
    String assetViewServicePath =(String)itemViewAttributes.get("customAssetViewService");

    if (assetViewServicePath == null)
      assetViewServicePath = new String("/atg/remote/assetmanager/editor/service/RepositoryAssetViewService");

    initializeAssetViewService(pMappedItemView.getItemViewMapping().getId(), assetViewServicePath);
  }

  /**
   * Initialize AssetViewService for the MappedItemView.
   * @param pItemViewMappingId mappedItemView.getItemViewMapping().getId()
   * @param pAssetViewServicePath from the itemViewAttribute named
   *        customAssetViewService
   **/
  protected void initializeAssetViewService(String pItemViewMappingId, String pAssetViewServicePath) {
    // Any earlier path stored under the same view mapping id is replaced.
    getAssetViewServices().put(pItemViewMappingId, pAssetViewServicePath);
  }

  /**
   * Initialize AssetPropertyService for the property id.
   * @param pPropertyName - the name of the property.
   * @param pMappedPropertyView - the MappedPropertyView for the property.
   **/
  public void initializeAssetPropertyServicePath(String pPropertyName, MappedPropertyView pMappedPropertyView) {
    String assetPropertyServicePath = null;

    // With no property view, or no "customAssetPropertyService" attribute, the default repository
    // property service path is used.
    if (pMappedPropertyView != null) {
      Map propertyAttributes = pMappedPropertyView.getAttributes();
      assetPropertyServicePath =(String)propertyAttributes.get("customAssetPropertyService");
    }

    if (assetPropertyServicePath == null) //  Use default
      assetPropertyServicePath = new String("/atg/remote/assetmanager/editor/service/RepositoryAssetPropertyService");

    // Unlike the view service setup, this re-registers the path on every call, replacing any
    // earlier entry for the property.
    initializeAssetPropertyService(pPropertyName, assetPropertyServicePath);
  }

  /**
   * Initialize AssetPropertyService for the asset.
   * @param pPropertyName - the name of the property.
   * @param pAssetPropertyServicePath - from the attribute named customAssetPropertyService
   **/
  protected void initializeAssetPropertyService(String pPropertyName, String pAssetPropertyServicePath) {
    getAssetPropertyServices().put(pPropertyName, pAssetPropertyServicePath);
  }

  /**
   * Initialize ItemMapping.
   **/
  public void initializeItemMapping(String pMapMode) {
    // Needs the container path and asset type set beforehand. The service path is derived from
    // this mapping only once, so a mapping set after the path already exists does not change the
    // path.
    setItemMapping(ServiceUtils.getItemMapping(getAssetContainerPath(), getAssetType(), getAssetWrapper(), pMapMode));
  }
}
