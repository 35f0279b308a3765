package atg.remote.assetmanager.common.service;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.model.AssetManagerPaneState;
import atg.remote.assetmanager.common.model.AssetManagerState;
import atg.remote.assetmanager.common.model.AssetManagerViewState;
import atg.remote.assetmanager.configuration.AssetManagerConfiguration;
import atg.remote.assetmanager.configuration.AssetManagerConstants;
import atg.remote.assetmanager.configuration.ConfigurationManager;
import atg.remote.assetmanager.configuration.PaneConfiguration;
import atg.remote.assetmanager.configuration.TaskConfiguration;
import atg.remote.assetmanager.configuration.ViewComponentConfiguration;
import atg.remote.controlcenter.model.ApplicationState;
import atg.remote.controlcenter.service.ApplicationInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>This class is the default implementation for the Asset Manager that can be assigned to the
 * initializerServiceName property of the ApplicationState class.  This class is responsible for creating an
 * AssetManagerState object using the data contained in the ApplicationState.  This class shall be used as
 * the value for the initializerServiceName in the case where the Asset Manager is invoked from the Control
 * Center.
 * 
 */
public class AssetManagerInitializer extends GenericService implements ApplicationInitializer, AssetManagerConstants{

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/AssetManagerInitializer.java#4 $$Change: 1179550 $";

  private AssetManagerConfiguration mAssetManagerConfiguration;

  /**
   * Get the AssetManagerConfiguration object that stores all the configuration presented by the Asset
   * Manager.
   * 
   * @beaninfo description: stores all the configuration information for the Asset Manager
   * @return AssetManagerConfiguration object for the Asset Manager
   */
  public AssetManagerConfiguration getAssetManagerConfiguration() {
    return mAssetManagerConfiguration;
  }

  /**
   * Set the AssetManagerConfiguration property which contains all the Asset Manager configuration
   * information.
   * 
   * @param pAssetManagerConfiguration New Value
   */
  public void setAssetManagerConfiguration(AssetManagerConfiguration pAssetManagerConfiguration) {
    mAssetManagerConfiguration = pAssetManagerConfiguration;
  }

  /**
   * <p>Invoked when the Control Center is attempting to launch the Asset Manager, this method takes the
   * ApplicationState object provided and converts it to an AssetManagerState object.  This method takes the
   * ApplicationState data and uses data from the Asset Manager's configuration to build the
   * AssetManagerState object.</p>
   * 
   * <p>The data from the ApplicationState object includes the following:
   * <ul>
   * <li>application id,</li>
   * <li>application parent id,</li>
   * <li>application display name,</li>
   * <li>application URL and</li>
   * <li>application class name.</li>
   * </ul></p>
   * 
   * <p>Other data, specific to the Asset Manager, are taken from the component's configuration.</p>
   * 
   */
  @Override
  public Object initializeApplication(ApplicationState pState,
                                      Map pRequestParameters) {
    // A null state logs an error and yields null rather than an empty AssetManagerState.
    if (pState == null) {
      if (isLoggingError())
        logError("ApplicationState object not set for AssetManager");
      return null;
    }

    // Use the ApplicationState to create an AssetManagerState
    AssetManagerState assetManagerState = createStateObject(pState);

    // Handle the configuration
    /*
     * The purpose of this method is to take the global configuration, that was retrieved from component
     * properties and orchestrate all those pieces into a single value object.
     */
    configureAssetManagerState(assetManagerState);

    // The returned Object is always an AssetManagerState, or null when pState is null.
    return assetManagerState;
  }

  /**
   * This method is responsible for populating the AssetManagerState object with the configuration
   * information maintained in the properties of this AssetManagerInitializer component.
   * 
   * @param pAssetManagerState the AssetManagerState to be updated
   */
  protected void configureAssetManagerState(AssetManagerState pAssetManagerState) {

    // Get the configuration services
    ConfigurationManager configurationManager = mAssetManagerConfiguration.getTaskConfigurationManager();
    // Precondition: assetManagerConfiguration must be set, and both the configuration manager and
    // the task configuration must be non-null. None of them is checked here.
    TaskConfiguration taskConfiguration = configurationManager.getTaskConfiguration();

    // Set the AssetManagerState properties
    pAssetManagerState.setProperties(taskConfiguration.getProperties());

    // Set the panes
    /*
     * Currently hardcoded to be two panes, "leftPane" and "rightPane".
     */
    Map<String, AssetManagerPaneState> assetManagerPanes = new HashMap<String, AssetManagerPaneState>();
    // The map is attached before it is filled, so the panes put into it below appear in the state.
    pAssetManagerState.setPanes(assetManagerPanes);

    // Only the ids "leftPane" and "rightPane" are read, and any other pane in the task
    // configuration is ignored. A missing pane is simply absent from the map.
    PaneConfiguration leftPaneConfig = taskConfiguration.getPane("leftPane");
    if (leftPaneConfig != null) {
      AssetManagerPaneState leftPaneState =
        createAssetManagerPaneState(pAssetManagerState.getApplicationId(), leftPaneConfig);
      // Panes are parented to the application id, while their views are parented to the pane id.
      // For example, with application "A" and pane "p", the pane's parentId is "A" and each view's
      // parentId is "p".
      leftPaneState.setParentId(pAssetManagerState.getApplicationId());
      assetManagerPanes.put("leftPane", leftPaneState);
    }

    PaneConfiguration rightPaneConfig = taskConfiguration.getPane("rightPane");
    if (rightPaneConfig != null) {
      AssetManagerPaneState rightPaneState =
        createAssetManagerPaneState(pAssetManagerState.getApplicationId(), rightPaneConfig);
      rightPaneState.setParentId(pAssetManagerState.getApplicationId());
      assetManagerPanes.put("rightPane", rightPaneState);
    }
    
    // Preview support is set independently of the panes, so it is applied even when both panes are
    // missing.
    configurePreview(pAssetManagerState);
    
  }

  /**
   * Set whether or not the preview support is enabled.  This is done by resolving the
   * PreviewManagerService component and reading its previewEnabled property.
   * 
   * @param pAssetManagerState the state to modify
   */
  protected void configurePreview(AssetManagerState pAssetManagerState) {
    // If nothing resolves at this absolute path, preview stays disabled.
    Object pms = resolveName("/atg/remote/assetmanager/editor/service/PreviewManagerService");
    boolean previewEnabled = false;
    if (pms!= null) {
      try {
        // Only PropertyNotFoundException is caught. The property must hold a non-null Boolean,
        // because the cast unboxes the value.
        previewEnabled = (Boolean)DynamicBeans.getPropertyValue(pms, "previewEnabled");
      } catch (PropertyNotFoundException e) { /* leave as false */ }
    } 

    pAssetManagerState.setPreviewEnabled(previewEnabled);
  }
  
  /**
   * This method is responsible for creating the AssetManagerPaneState object from the supplied
   * PaneConfiguration.
   * 
   * @param pApplicationId the application id associated with this pane.
   * @param pPaneConfiguration the configuration used to build the AssetManagerPaneState object
   * 
   * @return the AssetManagerPaneState object
   */
  protected AssetManagerPaneState createAssetManagerPaneState(String pApplicationId,
                                                              PaneConfiguration pPaneConfiguration) {

    AssetManagerPaneState amps = new AssetManagerPaneState();
    amps.setApplicationId(pApplicationId);
    amps.setId(pPaneConfiguration.getId());
    // Panes never carry a class name; views take theirs from the view component.
    amps.setClassName(null);
    String displayName = null;
    // An explicit display name takes precedence over a resource lookup.
    if (pPaneConfiguration.getDisplayName() != null)
      displayName = pPaneConfiguration.getDisplayName();
    else
      displayName =
        getDisplayName(pPaneConfiguration.getDisplayNameResource(), pPaneConfiguration.getResourceBundle());
    amps.setDisplayName(displayName);
    amps.setProperties(pPaneConfiguration.getProperties());
    amps.setInitialView(pPaneConfiguration.getInitialPane());

    // Add views
    List<AssetManagerViewState> viewStates = new ArrayList<AssetManagerViewState>();
    // The order of these ids fixes the order of the views array. The list must not be null,
    // because the loop iterates it directly.
    List<String> paneViewIds = pPaneConfiguration.getPaneIds();
    for (String paneViewId : paneViewIds) {
      PaneConfiguration viewConfig = pPaneConfiguration.getPane(paneViewId);
      if (viewConfig != null) {
        AssetManagerViewState viewState = createAssetManagerViewState(viewConfig);
        viewState.setApplicationId(pApplicationId);
        viewState.setParentId(amps.getId());
        viewStates.add(viewState);
      }
      else {
        // An unknown id is skipped with a warning, so the views array can be shorter than the id
        // list.
        if (isLoggingWarning())
          logWarning("There is no PaneConfiguration with ID " + paneViewId);
      }
    }
    amps.setViews(viewStates.toArray(new AssetManagerViewState[viewStates.size()]));

    return amps;

  }

  /**
   * This method is responsible for creating an AssetManagerViewState object from the supplied
   * PaneConfiguration instance
   * 
   * @param pViewConfiguration the PaneConfiguration instance used to build the AssetManagerViewState instance
   * 
   * @return the AssetManagerViewState instance that was created
   */
  protected AssetManagerViewState createAssetManagerViewState(PaneConfiguration pViewConfiguration) {
    AssetManagerViewState amvs = new AssetManagerViewState();
    amvs.setId(pViewConfiguration.getId());
    ViewComponentConfiguration viewConfig = pViewConfiguration.getViewComponent();
    // With no view component, the view's class name is left unset.
    if (viewConfig != null)
      amvs.setClassName(viewConfig.getValue());
    String displayName = null;
    if (pViewConfiguration.getDisplayName() != null)
      displayName = pViewConfiguration.getDisplayName();
    else
      displayName =
        getDisplayName(pViewConfiguration.getDisplayNameResource(), pViewConfiguration.getResourceBundle());
    amvs.setDisplayName(displayName);
    amvs.setProperties(pViewConfiguration.getProperties());
    return amvs;
  }

  /**
   * This method is a helper method to retrieve the display name from a message resource (if the given
   * resource bundle is not null and the display name resource is not null). The two supplied parameters,
   * pDisplayNameResource and pResourceBundle, should be both Strings, or both null.
   */

  protected String getDisplayName(String pDisplayNameResource,
                                  String pResourceBundle) {
    String displayName = null;
    try {
      // Without a bundle, the resource key itself becomes the display name. For example, ("title",
      // null) yields "title".
      if (pResourceBundle == null)
        displayName = pDisplayNameResource;
      else {
        if (pDisplayNameResource == null) {
          // A bundle given without a key yields a null display name.
          displayName = null;
        }
        else {
          displayName =
            ResourceUtils.getMsgResource(pDisplayNameResource, pResourceBundle, ResourceUtils.getBundle(pResourceBundle));
        }
      }
    }
    catch (Exception e) {
      if (isLoggingWarning())
        logWarning("Error retrieving resource key '" + pDisplayNameResource + "' from resource bundle '" + pResourceBundle);
      // On any lookup failure, the raw resource key is used as the display name.
      displayName = pDisplayNameResource;
    }
    return displayName;
  }

  /**
   * Factory method to create an AssetManagerState object using the input ApplicationState object.
   * 
   * @param pState - the ApplicationState object
   */
  protected AssetManagerState createStateObject(ApplicationState pState) {
    // Only these five fields are copied from pState; configureAssetManagerState fills in
    // everything else.
    AssetManagerState amcs = new AssetManagerState();
    amcs.setApplicationClassName(pState.getApplicationClassName());
    amcs.setApplicationId(pState.getApplicationId());
    amcs.setApplicationURL(pState.getApplicationURL());
    amcs.setDisplayName(pState.getDisplayName());
    amcs.setParentId(pState.getParentId());
    return amcs;
  }
}
