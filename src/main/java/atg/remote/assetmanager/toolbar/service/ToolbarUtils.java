package atg.remote.assetmanager.toolbar.service;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.toolbar.beans.DisableMenuItem;
import atg.remote.assetmanager.toolbar.beans.OperationMenuAdjustments;
import atg.remote.assetmanager.toolbar.beans.ToolbarScope;
import atg.remote.assetmanager.toolbar.configuration.ToolbarSpecification;
import atg.remote.assetmanager.toolbar.model.KeyboardShortcutState;
import atg.remote.assetmanager.toolbar.model.OperationMenuState;
import atg.remote.assetmanager.toolbar.model.OperationState;
import atg.remote.assetmanager.toolbar.model.SortMenuFilterOptionsState;
import atg.remote.assetmanager.toolbar.model.SortMenuSortOptionsState;
import atg.remote.assetmanager.toolbar.model.SortMenuTaxonomyOptionsState;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.asset.AssetWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This utility class provides static methods used by the ToolbarManager to get its job done.
 *
 * Most importantly, it has very useful methods for dealing with ToolbarSpecification lookups.
 *
 */
public class ToolbarUtils {

  //-----------------------------------------------------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/ToolbarUtils.java#4 $$Change: 1179550 $";
  //-----------------------------------------------------------------------------------

  //=================================================================================
  //=================================================================================
  // Constants
  //=================================================================================
  //=================================================================================

  //-----------------------------------------------------------------------------------
  // Toolbar scope values
  //-----------------------------------------------------------------------------------
  public static String TOOLBAR_SCOPE_ASSET_AREA = "assetArea";
  public static String TOOLBAR_SCOPE_PANE       = "pane";
  public static String TOOLBAR_SCOPE_ASSET_TYPE = "assetType";


  /**
   * All three wildcards share the same value. Scope maps built with them match entries configured
   * for any pane, type or area.
   */
  public static String ANY_PANE   = "*";
  public static String ANY_TYPE   = "*";
  public static String ANY_AREA   = "*";
  public static String NO_ASSET_FAMILY = "NoAssetFamily";

  public static String TOOLBAR_TYPE_CREATE    = "Create";
  public static String TOOLBAR_TYPE_OPERATION = "Operation";
  public static String MULTI_EDIT_OPERATION_ID = "addToWorkbench";


  //=================================================================================
  //=================================================================================
  // STATIC PUBLIC METHODS  Splitting off the ToolbarManager Utilities
  //=================================================================================
  //=================================================================================

  //-----------------------------------------------------------------------------------
  /**
   * Given a ToolbarEnvironment, with the assetArea (taxonomy, special or asset family) and left pane, this method
   * will return the ToolbarElement Id that is the most specific to that environment, looking up that element
   * in the passed-in table.  This is often used to get the Id of which Toolbar specification, or permissions-operation
   * menu from the ToolbarSpecification.
   *
   * The "most specific" method uses the following precedence order, using 'list' below as the list of all defined
   * elements existing that are paired with the single keys, such as pane, or assetType.
   *
   * 1. Most specific to least.  Assume all toolbar elements have unique (assetArea, pane) combinations.
   * 2. Find most specific ones matching the passed-in assetArea and pane.
   *
   * @param pEnvironment  The toolbar environment of the repository pane, with current asset area selected, and asset
   *                    type under mouse, or selected. This is used to find the most specific ToolbarElement.
   * @param pTable The multi-dimension table contained in the ToolbarSpecification, used to get a specific toolbar element
   *               using the toolbar environment.
   * @return the Id of the most specific ToolbarElement for the passed-in ToolbarEnvironment.
   */
  public static String getToolbarElementMostSpecificToScope(ToolbarEnvironment pEnvironment,
                                                            MultiDimensionTable       pTable)
    throws ToolbarException
  {
    List<Map<String, String>> scopes = environmentToScopeMaps(pEnvironment);
    // Scopes are tried in the order built by environmentToScopeMaps: special, then taxonomy, then
    // asset family. The first one that hits wins. If the environment has none of the three, the
    // list is empty and null is returned.
    for (Map<String, String> scope : scopes) {
      String id = (String) pTable.lookup(scope);
      if (id != null)
        return id;
    }
    return null;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns a list of maps used to lookup toolbar specifications, each of which represents
   * from most to least specific scopes those specs can be found with using the passed-in environment.
   * It uses the pane name, the assetFamily, the taxonomy and the special inputs from the passed-in
   * environment.
   * @param pEnvironment The environment to use to create the scope maps.
   * @return A list of maps, each representing the environment scope.
   */
  private static List<Map<String, String>> environmentToScopeMaps(ToolbarEnvironment pEnvironment)
  {
    // For example, special "proj", blank taxonomy, family "catalog" and a null pane give
    // [{assetArea=proj, pane=*}, {assetArea=catalog, pane=*}].
    List<Map<String, String>> scopes = new ArrayList<Map<String, String>>();
    String pane = pEnvironment.getPaneName();
    // A missing pane becomes the wildcard, so it can only match entries configured for any pane.
    if (pane == null)
      pane = ANY_PANE;

    // Take care of special project / taxonomy specializations first.
    if (!StringUtils.isBlank(pEnvironment.getSpecial())) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put(TOOLBAR_SCOPE_ASSET_AREA, pEnvironment.getSpecial());
      map.put(TOOLBAR_SCOPE_PANE,       pane);
      scopes.add(map);
    }
    if (!StringUtils.isBlank(pEnvironment.getTaxonomy())) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put(TOOLBAR_SCOPE_ASSET_AREA, pEnvironment.getTaxonomy());
      map.put(TOOLBAR_SCOPE_PANE,       pane);
      scopes.add(map);
    }

    // Asset family is the least specialized.
    if (!StringUtils.isBlank(pEnvironment.getAssetFamily())) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put(TOOLBAR_SCOPE_ASSET_AREA, pEnvironment.getAssetFamily());
      map.put(TOOLBAR_SCOPE_PANE,       pane);
      scopes.add(map);
    }

    return scopes;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Retrieve the list of operation menu adjust element Ids (most general at the front of the list, and more specific at end)
   * that adjust the current operation menu of operations (those "permitted" for the given asset type.
   * The adjustments are not performed, but rather just the list of the most specific to least
   * specific adjustments that should be made to the passed-in operation state, as it relates to the passed-in environment.
   *@param pEnvironment Containing the current asset type for which operations who is to be found.
   *@param pTable The operation menu adjustments table to query
   *@return A list of operation menu adjustments element Ids that need to be made, for the given toolbar environment.
   */
  public static List<String> getOpMenuAdjustments(ToolbarEnvironment    pEnvironment,
                                                  MultiDimensionTable   pTable)
    throws ToolbarException
  {
    List<Map<String, String>> scopes = environmentAssetTypesToScopeMaps(pEnvironment);
    List<String> toolbarElementIds = new ArrayList<String>();
    for (Map<String, String> scope : scopes) {
      String id = (String) pTable.lookup(scope);
      // Duplicates are dropped but first-seen order is kept. Types come before their subtypes, so
      // adjustments for a type are applied before those for its subtypes.
      if ((id != null) && !toolbarElementIds.contains(id))
        toolbarElementIds.add(id);
    }
    return toolbarElementIds;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns a list of maps used to lookup toolbar elements by asset type, one for each asset type
   * of the passed-in environment (or the wildcard type if there are none), each followed by its subtypes.
   * @param pEnvironment The environment to use to create the scope maps.
   * @return A list of maps, each representing an asset type scope.
   */
  private static List<Map<String, String>> environmentAssetTypesToScopeMaps(ToolbarEnvironment pEnvironment)
  {
    List<Map<String, String>> scopes = new ArrayList<Map<String, String>>();

    // Each type adds one scope map, followed by one map per subtype. With no types, a single
    // wildcard-type scope is used instead.
    List<String> types = pEnvironment.getAssetTypes();
    if (types == null)
      types = new ArrayList<String>();
    if (types.isEmpty())
      types.add(ANY_TYPE);

    for (String type : types) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put(TOOLBAR_SCOPE_ASSET_TYPE, type);
      scopes.add(map);

      // ALSO, Add scope entries for each of the subtypes.
      try {
        // Subtype names take the form "repositoryPath:itemType" so they compare with the full type
        // names given by the environment.
        for (TypeDescriptor subType : ServiceUtils.getSubTypeNamesForFullType(type, true)) {
          String fullSubType = subType.getRepositoryPath() + ":" + subType.getItemType();
          // Skips the entry for the type itself so it is not looked up twice. The comparison
          // ignores case.
          if (type.equalsIgnoreCase(fullSubType))
            continue;
          HashMap<String, String> subTypeMap = new HashMap<String, String>();
          subTypeMap.put(TOOLBAR_SCOPE_ASSET_TYPE, fullSubType);
          scopes.add(subTypeMap);
        }
      } catch (RepositoryException re) { ; }
    }

    return scopes;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Provides a translation from toolbar scope to toolbar scope map
   * @param pScopes The toolbar scopes to convert to maps
   * @return An equivalent list of map lookup keys
   */
  public static List<HashMap<String, String>> toolbarScopeToMap(ToolbarScope[] pScopes)
  {
    List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
    // One map per scope, in the same order. A null area or pane becomes the wildcard, so such a
    // scope matches any value in that dimension.
    for (ToolbarScope scope : pScopes) {
      HashMap<String, String> result = new HashMap<String, String>();
      results.add(result);
      String assetArea = scope.getAssetArea();
      if (assetArea == null)
        assetArea = ANY_AREA;
      result.put(TOOLBAR_SCOPE_ASSET_AREA, assetArea);
      String pane = scope.getPaneId();
      if (pane == null)
        pane = ANY_PANE;
      result.put(TOOLBAR_SCOPE_PANE, pane);
    }
    return results;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Scans the passed-in shortCutString for "CTRL", "SHIFT" and "ALT", updating the appropriate fields in the
   * pShortcutState to true, if found.
   * @param pShortcutState The keyboard short cut state object to mutate, based on the shortCutString
   * @param pShortcutModifiers The short cut string, containing comma-delimited "CTRL", "SHIFT" and/or "ALT" modifiers.
   */
  public static void updateKeyboardShortcutModifiers(KeyboardShortcutState pShortcutState, String pShortcutModifiers)
  {

    // If we have short cut modifiers, pass them out.
    if (!StringUtils.isEmpty(pShortcutModifiers)) {
      // Tokens must match exactly and case-sensitively. Unknown tokens are ignored. Flags are only
      // ever set to true and never cleared, so "CTRL,ALT" sets ctrl and alt and leaves shift as it
      // was.
      String[] shortCutModifiersArr = StringUtils.splitStringAtString(pShortcutModifiers, ",");
      for (int i = 0; i < shortCutModifiersArr.length; i++) {
        if ("CTRL".equals(shortCutModifiersArr[i])) {
          pShortcutState.setCtrl(true);
        } else if ("SHIFT".equals(shortCutModifiersArr[i])) {
          pShortcutState.setShift(true);
        } else if ("ALT".equals(shortCutModifiersArr[i])) {
          pShortcutState.setAlt(true);
        }
      }
    }
  }

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * Returns an operation menu state, complete (and mutated) with the correct permitted by type lists
   * given the passed-in asset state.
   * @param pEnvironment Containing the current current asset type type for which operations who is to be found.
   * @param pToolbarConfig The toolbar specification, so to extract the menu and menu adjustment lookup tables, plus menu lookups.
   * @param pDisallowedOperations The Set of operation Ids that are not allowed by where operation permissions are set to deny
   * @return The OperationMenuState which is mutated from the original one found on the toolbar spec, but having
   * the permitted-per-type lists updated correctly.
   */
  public static OperationMenuState getOperationMenu(ToolbarEnvironment    pEnvironment,
                                                    ToolbarSpecification  pToolbarConfig,
                                                    Set<String>           pDisallowedOperations)
    throws ToolbarException
  {

    //----------------------------------------------------------
    //Find the generalized toolbar element ID from the main operation menu table.
    //----------------------------------------------------------
    OperationMenuState result = null;
    String id = getToolbarElementMostSpecificToScope(pEnvironment, pToolbarConfig.getOperationMenusTable());
    if (id == null)
      return null;
    if ((id != null) && (pToolbarConfig.getOperationMenuStatesById() != null))
      result = pToolbarConfig.getOperationMenuStatesById().get(id);

    // Catch case where nulls returned above, item out of the table.
    if (result == null)
      return new OperationMenuState();

    //----------------------------------------------------------
    // We now have the "base" state we want to use.  Need to go through and compute the disabled per
    // type operations, using the menu adjustments.  We reset these, in case this got cached at an
    // asset family level, and work on a clone, so the state in the specification keeps its operations.
    //----------------------------------------------------------
    result.setDisableOperationIdsByType(new HashMap<String, Collection<String>>());
    result = result.clone();
    Collection<String> adjIds = getOpMenuAdjustments(pEnvironment, pToolbarConfig.getOperationMenuAdjustmentsTable());
    for (String adjId : adjIds) {
      // An adjustment id with no entry in this map gives null, which disableMenuItems ignores.
      OperationMenuAdjustments oma = pToolbarConfig.getOperationMenuAdjustmentsById().get(adjId);
      disableMenuItems(oma, result);
    }

    // If there's any operation IDs that are forbidden by the permissions, remove them from the menu.
    removeDisallowedMenuItems(pDisallowedOperations, result);

    return result;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Calculates which keys are to be mapped onto which types, in the passed-in result.DisableOperationIdsByType
   * Map.
   * @param pAdjustments The operation menu adjustments to use to compute the disable operation list.
   * @param pState The operation menu state to mutate with the computed lists, per type.
   */
  private static void disableMenuItems(OperationMenuAdjustments pAdjustments, OperationMenuState pState)
    throws ToolbarException
  {
    if (pAdjustments == null)
      return;

    try {
      // The type is normalized before use, so the stored keys follow ServiceUtils' naming rather
      // than the raw configured string.
      String type = ServiceUtils.normalizeTypeName(pAdjustments.getAssetType());
      // Get the disable menu items, if any, and add the disables to our state as well.
      DisableMenuItem[] disables = pAdjustments.getDisableMenuItems();
      if (disables != null) {
        for (DisableMenuItem disable : disables) {
          String disableId = disable.getMenuItemId();
          // The map is keyed by menu item id, and each value is the set of type names for which
          // that item is disabled. For example, disabling "delete" for a type adds that type and
          // its subtypes under "delete".
          Collection<String> disForOp = pState.getDisableOperationIdsByType().get(disableId);
          if (disForOp == null) {
            disForOp = new HashSet<String>();
            pState.getDisableOperationIdsByType().put(disableId, disForOp);
          }
          disForOp.add(type);

          // Add disable subtypes as well.
          List<TypeDescriptor> subtypes = ServiceUtils.getSubTypeNamesForFullType(type, false);
          for (TypeDescriptor subtype : subtypes) {
            // Subtype names here are built from the repository name, not the repository path used
            // in environmentAssetTypesToScopeMaps.
            String subtypename = subtype.getRepositoryName() + ":" + subtype.getItemType();
            if (!disForOp.contains(subtypename)) {
              disForOp.add(subtypename);
            }
          }
        }
      }
    }
    catch (RepositoryException e) { throw new ToolbarException(e); }
  }

  //------------------------------------------------------------------------------------
  /**
   * Removes disallowed operation IDs from the passed-in operation menu state.
   * @param pRemoves The set of operation Ids to remove from the operation menu state.
   * @param pState The state to have items removed from it, if they exist on the list.
   */
  public static void removeDisallowedMenuItems(Set<String> pRemoves, OperationMenuState pState)
  {
    if (pRemoves != null) {
      for (String remove : pRemoves)
        for (OperationState opState : pState.getOperationStates())
          if ((opState.getId() != null) && opState.getId().equals(remove)) {
            // The break is needed because the operation list was just changed while being
            // iterated; it also means each disallowed id removes only the first operation state
            // carrying that id.
            pState.getOperationStates().remove(opState);
            break;
          }
    }
  }

  //-----------------------------------------------------------------------------------
  /**
   * Get the most specific sort options state matching the passed-in asset area or asset type passed-in.
   * Override the "most specific to most general" behavior, and search by asset type first for the most specific matching
   * sort options state.  If that doesn't exist, then fall back to using the "most specific to most general" behavior
   * and return the most specific one found traversing that way.
   * @param pEnvironment The environment to compare with the stored ones.
   * @param pToolbarConfig The raw toolbar configuration to query.
   * @return The most specific sort options, if any, that match a lookup by the asset area, or asset type of the passed-in environment, or null if none exist.
   */
  public static SortMenuSortOptionsState getSortMenuSortOptions(ToolbarEnvironment pEnvironment, ToolbarSpecification pToolbarConfig)
    throws ToolbarException
  {
    //----------------------------------------------------------
    // First, try to search for exact matches to the asset types themselves.
    //----------------------------------------------------------
    Collection<SortMenuSortOptionsState> sortOptionsStates = pToolbarConfig.getSortOptionsStatesById().values();
    if (sortOptionsStates != null) {
      // This pass ignores asset area and pane entirely. It returns the first state, in the map's
      // value order, whose asset type equals one of the environment's types exactly and
      // case-sensitively.
      for (SortMenuSortOptionsState sortOptionsState : sortOptionsStates) {
        if ((sortOptionsState.getAssetType() != null) && (pEnvironment.getAssetTypes() != null))
          for (String assetType : pEnvironment.getAssetTypes())
            if (assetType.equals(sortOptionsState.getAssetType())) {
              return sortOptionsState;
            }
      }

    }
    //----------------------------------------------------------
    // That failed, so now used the ordinary most-to-least-specific search, but by the asset area!
    //----------------------------------------------------------
    SortMenuSortOptionsState result = null;
    // Only reached when no asset type matched directly; the usual special, taxonomy and family
    // precedence applies.
    String id = getToolbarElementMostSpecificToScope(pEnvironment, pToolbarConfig.getSortOptionTable());
    if (id!=null)
      result = pToolbarConfig.getSortOptionsStatesById().get(id);
    return result;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns the most specific filter options state matching the passed-in asset area, using the most-specific to least-specific precedence.
   * If none are found, it returns null.
   * @param pEnvironment The environment to compare with the stored ones.
   * @param pToolbarConfig The raw toolbar configuration to query.
   * @return The most specific filter options, if any, that match a lookup by the asset area of the passed-in environment, or null if none exist.
   */
  public static SortMenuFilterOptionsState getSortMenuFilterOptions(ToolbarEnvironment     pEnvironment, ToolbarSpecification  pToolbarConfig)
    throws ToolbarException
  {
    SortMenuFilterOptionsState result = null;
    String id = getToolbarElementMostSpecificToScope(pEnvironment, pToolbarConfig.getFilterOptionTable());
    if (id != null)
      result = pToolbarConfig.getFilterOptionsStatesById().get(id);
    return result;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns the most specific taxonomy options state matching the passed-in asset area, using the most-specific to least-specific precedence.
   * If none are found, it returns null.
   * @param pEnvironment The environment to compare with the stored ones.
   * @param pToolbarConfig The raw toolbar configuration to query.
   * @return The most specific taxonomy options, if any, that match a lookup by the asset area of the passed-in environment, or null if none exist.
   */
  public static SortMenuTaxonomyOptionsState getSortMenuTaxonomyOptions(ToolbarEnvironment     pEnvironment, ToolbarSpecification  pToolbarConfig)
    throws ToolbarException
  {
    SortMenuTaxonomyOptionsState result = null;
    String id = getToolbarElementMostSpecificToScope(pEnvironment, pToolbarConfig.getTaxonomyOptionTable());
    if (id != null)
      result = pToolbarConfig.getTaxonomyOptionsStatesById().get(id);
    return result;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns the name of the property to sort by which could be the literal strings, Id or DisplayName, or a property name,
   * which is returned if the pPropIdentifier is a property of the passed-in item descriptor.  This name could also indicate
   * a nested property identifier such as "detail.pricing", which alters the sort column name when performing the sort.
   * If the sort property identifier is invalid, it returns null.
   * @param pPropIdentifier  The identifier of the property name to sort by, if any.
   * @param pItemDesc The asset type descriptor to extract the real property name from, if any.
   * @return The property name or "Id" or "DisplayName" literals, or nested properties names, delimited with ".", such as "detail.pricing" (example)
   * or null if none exist.
   */
  public static String getSortPropertyName(String pPropIdentifier, RepositoryItemDescriptor pItemDesc)
  {
    if (pPropIdentifier == null)
      return null;

    // The checks run in order: the Id literal, then the DisplayName literal, then a direct
    // property, then a dotted path. A property whose name equals a literal is therefore never
    // returned as itself.
    if (pPropIdentifier.equals(ToolbarManager.SORT_PROP_ID))
      return ServiceUtils.getIdPropertyName(pItemDesc);

    else if (pPropIdentifier.equals(ToolbarManager.SORT_PROP_DISPLAYNAME))
      return ServiceUtils.getDisplayNamePropertyName(pItemDesc);

    else if (pItemDesc.hasProperty(pPropIdentifier))
      return pPropIdentifier;

    else if (pPropIdentifier.indexOf(".")!=-1) {
      // Walk through the nested property names in the sort string, splitting at the period
      String[] subPropertyString = StringUtils.splitStringAtString(pPropIdentifier, ".");
      // Walks a dotted path one segment at a time. A missing segment gives null. Reaching a
      // segment that is not item-typed returns the whole identifier. For example,
      // "bizSegment.Image" is returned when bizSegment is an item property and Image is a plain
      // one.
      RepositoryItemDescriptor subdesc = pItemDesc;
      for (String propName : subPropertyString) {
        // Ignore all other property names that don't exist
        RepositoryPropertyDescriptor dpd = (RepositoryPropertyDescriptor) subdesc.getPropertyDescriptor(propName);
        if (dpd == null)
          return null;

        // Ignore navigation down property types that aren't item-based
        subdesc = dpd.getPropertyItemDescriptor();
        if (subdesc == null)
          return pPropIdentifier; // for case of a property like: bizSegment.Image
      }
    }

    // Also reached when every segment of a dotted path is item-typed, so a path that ends on an
    // item property is rejected.
    return null;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Given the current navigator name, this method returns the next navigator name.
   * @param pState The asset selector state, as held by the SessionStateManager.
   * @param pCurrentPaneName The pane (asset area) name of the pane that triggered this domain model.
   * @return the next navigator name.
   */
  public static String getNextNavigatorName(AssetSelectorState pState, String pCurrentPaneName)
  {
    // Short circuit in case we cannot have a next navigator.
    if (pState.getAssetNavigators() == null)
      return null;
    // A single navigator has no "next". An empty map gets past this check but finds nothing in
    // either loop and also gives null.
    if (pState.getAssetNavigators().size() == 1)
      return null;

    // Figure out our current name from the state, if not passed in.  Note - dependent window actions
    // do not get passed in current asset area.
    if (pCurrentPaneName == null)
      pCurrentPaneName = pState.getCurrentNavigatorName();

    // Look for the next one, in linear order.
    boolean found = false;
    // "Next" follows the key set's iteration order. The last navigator yields nothing here and
    // falls through to the second loop.
    for (String navName : pState.getAssetNavigators().keySet()) {
      if (pCurrentPaneName.equals(navName))
        found = true;
      else if (found)
        return navName;
    }
    // Never found, hit end, so try again and use a non-current one.
    for (String navName : pState.getAssetNavigators().keySet()) {
      if (!pCurrentPaneName.equals(navName))
        return navName;
    }

    return null;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns the collection of asset types that should not be added to multi-edit pane by default. This is obtainable as a property on
   * the ToolbarConfig.
   * @return the non-multi-editable types set, or null if none are defined.
   * @throws RepositoryException
   */
  public static Collection<String> getNonMultiEditableTypes()
    throws RepositoryException
  {
    // Null is returned when no left pane toolbar configuration exists, as well as when no types
    // are configured.
    ToolbarConfiguration tc = ServiceUtils.getLeftPaneToolbarConfiguration();
    ToolbarManager tm = tc == null ? null : (ToolbarManager) tc.getConfiguration();
    return tm == null ? null : tm.getNonMultieditableTypes();
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns a ToolbarEnvironment, used to scope the toolbar specification operations, for the passed-in assetFamily,
   * and a wildcard assetType.  It will assume the wildcard for the asset family if the passed-in value is blank.
   * @param pAssetFamily The asset family to use to get the toolbar environment for.
   * @return the created Toolbar environment scoped to the passed-in asset family.
   */
  public static ToolbarEnvironment createToolbarEnvironmentForAssetFamily(String pAssetFamily)
  {
    ToolbarEnvironment env = new ToolbarEnvironment();
    // A blank family becomes the wildcard area, so lookups hit entries configured for any area.
    env.setAssetFamily(StringUtils.isBlank(pAssetFamily) ? ANY_AREA : pAssetFamily);
    return env;
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns the metadata of operations for the passed-in asset.
   * @param pAssetWrapper the asset wrapper object that contains the asset metaData and operations
   * data
   * @return the operation meta data for this asset
   * @throws ToolbarException for repository or toolbar specification lookup problems.
   */
  public static Collection<OperationState> getOperationsForAsset(AssetWrapper pAssetWrapper)
    throws ToolbarException
  {
    // Null when no left pane toolbar configuration exists.
    ToolbarConfiguration tc = ServiceUtils.getLeftPaneToolbarConfiguration();
    ToolbarManager tm = tc == null ? null : (ToolbarManager) tc.getConfiguration();
    return tm == null ? null : tm.getOperationsForAsset(pAssetWrapper);
  }

  //-----------------------------------------------------------------------------------
  /**
   * Returns the operation for a specific operation Id
   * @param pOperationId the Id of the operation to look up
   * @return the operation meta data for this operation Id
   */
  public static OperationState getOperation(String pOperationId) {
    // Null when no left pane toolbar configuration exists, so callers must handle null even for a
    // known id.
    ToolbarConfiguration tc = ServiceUtils.getLeftPaneToolbarConfiguration();
    ToolbarManager tm = tc == null ? null : (ToolbarManager) tc.getConfiguration();
    return tm == null ? null : tm.getOperation(pOperationId);
  } // getOperation(String)

}
