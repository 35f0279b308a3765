package atg.remote.assetmanager.configuration;

/**
 * Container for constants for field names in the configuration document.
 */
public interface ConfigurationConstants
{
  /**
   * The version id of this class. This is updated by source control.
   */
  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/ConfigurationConstants.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  /** Element Value: Configuration Property **/
  public static final String TAG_PROPERTY = "property"; //$NON-NLS-1$
  /** Element Value: Activity Configuration */
  public static final String TAG_ACTIVITY = "activity"; //$NON-NLS-1$
  /** Element Value: Activity Name */
  public static final String TAG_ACTIVITY_NAME = "activity-name"; //$NON-NLS-1$
  /** Element Value: Asset Manager Configuration */
  public static final String TAG_ASSET_MANAGER = "asset-manager-configuration"; //$NON-NLS-1$
  /** Element Value: Default Workspace Configuration */
  public static final String TAG_DEFAULT_ACTIVITY = "default-activity"; //$NON-NLS-1$
  /** Element Value: Default Task Configuration in an Activity*/
  public static final String TAG_DEFAULT_TASK = "default-task"; //$NON-NLS-1$
  /** Element Value: Locale specific resource file*/
  public static final String TAG_RESOURCE_BUNDLE = "resource-bundle"; //$NON-NLS-1$
  /** Element Value: Page definition for a view. */
  public static final String TAG_PAGE = "page"; //$NON-NLS-1$
  /** Element Value: Asset Editor Configuration **/
  public static final String TAG_ASSET_EDITOR = "asset-editor"; //$NON-NLS-1$
  /** Element Value: The collection of tabs for the asset editor. **/
  public static final String TAG_TABS = "tabs"; //$NON-NLS-1$
  /** Element Value: The configuration for a tab. **/
  public static final String TAG_TAB = "tab"; //$NON-NLS-1$
  /** Element Value: Tab Id */
  public static final String TAG_TAB_ID = "tab-id"; //$NON-NLS-1$
  /** Element Value: The order of the tab. **/
  public static final String TAG_TAB_ORDER = "tab-order"; //$NON-NLS-1$
  /** Element Value: Initial Tab */
  public static final String TAG_INITIAL_TAB = "initial-tab"; //$NON-NLS-1$
  /** Element: Display Name */
  public static final String TAG_DISPLAY_NAME = "display-name"; //$NON-NLS-1$
  /** Element Value: Display Name Resource */
  public static final String TAG_DISPLAY_NAME_RESOURCE = "display-name-resource"; //$NON-NLS-1$
  /** Element Value: Configuration **/
  public static final String TAG_CONFIGURATION = "configuration"; //$NON-NLS-1$
  /** Element Value: The collection of views. **/
  public static final String TAG_VIEWS = "views"; //$NON-NLS-1$
  /** Element Value: The configuration for a view. **/
  public static final String TAG_VIEW = "view"; //$NON-NLS-1$
  /** Element Attribute: View Id */
  public static final String TAG_VIEW_ID = "view-id"; //$NON-NLS-1$
  /** Element Value: The order of the view. **/
  public static final String TAG_VIEW_ORDER = "view-order"; //$NON-NLS-1$
  /** Element Value: Initial View */
  public static final String TAG_INITIAL_VIEW = "initial-view"; //$NON-NLS-1$
  /** Element Value: The collection of item types supported by the view/tab.. **/
  public static final String TAG_ITEM_TYPES = "item-types"; //$NON-NLS-1$
  /** Element Value: Item type element **/
  public static final String TAG_ITEM_TYPE = "item-type"; //$NON-NLS-1$
  /** The property configuration file for the tab.. **/
  public static final String TAG_PROPERTY_CONFIGURATION_FILE = "property-configuration-file"; //$NON-NLS-1$
  /** Element Value: Configuration for View Mapping */
  public static final String TAG_VIEW_MAPPING = "view-mapping"; //$NON-NLS-1$
  /** Element Value: Configuration for View Mappings */
  public static final String TAG_VIEW_MAPPINGS = "view-mappings"; //$NON-NLS-1$
  /** Element Value: View Mapping Mode Override */
  public static final String TAG_VIEW_MAPPING_MODE_OVERRIDE = "view-mapping-mode-override"; //$NON-NLS-1$
  /** Element Value:  Configuration for View Mapping item mapping*/
  public static final String TAG_ITEM_MAPPING = "item-mapping"; //$NON-NLS-1$
  /** Element Value: Item Mapping Name*/
  public static final String TAG_ITEM_MAPPING_NAME = "item-mapping-name"; //$NON-NLS-1$
  /** Element Value: Task Configuration */
  public static final String TAG_TASK = "task"; //$NON-NLS-1$
  /** Element Value: Workflow Name */
  public static final String TAG_WORKFLOW_NAME = "workflow-name"; //$NON-NLS-1$
  /** Element Value: Task Name */
  public static final String TAG_TASK_NAME = "task-name"; //$NON-NLS-1$
  /** Element Value: Operations **/
  public static final String TAG_OPERATIONS = "operations"; //$NON-NLS-1$
  /** Element Value: Operation **/
  public static final String TAG_OPERATION = "operation"; //$NON-NLS-1$
  /** Element Value: Tool Bar Configuration **/
  public static final String TAG_TOOLBAR = "toolbar"; //$NON-NLS-1$
  /** Element Value: Toolbar Action property key */
  public static final String TAG_REMOVE_ACTION = "remove-action";
  /** Element Value: Filter Type */
  public static final String TAG_FILTER_TYPE = "filter-type"; //$NON-NLS-1$
  /** Element Value: Filter Sort Order */
  public static final String TAG_FILTER_SORT_ORDER = "filter-sort-order"; //$NON-NLS-1$
  /** Element Value: Access Right Configuration */
  public static final String TAG_ACCESS_RIGHTS  = "access-rights"; //$NON-NLS-1$
  /** Element Value: Access Right */
  public static final String TAG_ACCESS_RIGHT  = "access-right"; //$NON-NLS-1$
  /** Element Value: Panes */
  public static final String TAG_PANES = "panes"; //$NON-NLS-1$
  /** Element Value: Pane */
  public static final String TAG_PANE = "pane"; //$NON-NLS-1$
  /** Element Value: View Component */
  public static final String TAG_VIEW_COMPONENT = "view-component"; //$NON-NLS-1$
  /** Element Value: Value */
  public static final String TAG_VALUE = "value"; //$NON-NLS-1$
  /** Element Value: Order of the pane */
  public static final String TAG_PANE_ORDER = "pane-order"; //$NON-NLS-1$
  /** Element Value: Pane Id */
  public static final String TAG_PANE_ID = "pane-id"; //$NON-NLS-1$
  /** Element Value: Initial Pane */
  public static final String TAG_INITIAL_PANE = "initial-pane"; //$NON-NLS-1$
  /** Element Value: Activity Identifier */
  public static final String TAG_ACTIVITY_ID = "activity-id"; //$NON-NLS-1$
  /** Element Value: Find Pane configuration */
  public static final String TAG_FIND = "find"; //$NON-NLS-1$
  /** Element Value: Remove asset action configuration */
  public static final String TAG_REMOVE_ASSET = "remove-asset"; //$NON-NLS-1$
  /** Element Value: Attributes configuration */
  public static final String TAG_ATTRIBUTES = "attributes"; //$NON-NLS-1$
  /** Element Value: Attribute configuration */  
  public static final String TAG_ATTRIBUTE = "attribute"; //$NON-NLS-1$
  

  /** Attribute: Element Id */  
  public static final String ATTR_ID = "id"; //$NON-NLS-1$
  
  /** Attribute: Used in activity selector, defines a condition that must be true in order for the user to see the activity */ 
  public static final String ATTR_IF = "if"; //$NON-NLS-1$
  
  /** Attribute: Inherit From */  
  public static final String ATTR_INHERIT_FROM = "inherit-from"; //$NON-NLS-1$

  /** Attribute: Combine Action */
  public static final String ATTR_COMBINE = "combine"; //$NON-NLS-1$
  
  /** Attribute: Mode Client/Server */
  public static final String ATTR_MODE = "mode"; //$NON-NLS-1$
  
  /** Attribute: Name */
  public static final String ATTR_NAME = "name"; //$NON-NLS-1$
  
  /** Attribute: Value */
  public static final String ATTR_VALUE = "value"; //$NON-NLS-1$
  
  /** Attribute: Type */
  public static final String ATTR_TYPE = "type"; //$NON-NLS-1$
  
  /** Attribute: Asset Family Id */
  public static final String ATTR_ASSET_FAMILIY_ID = "asset-family-id"; //$NON-NLS-1$
  
  /** Attribute: Asset Type Id */
  public static final String ATTR_ASSET_TYPE_ID = "asset-type-id"; //$NON-NLS-1$
  
  /** Attribute value for combine mode: append */
  public static final String COMBINE_APPEND = "append"; //$NON-NLS-1$

  /** Attribute value for combine mode: remove */
  public static final String COMBINE_REMOVE = "remove"; //$NON-NLS-1$

  /** Attribute value for combine mode: replace */
  public static final String COMBINE_REPLACE = "replace"; //$NON-NLS-1$

  /** The separator used in the property value between the family id and the type id. */
  public static final String ITEM_TYPE_SEPARATOR = ":"; //$NON-NLS-1$

  /** The property delimiter for Nucleus formatted property elements in the configuration. */
  public static final char NUCLEUS_PROPERTY_DELIMITER = '.';

  /** Property prefix for properties that start with a nucleus formatted component name. */
  public static final String NUCLEUS_PROPERTY_PREFIX = "nucleus:"; //$NON-NLS-1$

  /** The character used as separator for the property prefix. */
  public static final char PROPERTY_PREFIX_SEPARATOR = ':';

  /** Delimiter used between the webapp name and the task id on the client side. */
  public static final String TASK_ID_DELIMITER = ":"; //$NON-NLS-1$
  
  /** The separator used after the web application name. */
  public static final String WEB_APPLICATION_SEPARATOR = ":"; //$NON-NLS-1$

  /** The string matching all property name or values to be disabled */
  public static final String WILDCARD_MATCH_ALL = "*"; //$NON-NLS-1$
  
  /** Property: Configuration Path **/
  public static final String PROPERTY_CONFIGURATION_PATH = "configurationPath"; //$NON-NLS-1$
  /** Property: Context Root **/
  public static final String PROPERTY_CONTEXT_ROOT = "contextRoot"; //$NON-NLS-1$
  /** Property: Default Item Mapping */
  public static final String PROPERTY_DEFAULT_ITEM_MAPPING = "defaultItemMapping"; //$NON-NLS-1$
  /** Property: Display Name */
  public static final String PROPERTY_DISPLAY_NAME = "displayName"; //$NON-NLS-1$
  /** Property: Display Name Resource */
  public static final String PROPERTY_DISPLAY_NAME_RESOURCE = "displayNameResource"; //$NON-NLS-1$
  /** Property: Asset Manager Table Column configuration Document */
  public static final String PROPERTY_EDITOR_CONFIGURATION = "editorConfiguration"; //$NON-NLS-1$
  /** Property: Component Id */
  public static final String PROPERTY_ID = "id"; //$NON-NLS-1$
  /** Property: Initial View */
  public static final String PROPERTY_INITIAL_VIEW = "initialView"; //$NON-NLS-1$
  /** Property: Initial Tab */
  public static final String PROPERTY_INITIAL_TAB = "initialTab";
  /** Property: The Name of the item mapping */
  public static final String PROPERTY_ITEM_MAPPING_NAME = "itemMappingName"; //$NON-NLS-1$
  /** Property: Array of Item Mappings */
  public static final String PROPERTY_ITEM_MAPPINGS = "itemMappings"; //$NON-NLS-1$
  /** Property: Item Type */
  public static final String PROPERTY_ITEM_TYPE = "itemType"; //$NON-NLS-1$
  /** Property: Item Type List */
  public static final String PROPERTY_ITEM_TYPES = "itemTypes"; //$NON-NLS-1$
  /** Property: View Ids in order for the view mapping */
  public static final String PROPERTY_VIEW_IDS = "viewIds"; //$NON-NLS-1$
  /** Property: View configurations*/
  public static final String PROPERTY_VIEWS = "views"; //$NON-NLS-1$
  /** Property: Operation starting in Asset Editor */
  public static final String PROPERTY_OPERATIONS = "operations"; //$NON-NLS-1$  
  /** Property: Toolbar Configuration Elements*/
  public static final String PROPERTY_TOOLBAR_CONFIGURATION = "toolbarConfiguration"; //$NON-NLS-1$
  /** Property: Tool bar remove pre-defined action*/
  public static final String PROPERTY_REMOVE_ACTIONS = "removeActions"; //$NON-NLS-1$
  /** Property: Found Pane Filter Type */
  public static final String PROPERTY_FILTER_TYPE = "filterType"; //$NON-NLS-1$
  /** Property: Found Pane Filter Sort Order */
  public static final String PROPERTY_FILTER_SORT_ORDER = "filterSortOrder"; //$NON-NLS-1$
  /** Property: Page for JSP handling for a view. */
  public static final String PROPERTY_PAGE = "page"; //$NON-NLS-1$
  /** Property: Page Url derived from the Page Bean. */
  public static final String PROPERTY_PAGE_URL = "pageUrl"; //$NON-NLS-1$
  /** Property: The property configuration file for a view, tab or asset editor. */
  public static final String PROPERTY_PROPERTY_CONFIGURATION_FILE = "propertyConfigurationFile"; //$NON-NLS-1$
  /** Property: File name of the resource bundle containing all locale specific resource values  */
  public static final String PROPERTY_RESOURCE_BUNDLE = "resourceBundle"; //$NON-NLS-1$
  /** Property: Tab ids for configuration */
  public static final String PROPERTY_TAB_IDS = "tabIds"; //$NON-NLS-1$
  /** Property: Tabs array for configuration */
  public static final String PROPERTY_TABS = "tabs"; //$NON-NLS-1$
  /** Property: Task Name for custom Identification */
  public static final String PROPERTY_TASK_NAME = "taskName"; //$NON-NLS-1$
  /** Property: OverRidden View Mapping Mode */
  public static final String PROPERTY_VIEW_MAPPING_MODE = "viewMappingMode"; //$NON-NLS-1$
  /** Property: View Mappings */
  public static final String PROPERTY_VIEW_MAPPINGS = "viewMappings"; //$NON-NLS-1$
  /** Property: Web Application Name */
  public static final String PROPERTY_WEB_APP_NAME = "webAppName"; //$NON-NLS-1$
  /** Property: Web Application Registry */
  public static final String PROPERTY_WEB_APP_REGISTRY = "webAppRegistry"; //$NON-NLS-1$
  /** Property: Workflow Name */
  public static final String PROPERTY_WORKFLOW_NAME = "workflowName"; //$NON-NLS-1$
  /** Property: Activity Name */
  public static final String PROPERTY_ACTIVITY_NAME = "activityName"; //$NON-NLS-1$
  /** Property: Access Rights */
  public static final String PROPERTY_ACCESS_RIGHTS = "accessRights"; //$NON-NLS-1$
  /** Property: Panes */
  public static final String PROPERTY_PANES = "panes";
  /** Property: Pane Ids */
  public static final String PROPERTY_PANE_IDS = "paneIds";
  /** Property: View Component */
  public static final String PROPERTY_VIEW_COMPONENT = "viewComponent";
  /** Property: Value */
  public static final String PROPERTY_VALUE = "value";
  /** Order of the pane */
  public static final String PROPERTY_PANE_ORDER = "paneOrder";
  /** Id of the pane */
  public static final String PROPERTY_PANE_ID = "paneId";
  /** Initial pane */
  public static final String PROPERTY_INITIAL_PANE = "initialPane";
  /** Activity Identifier */
  public static final String PROPERTY_ACTIVITY_ID = "activityId";

  /** A group of properties */
  public static final String PROPERTY_PROPERTIES = "properties";

  /** Find Pane Configuration */
  public static final String PROPERTY_FIND_CONFIGURATION = "findPaneConfiguration";

  /** Remove asset action configuration */
  public static final String PROPERTY_REMOVE_ASSETS = "removeAssets";
  
  /** Name of the activity configuration definition */
  public static final String CONFIGURATION_ACTIVITY = "activity"; //$NON-NLS-1$
  /** Name of the asset editor configuration definition  */
  public static final String CONFIGURATION_EDITOR = "assetEditor"; //$NON-NLS-1$
  /** Name of item mapping configuration definition */
  public static final String CONFIGURATION_ITEM_MAPPING = "itemMapping"; //$NON-NLS-1$
  /** Name of the view configuration definition */
  public static final String CONFIGURATION_VIEW = "view"; //$NON-NLS-1$
  /** Name of the tab configuration definition */
  public static final String CONFIGURATION_TAB = "tab"; //$NON-NLS-1$
  /** Name of the Task configuration definition */
  public static final String CONFIGURATION_TASK = "task";
  /** Name of the view mapping definition */
  public static final String CONFIGURATION_VIEW_MAPPING = "viewMapping"; //$NON-NLS-1$
  /** Name of the pane definition */
  public static final String CONFIGURATION_PANE = "pane"; //$NON-NLS-1$
  /** Name of the pane view component definition */
  public static final String CONFIGURATION_VIEW_COMPONENT = "viewComponent"; //$NON-NLS-1$
  /** Name of the toolbar definition */
  public static final String CONFIGURATION_TOOLBAR = "toolbar"; //$NON-NLS-1$
  /** Name of the find component configuration/ */
  public static final String CONFIGURATION_FIND = "find"; //$NON-NLS-1$

  /**
   * This is the same text as AssetManagerConfiguration.DEFAULT_VIEW_MAPPING_MODE. The two are
   * independent literals, so changing one does not update the other.
   */
  public static final String ASSET_MANAGER_DEFAULT = "AssetManager.default";
  /**
   * This uses the same dotted form as ASSET_MANAGER_DEFAULT, and both start with "AssetManager",
   * the default view mapping name.
   */
  public static final String ASSET_MANAGER_QUICK_EDIT = "AssetManager.quickedit";
}
