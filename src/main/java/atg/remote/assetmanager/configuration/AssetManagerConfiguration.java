package atg.remote.assetmanager.configuration;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.common.service.PartialURLRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * A configuration holder class for the asset manager. This class contains the
 * ConfigurationManager that contains the configuration of all tasks.
 */
public class AssetManagerConfiguration
  extends GenericService
{
  /**
   * The version id of this class. This is updated by source control.
   */
  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/AssetManagerConfiguration.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  /**
   * Nucleus path name for Dynamo's default ViewMappingFactory component
   */
  public static final String DEFAULT_VIEW_MAPPING_FACTORY_PATH = "/atg/web/viewmapping/DefaultViewMappingFactory"; //$NON-NLS-1$
  
  /**
   * The default view mapping name.  ViewMappingFactory will use this to generate a default view mapping.
   */
  public static final String DEFAULT_VIEW_MAPPING_NAME = "AssetManager"; //$NON-NLS-1$

  /**
   * The default view mapping mode. ViewMappingFactory will use this to generate a default view mapping.
   */
  public static final String DEFAULT_VIEW_MAPPING_MODE = "AssetManager.default"; //$NON-NLS-1$
  
  //-------------------------------------
  // Property: taskConfigurationManager
  //-------------------------------------
  
  /**
   * The topmost configuration container.
   */
  protected ConfigurationManager mTaskConfigurationManager;
  
  /**
   * The topmost configuration container.
   * @return topmost configuration container of all asset manager tasks.
   */
  public ConfigurationManager getTaskConfigurationManager() {
    // This has no default and doStartService checks nothing, so it stays null until the property
    // is configured.
    return mTaskConfigurationManager;
  }
  
  /**
   * Sets the topmost configuration container.
   * @param pTaskConfigurationManager
   *            Topmost configuration container of all asset manager tasks.
   */
  public void setTaskConfigurationManager(ConfigurationManager pTaskConfigurationManager) {
    // The reference is stored as given, with no null check.
    mTaskConfigurationManager = pTaskConfigurationManager;
  }
  
  //-------------------------------------
  // Property: headerUtilitiesMenu
  //-------------------------------------
  
  /**
   * A Map of Header Utilities Menu items. The key of the map should be the displayable name of the
   * menu item. The value should be an XPath of the menu item action.
   */
  protected Map<String,String> mHeaderUtilitiesMenu = new HashMap<String,String>();
  
  /**
   * A Map of Header Utilities Menu items. The key of the map should be the displayable name of the
   * menu item. The value should be an XPath of the menu item action.
   * @return the Header Utilities Menu
   */
  public Map<String,String> getHeaderUtilitiesMenu() {
    // This returns the live map, not a copy, so changes a caller makes are seen by every other
    // user of this component. It starts as an empty HashMap.
    return mHeaderUtilitiesMenu;
  }
  
  /**
   * Sets the Header Utilities Menu
   * @param pHeaderUtilitiesMenu the new Header Utilities Menu
   */
  public void setHeaderUtilitiesMenu(Map<String,String> pHeaderUtilitiesMenu) {
    // The reference is stored as is. Passing null makes the getter return null instead of an empty
    // map.
    mHeaderUtilitiesMenu = pHeaderUtilitiesMenu;
  }
  
  //-------------------------------------
  // Property: viewMappingFactoryPath
  //-------------------------------------

  /**
   * Nucleus component path name for the ViewMappingFactory to generate default view mappings from.
   */
  protected String mViewMappingFactoryPath = DEFAULT_VIEW_MAPPING_FACTORY_PATH;
  
  /**
   * Nucleus component path name for the ViewMappingFactory to generate default view mappings from.
   * @return View Mapping Factory Path
   */
  public String getViewMappingFactoryPath() {
    // This returns DEFAULT_VIEW_MAPPING_FACTORY_PATH until the setter is called.
    return mViewMappingFactoryPath;
  }

  /**
   * Set the Nucleus path for the ViewMappingFactory component.
   * Default: "/atg/web/viewmapping/DefaultViewMappingFactory" 
   * @param pViewMappingFactoryPath The new view mapping factory path
   */
  public void setViewMappingFactoryPath(String pViewMappingFactoryPath) {
    // The path is not validated here. An empty or null value is stored unchanged, because
    // doStartService does nothing.
    mViewMappingFactoryPath = pViewMappingFactoryPath;
  }
  
  //-------------------------------------
  // Property: viewMappingName
  //-------------------------------------

  /**
   * The view mapping name to get a view mapping from ViewMappingFactory for the AssetManager.
   */
  protected String mViewMappingName = DEFAULT_VIEW_MAPPING_NAME;
  
  /**
   * The view mapping name to get a view mapping from ViewMappingFactory for the AssetManager.
   * @return View Mapping Name
   */
  public String getViewMappingName() {
    // This returns DEFAULT_VIEW_MAPPING_NAME, "AssetManager", until the setter is called.
    return mViewMappingName;
  }

  /**
   * Set the view mapping name to get a view mapping from ViewMappingFactory for the AssetManager.
   * Default: "AssetManager" 
   * @param pViewMappingName The new view mapping name
   */
  public void setViewMappingName(String pViewMappingName) {
    // There is no validation. A null or empty name replaces the default as is.
    mViewMappingName = pViewMappingName;
  }
    
  //-------------------------------------
  // Property: viewMappingMode
  //-------------------------------------

  /**
   * The view mapping mode.
   */
  protected String mViewMappingMode = DEFAULT_VIEW_MAPPING_MODE;
  
  /**
   * The view mapping mode.
   * @return View Mapping Mode
   */
  public String getViewMappingMode() {
    // The default "AssetManager.default" is the same text as
    // ConfigurationConstants.ASSET_MANAGER_DEFAULT. They are separate literals, so editing one
    // leaves the other unchanged.
    return mViewMappingMode;
  }

  /**
   * Set the view mapping mode.
   * Default: "AssetManager.default" 
   * @param pViewMappingMode The new view mapping mode
   */
  public void setViewMappingMode(String pViewMappingMode) {
    // There is no validation. A null or empty mode replaces the default as is.
    mViewMappingMode = pViewMappingMode;
  }
  
  /**
   * The threshold of items being selected or deselected a full refresh/pane redraw is forced on the
   * client.
   * Default: 100
   */
  private int mFullRefreshThreshold = 100;
  
  /**
   * Set the threshold of items to be selected or deselected to force a full refresh on the client
   * for the pane.
   * @param pFullRefreshThreshold The full refresh threshold
   */
  public void setFullRefreshThreshold(int pFullRefreshThreshold) {
    // There is no range check. Zero or a negative number is stored unchanged.
    mFullRefreshThreshold = pFullRefreshThreshold;
  }

  /**
   * Get the threshold of items to be selected or deselected to force a full refresh on the client
   * for this pane.
   * @return the full refresh threshold
   */
  public int getFullRefreshThreshold() {
    // This returns 100 unless the value was configured otherwise.
    return mFullRefreshThreshold;
  }
  
  //-------------------------------------
  // Property: assetFilterRegistryPath
  //-------------------------------------
  
  /**
   * Nucleus component path name for the asset filter registry to be used by the asset finders when
   * performing a browse/search operation.
   */
  protected String mAssetFilterRegistryPath = null;
  
  /**
   * Returns Nucleus component path name for the asset filter registry to be used by the asset finders
   * when performing a browse/search operation.
   * @return assetFilterRegistryPath
   */
  public String getAssetFilterRegistryPath() {
    // This starts as null and stays null unless the property is set.
    return mAssetFilterRegistryPath;
  }
  
  /**
   * Sets Nucleus component path name for the asset filter registry to be used by the asset finders when performing a browse/search
   * operation.
   * @param pAssetFilterRegistryPath
   *            Filter registry path to be set.
   */
  public void setAssetFilterRegistryPath(String pAssetFilterRegistryPath) {
    // The path is stored as given. It is not checked to name an existing component.
    mAssetFilterRegistryPath = pAssetFilterRegistryPath;
  }

  //-------------------------------------
  // Property: accessRetrieverRegistryPath
  //-------------------------------------

  /**
   * Nucleus component path name for the access retriever registry for the asset manager pages.
   */
  protected String mAccessRetrieverRegistryPath = null;
  
  /**
   * Returns Nucleus component path name for the access retriever registry for the asset manager pages.
   * @return accessRetrieverRegistryPath
   */
  public String getAccessRetrieverRegistryPath() {
    // This starts as null and stays null unless the property is set.
    return mAccessRetrieverRegistryPath;
  }
  
  /**
   * Sets Nucleus component path name for the access retriever registry for the asset manager pages.
   * @param pAccessRetrieverRegistryPath
   *            Access retriever registry path to be set.
   */
  public void setAccessRetrieverRegistryPath(String pAccessRetrieverRegistryPath) {
    // The path is stored as given. It is not checked to name an existing component.
    mAccessRetrieverRegistryPath = pAccessRetrieverRegistryPath;
  }
  
  //-------------------------------------
  // Property: partialURLRegistry
  //-------------------------------------

  /**
   * A registry for keeping track of the partial page URLs according to their requested content type.
   */
  protected PartialURLRegistry mPartialURLRegistry;
  
  /**
   * A registry for keeping track of the partial page URLs according to their requested content type.
   * @return partialURLRegistry
   */
  public PartialURLRegistry getPartialURLRegistry() {
    // There is no default, so this is null until a registry is injected.
    return mPartialURLRegistry;
  }
  
  /**
   * Sets a registry for keeping track of the partial page URLs according to their requested content
   * type.
   * @param pPartialURLRegistry The partial URL registry to set.
   */
  public void setPartialURLRegistry(PartialURLRegistry pPartialURLRegistry) {
    // The reference is stored with no null check.
    mPartialURLRegistry = pPartialURLRegistry;
  }

  //-----------------------------------------------------------------------
  /**
   * Starts the service after properties have been set. No validation is performed.
   */
  @Override
  public void doStartService()
    throws ServiceException
  {
  }
}
