package atg.remote.assetmanager.configuration;

/**
 * ITEM_TYPE_SEPARATOR and WILDCARD_MATCH_ALL are also declared in ConfigurationConstants with the
 * same values. A class implementing both interfaces cannot refer to either by its simple name
 * without an ambiguity compile error, so it must qualify the name. LEFT_PANE and
 * LEFT_PANE_ASSET_SELECTOR are both "leftPane" but are separate literals, so changing one does not
 * change the other.
 */
public interface AssetManagerConstants {
  /**
   * The version id of this class. This is updated by source control.
   */
  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/configuration/AssetManagerConstants.java#4 $$Change: 1179550 $"; //$NON-NLS-1$
  
  /** Key Suffix for Left Pane */
  public static final String LEFT_PANE = "leftPane"; //$NON-NLS-1$
  /** Key Suffix for Right Pane */
  public static final String RIGHT_PANE = "rightPane"; //$NON-NLS-1$
  /** Key Suffix for Browse View */
  public static final String BROWSE_VIEW = "browse"; //$NON-NLS-1$
  /** Key Suffix for Find View */
  public static final String FIND_VIEW = "find"; //$NON-NLS-1$
  /** XPath for asset selector dialog definitions. */ 
  public static final String ASSET_SELECTOR_DIALOGS = "assetSelectorDialogs"; //$NON-NLS-1$

  /** Id for the default asset selector dialog, used will equal to the asset manager's pop-up search dialog. */
  public static final String DEFAULT_ASSET_SELECTOR_DIALOG = "defaultAssetSelectorDialog"; //$NON-NLS-1$
  /** Id for the project assets dialog, used in project to select assets from other sources. */
  public static final String PROJECT_ASSETS_DIALOG = "projectAssetsDialog"; //$NON-NLS-1$
  
  /** property key for the left pane of the asset selector */
  public static final String LEFT_PANE_ASSET_SELECTOR = "leftPane"; //$NON-NLS-1$
  /** The property value which is set by the asset selector form handler to launch the left pane of the asset selector. */
  public static final String ASSET_SELECTOR_TYPE_LEFT_PANE = "launchType_leftPanel"; //$NON-NLS-1$

  /** The id of the default asset selector processor. */
  public static final String ASSET_SELECTOR_DEFAULT_PROCESSOR_ID = "default"; //$NON-NLS-1$

  /** The separator used in the property value between the family id and the type id. */
  public static final String ITEM_TYPE_SEPARATOR = ":"; //$NON-NLS-1$

  /** The separator used in the property name between the property id and the action id. */
  public static final String PROPERTY_NAME_SEPARATOR = "."; //$NON-NLS-1$
  
  /** The string matching all property name or values to be disabled */
  public static final String WILDCARD_MATCH_ALL = "*"; //$NON-NLS-1$

  /** The name of the boolean asset selector parameter that specifies if sub-types should be excluded from the search. */
  public static final String ASSET_SELECTOR_PARAMETER_NAME_EXCLUDE_SUB_TYPES = "excludeSubTypes"; //$NON-NLS-1$

  /** The name of the boolean asset selector parameter that specifies whether to resolve unmapped types to their mapped super type. */
  public static final String ASSET_SELECTOR_PARAMETER_NAME_RESOLVE_UNMAPPED_TYPES = "resolveUnmappedTypes"; //$NON-NLS-1$

  /** The name of the property used for configuration of item types that should be disabled in widgets that select item types. */
  public static final String DISABLED_TYPES_PROPERTY = "disabled-types"; //$NON-NLS-1$

  /** The separator between the elements in the disabled types property values. */
  public static final String DISABLED_TYPES_SEPARATOR = ","; //$NON-NLS-1$
  
  /** The name of the asset selector filter configuration key. */
  public static final String ASSET_SELECTOR_FILTER_KEY = "filterKey"; //$NON-NLS-1$
}
