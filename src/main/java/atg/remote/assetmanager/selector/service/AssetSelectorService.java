package atg.remote.assetmanager.selector.service;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.common.service.SessionInfo;
import atg.remote.assetmanager.configuration.AssetManagerConfiguration;
import atg.remote.assetmanager.configuration.ConfigurationManager;
import atg.remote.assetmanager.configuration.PaneConfiguration;
import atg.remote.assetmanager.configuration.TaskConfiguration;
import atg.remote.assetmanager.configuration.ViewComponentConfiguration;
import atg.remote.assetmanager.selector.model.AssetNavigatorState;
import atg.remote.assetmanager.selector.model.AssetSelectorConfiguration;
import atg.remote.assetmanager.selector.model.AssetSelectorContext;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.controlcenter.service.ApplicationContext;
import atg.repository.RepositoryException;
import atg.web.util.AssetUtil;

import java.util.List;
import java.util.Map;

/**
 * This service provides support of the asset selection framework by providing the following service:
 * <ul>
 * <li>Create asset selector state based on the passed configuration, context and current navigator name
 * </ul>
 */
public class AssetSelectorService extends GenericService {

  /**
   * Class version id.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/AssetSelectorService.java#4 $$Change: 1179550 $";

  /**
   * Generic initialization error key.
   */
  private static final String ERROR_GENERIC_INIT = "assetSelector.error.init.generic";
  
  /**
   * Filter id for contextual filter for config. Filter is defined per dialog.
   */
  private static final String CONTENT_FILTER = "contentFilter";

  /**
   * Map between configured type processor name and its implementation.
   */
  private ServiceMap mTypeProcessorRegistry;

  /**
   * Starts with an empty registry. While no processor is registered, selectable types are taken
   * from the configuration as they are.
   */
  public AssetSelectorService() {
    mTypeProcessorRegistry = new ServiceMap();
  }

  /**
   * @return the TypeProcessor registry
   */
  public ServiceMap getTypeProcessorRegistry() {
    return mTypeProcessorRegistry;
  }

  /**
   * @param pTypeProcessorRegistry the TypeProcessor registry
   */
  public void setTypeProcessorRegistry(ServiceMap pTypeProcessorRegistry) {
    mTypeProcessorRegistry = pTypeProcessorRegistry;
  }

  /** Returns the task configuration. Only for internal use */
  private TaskConfiguration getTaskConfiguration() {
    // Each missing link (application configuration, then task configuration manager) yields null,
    // so callers treat an incomplete setup as "no configuration".
    AssetManagerConfiguration amc = (AssetManagerConfiguration) ApplicationContext.getCurrentApplicationConfiguration();
    if (amc == null) {
      return null;
    }
    ConfigurationManager cm = amc.getTaskConfigurationManager();
    if (cm == null) {
      return null;
    }
    return cm.getTaskConfiguration();
  }

  /**
   * Returns the dialog pane configuration with ID "assetSelectorDialogs".
   * 
   * @return the view configuration, or null if non configured
   */
  private PaneConfiguration getDialogConfigRoot() {
    if (isLoggingDebug()) {
      logDebug("Loading dialog configuration root");
    }
    TaskConfiguration tc = getTaskConfiguration();
    if (tc == null) {
      return null;
    }
    // This pane holds one sub-pane per dialog, keyed by dialog id, by item type or by a
    // "repository:*" pattern (see findDialogPane).
    return tc.getPane("assetSelectorDialogs");
  }

  /**
   * Returns the dialog pane configuration.
   * 
   * @param pDialog ID of the dialog
   * @param pLeft is this dialog for left Panel
   * @return the dialog pane configuration, or null if non configured
   */
  private PaneConfiguration getCurrentDialogConfigRoot(String pDialog, boolean pLeft) {
    if (isLoggingDebug()) {
      logDebug("Loading dialog configuration: " + pDialog + ", isLeftPane: " + pLeft);
    }
    PaneConfiguration result = null;
    // For a left-panel launch the dialog id is ignored and the task's "leftPane" is used.
    // Otherwise the named sub-pane of the dialog root is used.
    if (pLeft) {
      TaskConfiguration tc = getTaskConfiguration();
      if (tc == null) {
        return null;
      }
      result = tc.getPane("leftPane");
    } else {
      PaneConfiguration root = getDialogConfigRoot();
      if (root != null) {
        result = root.getPane(pDialog);
      }
    }
    if (isLoggingDebug()) {
      logDebug("Loaded dialog configuration " + result);
    }
    return result;
  }

  /**
   * Determines the dialog pane to use based on the configuration.
   * <ul>
   * <li>Dialog configuration name
   * <li>Dialog configuration for any selectable type
   * <li>Dialog configuration for the repository of any selectable type
   * <li>Dialog configuration defaultAssetSelectorDialog
   * </ul>
   * 
   * @param pConfig Asset Selector config
   * @return the name of the dialog pane to use, null if there is no configuration
   */
  private String findDialogPane(AssetSelectorConfiguration pConfig) {
    if (pConfig == null) {
      return null;
    }
    
    // An explicit dialog id wins without checking that such a pane exists. A missing pane then
    // shows up as an init error in loadAssetNavigatorStates.
    if (pConfig.getDialogConfigId() != null) {
      return pConfig.getDialogConfigId();
    }

    // Search for an exact match
    String[] types = pConfig.getAssetTypes();
    PaneConfiguration root = getDialogConfigRoot();
    if (root == null) {
      return null;
    }
    
    Map<String, PaneConfiguration> dialogs = root.getPanes();
    if (types != null) {
      for (String type : types) {
        try {
          // If normalization fails, the raw type name is used for the lookup.
          type = ServiceUtils.normalizeTypeName(type);
        } catch (RepositoryException ex) {
        }
        if (dialogs.get(type) != null) {
          return dialogs.get(type).getId();
        }
        // Search for dialog matching repository pattern
        int idx = type.indexOf(":");
        if (idx < 0) {
          continue;
        }
        String repositoryWildcard = type.substring(0, idx) + ":*";
        if (dialogs.get(repositoryWildcard) != null) {
          return dialogs.get(repositoryWildcard).getId();
        }
      }
    }
    // Only reached when the dialog root exists but no type matched.
    return "defaultAssetSelectorDialog";
  }

  /**
   * Decide if an asset navigator is possible to use it or not, given a dialog pane & selector state
   * 
   * @param pPaneConfig the pane configuration
   * @param pNavName the name of the current asset navigator, or null
   * @param pState current asset selector state
   * @return true if the asset navigator can be used
   */
  private boolean isAssetNavigatorPossible(PaneConfiguration pPaneConfig, String pNavName, AssetSelectorState pState) {
    PaneConfiguration subPaneConfig = pPaneConfig.getPane(pNavName);
    if (subPaneConfig == null) {
      return false;
    }
    // The sub-pane's configuration object must be an AssetNavigatorStateFactory; any other class
    // fails the cast.
    AssetNavigatorStateFactory ansf = (AssetNavigatorStateFactory) subPaneConfig.getConfiguration();
    if (ansf == null) {
      return false;
    }
    return ansf.isAssetNavigatorPossible(pState);
  }

  /**
   * Returns an asset navigator state based on a dialog pane & selector state.
   * 
   * @param pcDialog the dialog pane
   * @param pNavName the name of the current asset navigator, or null
   * @param pState current asset selector state
   * @return the asset navigator state or null
   */
  private AssetNavigatorState getAssetNavigatorState(PaneConfiguration pcDialog, String pNavName, AssetSelectorState pState) {
    PaneConfiguration cAssetNav = pcDialog.getPane(pNavName);
    if (cAssetNav == null) {
      return null;
    }
    AssetNavigatorStateFactory ansf = (AssetNavigatorStateFactory) cAssetNav.getConfiguration();
    if (ansf == null) {
      return null;
    }
    if (isLoggingDebug()) {
      logDebug("Nav state factory:" + ansf + ", class=" + ansf.getClass().getName());
    }
    AssetNavigatorState ans = ansf.getAssetNavigatorState(pState, cAssetNav.getToolbarConfiguration());
    // A component class chosen by the factory is kept. Only when it is null is the pane's view
    // component value used.
    if((ans != null) && (ans.getComponentClass() == null)){
      ViewComponentConfiguration vcc = cAssetNav.getViewComponent();
      ans.setComponentClass(vcc == null ? null : vcc.getValue());
    }
    return ans;
  }

  /**
   * Load asset navigator states into given selector state, finding the dialog pane to use from the configurations.
   * 
   * @param pState current asset selector state
   * @param pConfiguredNavName the configured asset navigator name, or null
   */
  private void loadAssetNavigatorStates(AssetSelectorState pState, String pConfiguredNavName) {
    if (isLoggingDebug()) {
      logDebug("Loading navigator states from selector state:" + pState);
    }
    // Find configured dialog panes and asset navigators
    boolean bLeftPane = "launchType_leftPanel".equals(pState.getContext().getType());
    String dialog = findDialogPane(pState.getConfig());
    if (isLoggingDebug()) {
      logDebug("Dialog:" + dialog + ", configured asset nav:" + pConfiguredNavName);
    }

    PaneConfiguration pcDialog = getCurrentDialogConfigRoot(dialog, bLeftPane);
    // Write Log Message and Error in the UI, if there is no dialog configured
    if (pcDialog == null) {
      if (isLoggingError()) {
        logError("Pane configuration not found, sending error ");
      }
      // Failures are reported through the state's init error rather than an exception. The caller
      // still receives the state.
      pState.setInitError(ERROR_GENERIC_INIT);
      return;
    }
    
    // The dialog's content filter is only a default; a non-blank filter path already in the config
    // is kept.
    if ((pcDialog.getProperties() != null) && pcDialog.getProperties().containsKey(AssetSelectorService.CONTENT_FILTER)) {
      String filterName = (String) pcDialog.getProperties().get(AssetSelectorService.CONTENT_FILTER);
      String specificFilterName = pState.getConfig().getContextualContentFilterPath();
      if (StringUtils.isBlank(specificFilterName)) {
        pState.getConfig().setContextualContentFilterPath(filterName);
      }
    }
    List<String> allNavs = pcDialog.getPaneIds();
    // First pass: register with null values the names whose factory accepts the state. This lets
    // the emptiness check below fail before any navigator state is built.
    for (String navName : allNavs) {
      if (isAssetNavigatorPossible(pcDialog, navName, pState)) {
        Map<String, AssetNavigatorState> navigators = pState.getAssetNavigators();
        navigators.put(navName, null);
      }
    }
    if (pState.getAssetNavigators().isEmpty()) {
      if (isLoggingError()) {
        logError("No AssetNavigators can be created for the current context. Sending Error.");
      }
      pState.setInitError(ERROR_GENERIC_INIT);
      return;
    }
    
    // Second pass runs over all pane ids. A non-null state adds or replaces the entry, and a null
    // state removes the placeholder, so no null values remain.
    for (String navName : allNavs) {
      AssetNavigatorState navState = getAssetNavigatorState(pcDialog, navName, pState);
      if (navState != null) {
        pState.getAssetNavigators().put(navName, navState);
      } else {
        pState.getAssetNavigators().remove(navName);
      }
    }
    // Precedence: configured name, then the name stored in the session for this context, then the
    // dialog's initial pane.
    String currentNavName = pConfiguredNavName != null ? pConfiguredNavName : getCurrentNavigatorName(pState.getContext().getContextId());
    if (StringUtils.isBlank(currentNavName)) {
      currentNavName = pcDialog.getInitialPane();
    }
    // If the chosen name has no loaded navigator, walk forward through the pane ids, wrapping at
    // the end, and take the first loaded one. Example: ids [a,b,c], current b not loaded, c
    // loaded, gives c. After a full circle the walk stops at the last name tried.
    if (!allNavs.isEmpty() && !pState.getAssetNavigators().isEmpty() && !pState.getAssetNavigators().containsKey(currentNavName)) {
      int startingNavIndex = allNavs.indexOf(currentNavName);
      int index = startingNavIndex;
      do {
        // Run around
        index++;
        if (index >= allNavs.size()) {
          index = 0;
        }
        if ((startingNavIndex != -1) && (startingNavIndex == index)) {
          break;
        }
        currentNavName = allNavs.get(index);
      } while (!pState.getAssetNavigators().containsKey(currentNavName));
    }
    if (isLoggingDebug()) {
      logDebug("Current Asset Navigator:" + currentNavName);
    }
    pState.setCurrentNavigatorName(currentNavName);
    // The second pass may have removed every placeholder, so emptiness is checked again. The
    // current name is still set before the error is reported.
    if (pState.getAssetNavigators() == null || pState.getAssetNavigators().size() == 0) {
      if (isLoggingError()) {
        logError("All AssetNavigators failed to load. Sending Error.");
      }
      pState.setInitError(ERROR_GENERIC_INIT);
    }
  }

  /**
   * Returns the current display name of an item type.
   * 
   * @param pType the item type
   * @param pPlural true for plural name, singular otherwise
   * @return current display name, or the passed type if no configured name found
   */
  private String getSelectableName(String pType, boolean pPlural) {
    // On lookup failure the raw type is returned, so the names array stays aligned index-for-index
    // with the types.
    try {
      return pPlural ? AssetUtil.getPluralTypeDisplayNameForFullyQualifiedType(pType) : AssetUtil.getTypeDisplayNameForFullyQualifiedType(pType);
    } catch (RepositoryException ex) {
      if (isLoggingError()) {
        logError(ex);
      }
      return pType;
    }
  }

  /**
   * Returns a list of display names for passed types.
   * 
   * @param pSelectableTypes array of selectable types
   * @param pPlural true for plural names, singular otherwise
   * @return array of current names
   */
  private String[] getSelectableNames(String[] pSelectableTypes, boolean pPlural) {
    if (pSelectableTypes == null) {
      return null;
    }
    // result[i] is always the display name for pSelectableTypes[i].
    String[] result = new String[pSelectableTypes.length];
    for (int i = 0; i < pSelectableTypes.length; i++) {
      result[i] = getSelectableName(pSelectableTypes[i], pPlural);
    }
    return result;
  }

  /**
   * Picks the processor by configured name, or "default" when none is given. An unregistered name
   * leaves the types as configured. Only a ParentTypeProcessor also decides root selection, and it
   * does so from the configured types rather than the processed ones.
   */
  private void processSelectableTypes(AssetSelectorConfiguration pConfig, AssetSelectorState pState) {
    String processorName = pConfig.getTypeProcessorName();
    if(processorName == null) {
      processorName = "default";
    } 
    TypeProcessor processor = (TypeProcessor)mTypeProcessorRegistry.get(processorName);
    if(processor != null) {
      pState.setSelectableTypes(processor.processSelectableTypes(pConfig.getAssetTypes()));
      if(processor instanceof ParentTypeProcessor) {
        pState.getConfig().setAllowRootSelection(((ParentTypeProcessor)processor).isRootSelectable(pConfig.getAssetTypes()));
      }
    } else {
      pState.setSelectableTypes(pConfig.getAssetTypes());
    }
  }

  /**
   * Initialize asset selector state.
   * 
   * @param pConfig the asset selector configuration
   * @param pContext the asset selector context
   * @return the initialized asset selector state
   */
  public AssetSelectorState initializeAssetSelector(AssetSelectorConfiguration pConfig,
      AssetSelectorContext pContext) {
    // Types are resolved before navigators are loaded, so the state passed to the navigator
    // factories already holds them. Multi-select asks for plural names, single-select for singular
    // ones.
    if (isLoggingDebug()) {
      logDebug("Asset selector init started, config=" + pConfig + ", context=" + pContext);
    }
    // Initialize selector state
    AssetSelectorState state = new AssetSelectorState(pConfig, pContext);

    // Resolve selectable types through the configured type processor
    processSelectableTypes(pConfig, state);

    // Load navigators
    loadAssetNavigatorStates(state, pConfig.getNavigatorName());

    // Generate names
    state.setSelectableNames(getSelectableNames(state.getSelectableTypes(), pConfig.getMultiSelect()));

    // Use the plural display name only when there is a single selectable asset type
    String[] selectableTypes = state.getSelectableTypes();
    // The extra plural display name is set only for multi-select, with no title mode and exactly
    // one type. A lookup failure leaves it unset and is logged only at debug level.
    if (selectableTypes != null && pConfig.getMultiSelect() && (pConfig.getTitleMode() == null)
        && (selectableTypes.length == 1)) {
      for (int i = 0; i < selectableTypes.length; i++) {
        try {
          state.setPluralDisplayName(AssetUtil.getSelectPluralDisplayName(selectableTypes[i]));
        } catch (RepositoryException e) {
          if (isLoggingDebug()) {
            logDebug(" Unable to find the plural display name " + e);
          }
        }
      }
    }
    if (isLoggingDebug()) {
      logDebug("Asset selector init done, state=" + state + ", current nav=" + state.getCurrentNavigatorName());
    }
    return state;
  }
  
  /**
   * Stores the name per context in the session. loadAssetNavigatorStates reads it back when no
   * navigator name is configured.
   */
  public void updateCurrentNavigatorName (String pContextId, String pCurrentNavigatorName) {
    SessionInfo sessionInfo = ServiceUtils.getSessionInfo();
    sessionInfo.getCurrentApplicationInfo().addCurrentNavigatorName(pContextId, pCurrentNavigatorName);
  }

  /**
   * Gets current navigator name for the given context
   * @param pContextId contextId for the navigator name
   * @return the current navigator name stored in the session, or null
   */
  public String getCurrentNavigatorName(String pContextId) {
    SessionInfo sessionInfo = ServiceUtils.getSessionInfo();
    // Null when no name is stored for this context.
    return sessionInfo.getCurrentApplicationInfo().getInfoPerCurrentNavigatorName().get(pContextId);
  }
  
} // end of AssetSelectorService
