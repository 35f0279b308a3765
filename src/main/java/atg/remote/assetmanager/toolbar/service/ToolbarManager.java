/*
 * Builds the toolbar state for an asset view and answers which operations an asset or type may
 * use. At start-up, doStartService parses two toolbar specifications, a main one and a default
 * one. The main specification is asked first for operation menus and sort options, and the default
 * one fills in when it returns null. A ToolbarContingentContext supplies the user's panel,
 * selections and types. getToolbarEnvironment reduces that context to a ToolbarEnvironment, and
 * assembleToolbarState joins the environment with the specifications to fill a new ToolbarState on
 * each call.
 */
package atg.remote.assetmanager.toolbar.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.toolbar.beans.ViewSwitcher;
import atg.remote.assetmanager.toolbar.configuration.ToolbarSpecification;
import atg.remote.assetmanager.toolbar.model.CreatableTypeState;
import atg.remote.assetmanager.toolbar.model.CreateMenuState;
import atg.remote.assetmanager.toolbar.model.FilterWidgetState;
import atg.remote.assetmanager.toolbar.model.OperationMenuState;
import atg.remote.assetmanager.toolbar.model.OperationState;
import atg.remote.assetmanager.toolbar.model.SortMenuFilterOptionsState;
import atg.remote.assetmanager.toolbar.model.SortMenuSortOptionsState;
import atg.remote.assetmanager.toolbar.model.SortMenuState;
import atg.remote.assetmanager.toolbar.model.SortMenuTaxonomyOptionsState;
import atg.remote.assetmanager.toolbar.model.ToolbarElementState;
import atg.remote.assetmanager.toolbar.model.ToolbarState;
import atg.remote.assetmanager.toolbar.model.ViewSwitcherState;
import atg.remote.assetmanager.toolbar.service.filters.FilterRegistry;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.xml.XMLFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//------------------------------------------------------------------------------
/**
 * The service initializes the ToolbarSpecification from toolbar configuration xml.
 * It is used to assemble a ToolbarState and serve the ToolbarOperation.
 *
 */
public class ToolbarManager extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/ToolbarManager.java#4 $" + "$Change: 1179550 $";

  public static String SORT_PROP_DISPLAYNAME        = "__DISPLAYNAME__";
  public static String SORT_PROP_ID                 = "__REPOSITORYID__";
  public static String SORT_PROP_LISTORDER              = "__LISTORDER__";
  public static String SORT_LABEL_RESOURCE_DISPLAYNAME      = "toolbar.sort.label.displayname";
  public static String SORT_LABEL_RESOURCE_ID               = "toolbar.sort.label.id";
  public static String SORT_LABEL_RESOURCE_LISTORDER        = "toolbar.sort.label.listorder";


  //--------------------------------------------------------------------------
  // property: toolbarDefinitionFile
  //--------------------------------------------------------------------------
  XMLFile mToolbarDefinitionFile;

  //-------------------------------------
  /**
   * Get ToolbarDefinitionFile property.
   *
   * @beaninfo description: file that contains toolbar configuration xml
   */
  public XMLFile getToolbarDefinitionFile() {
    return mToolbarDefinitionFile;
  }

  //-------------------------------------
  /**
   * Set ToolbarDefinitionFile property.
   *
   * @beaninfo description: file that contains toolbar configuration xml
   */
  public void setDefinitionFile (XMLFile pToolbarDefinitionFile) {
    mToolbarDefinitionFile = pToolbarDefinitionFile;
  }

  /**
   * Path of the default specification file, used unless setDefaultDefinitionFile replaces it
   * before doStartService parses it.
   */
  XMLFile mDefaultToolbarDefinitionFile = new XMLFile("/atg/remote/assetmanager/toolbar/DefaultToolbar.xml");

  //-------------------------------------
  /**
   *
   * @beaninfo description: file that contains default toolbar configuration xml
   */
  public XMLFile getDefaultToolbarDefinitionFile() {
    return mDefaultToolbarDefinitionFile;
  }

  //-------------------------------------
  /**
   * @beaninfo description: file that contains default toolbar configuration xml
   */
  public void setDefaultDefinitionFile (XMLFile pDefaultToolbarDefinitionFile) {
    mDefaultToolbarDefinitionFile = pDefaultToolbarDefinitionFile;
  }


//----------------
  protected ToolbarSpecification mToolbarSpecification;

  /**
   * Set the toolbar configuration specification.
   * @param pToolbarConfiguration
   */
  public void setToolbarSpecification(ToolbarSpecification pToolbarConfiguration) {
    mToolbarSpecification = pToolbarConfiguration;
  }

  public ToolbarSpecification getToolbarSpecification() {
    return mToolbarSpecification;
  }

  /**
   * Built from mDefaultToolbarDefinitionFile; consulted only when the main specification yields no
   * operation menu or, unless disabled, no sort options.
   */
  protected ToolbarSpecification mDefaultToolbarSpecification;

 /**
  * Set the default toolbar configuration specification.
  * @param pDefaultToolbarConfiguration
  */
 public void setDefaultToolbarSpecification(ToolbarSpecification pDefaultToolbarConfiguration) {
   mDefaultToolbarSpecification = pDefaultToolbarConfiguration;
 }

 public ToolbarSpecification getDefaultToolbarSpecification() {
   return mDefaultToolbarSpecification;
 }

 //--------------------------------------------------------------------------
 // property: FilterRegistry
 //--------------------------------------------------------------------------
 FilterRegistry mFilterRegistry;

 //-------------------------------------
 /**
  * @beaninfo description: access to the registry of Filters
  */
 public FilterRegistry getFilterRegistry() {
   // Resolved lazily from the current request the first time it is asked for, then cached; a value
   // given through the setter skips the lookup.
   if (mFilterRegistry == null) {
     mFilterRegistry = (FilterRegistry) ServletUtil.getCurrentRequest().resolveName("/atg/remote/assetmanager/toolbar/FilterRegistry");
   }
   return mFilterRegistry;
 }

 //--------------------------------------------------------------------------
 /**
  * Set FilterRegistry property.
  *
  * @see #getFilterRegistry()
  *
  * @beaninfo description: access to the registry of Filters
  */
 public void setFilterRegistry (FilterRegistry pFilterRegistry) {
   mFilterRegistry = pFilterRegistry;
 }

 /**
  * When true, assembleToolbarState does not fall back to the default specification's sort options,
  * so the sort menu can end up with no sort options.
  */
 private boolean mDisabledDefaultSort = false;

 public boolean isDisabledDefaultSort() {
   return mDisabledDefaultSort;
 }

 public void setDisabledDefaultSort(boolean pDisabledDefaultSort) {
   this.mDisabledDefaultSort = pDisabledDefaultSort;
 }


 /**
  * Filled in doStartService from the main specification only; the default specification's list is
  * not read.
  */
 Collection<String> mNonMultieditableTypes;

 public void setNonMultieditableTypes(Collection<String> pNonMultieditableTypes) {
   this.mNonMultieditableTypes = pNonMultieditableTypes;
 }

 public Collection<String> getNonMultieditableTypes() {
   return mNonMultieditableTypes;
 }


    //--------------------------------------------------------------------------

    //----------------------------------------
    /** Initialize the config bean from the file. */
    public void doStartService () throws ServiceException{

      // Both specifications are built in one try block. If the main file fails, the default
      // specification is never built. The error is logged and the service fails to start.
      try {
       // Main specification first: the non-multieditable types are taken from it before the
       // default file is parsed.
       ToolbarSpecification tc = new ToolbarSpecification();
       tc.setLogger(this);
       tc.init(mToolbarDefinitionFile);
       setToolbarSpecification(tc);
       setNonMultieditableTypes(tc.getNonMultieditableTypes());

       ToolbarSpecification defaulttc = new ToolbarSpecification();
       defaulttc.setLogger(this);
       defaulttc.init(mDefaultToolbarDefinitionFile);
       setDefaultToolbarSpecification(defaulttc);
      }
      catch (Exception e) {

        ServiceUtils.logErrorInSessionInfo("Problem while starting up ToolbarManager", e);
        throw new ServiceException("Problem while starting up ToolbarManager", e);
      }
    }


    /**
     * Convenience entry point: derives the environment from the same context, then runs the full
     * assembly.
     */
    public ToolbarState assembleToolbarState(ToolbarContingentContext pToolbarContingentContext)
         throws ToolbarException{

      // get the pieces which are part of the context.
      ToolbarEnvironment env = getToolbarEnvironment(pToolbarContingentContext);
      return assembleToolbarState(env, pToolbarContingentContext);
    }

  /**
   * Basic template for building the toolbar for the current user.
   * @param pToolbarEnvironment
   * @param pToolbarContingentContext
   * @return
   */
  public ToolbarState assembleToolbarState(ToolbarEnvironment pToolbarEnvironment, ToolbarContingentContext pToolbarContingentContext ) throws ToolbarException {
        // May be null; it is only read for per-context removal of create and operation entries.
        ToolbarConfiguration toolbarConfiguration = pToolbarContingentContext.getToolbarConfiguration();

        ToolbarContingent toolbarContingent = pToolbarContingentContext.getToolbarContingent();

        ToolbarState ts = new ToolbarState();

        // The toolbar is read-only unless the context is the left panel and ServiceUtils reports
        // the contingent's types as editable; every other panel stays read-only.
        boolean readOnly = true;

        String panelType = pToolbarContingentContext.getAssetSelectorState().getContext().getType();
        if ("launchType_leftPanel".equals(panelType)) {
          if (ServiceUtils.isDataEditable(toolbarContingent.getAllTypes(pToolbarContingentContext)))
            readOnly = false;
        }

        if ("launchType_leftPanel".equals(panelType)) {
            // In the left panel the selection widget follows editability; in other panels it
            // follows the asset selector's multiSelect setting even though those panels are
            // read-only.
            ts.setShowSelectionWidget(!readOnly);
        } else {
            ts.setShowSelectionWidget(pToolbarContingentContext.getAssetSelectorState().getConfig().getMultiSelect());
        }

        Set<String> disallowCreatableTypes = null;
        Set<String> disallowActions = null;

        // Removal sets are only looked up for editable toolbars, since read-only toolbars build
        // neither the operation nor the create menu.
        if (!readOnly && toolbarConfiguration != null) {
          Map<String, Set<String>> allRemoves = toolbarConfiguration.getRemoveActions();
          if (allRemoves != null) {
            disallowCreatableTypes = allRemoves.get(ToolbarUtils.TOOLBAR_TYPE_CREATE);
            disallowActions = allRemoves.get(ToolbarUtils.TOOLBAR_TYPE_OPERATION);
          }
        }

        if (!readOnly) {
          // The main specification is asked first with the removed action ids; only a null result
          // falls back to the default specification, and the result may still be null.
          OperationMenuState opMenuState = ToolbarUtils.getOperationMenu(pToolbarEnvironment, getToolbarSpecification(), disallowActions);
          if (opMenuState == null) {
            ToolbarSpecification defaultspec = getDefaultToolbarSpecification();
            opMenuState = ToolbarUtils.getOperationMenu(pToolbarEnvironment, defaultspec, disallowActions);
          }
          ts.setOperationMenuState(opMenuState);
        }

        SortMenuState sortMenuState = new SortMenuState();

        // Unlike the operation menu, sort options fall back to the default specification only
        // while isDisabledDefaultSort is false.
        SortMenuSortOptionsState sortOptionsState = ToolbarUtils.getSortMenuSortOptions(pToolbarEnvironment, getToolbarSpecification());

        if (sortOptionsState == null && !isDisabledDefaultSort()) {
          sortOptionsState = ToolbarUtils.getSortMenuSortOptions(pToolbarEnvironment, getDefaultToolbarSpecification());
        }

        if (sortOptionsState != null) {
          // The context's selections are written onto a per-call copy, not onto the
          // specification's shared state.
          sortOptionsState = copyOf(sortOptionsState);
          pToolbarContingentContext.setupCurrentSortMenuSelections(sortOptionsState);
          sortOptionsState.setCurrentSortDirection(pToolbarContingentContext.getCurrentSortDirection());
          String currentSortProp = pToolbarContingentContext.getCurrentSortProperty();
          if (currentSortProp != null) {
            // The current sort index is the position of the first option whose data equals the
            // context's sort property; for options with data __DISPLAYNAME__ and __REPOSITORYID__
            // and a property of __REPOSITORYID__, the index becomes 1. With no match, the index
            // copied from the specification stays.
            for (int ii = 0; ii < sortOptionsState.getSortOptionStates().size(); ii++) {
              ToolbarElementState tes = sortOptionsState.getSortOptionStates().get(ii);
              if (currentSortProp.equals(tes.getData())) {
                sortOptionsState.setCurrentSortIndex(ii);
                break;
              }
            }
          }
        }
        sortMenuState.setSortOptionsState(sortOptionsState);


        // Filter options come from the main specification only, with no default fallback.
        SortMenuFilterOptionsState filterOptionsState = ToolbarUtils.getSortMenuFilterOptions(pToolbarEnvironment, getToolbarSpecification());
        if (filterOptionsState != null) {
          filterOptionsState = copyOf(filterOptionsState);
          String currentFilter = pToolbarContingentContext.getCurrentFilterId();
          if (currentFilter != null) {
            // Filters match on the option id rather than its data; a match sets a one-element
            // index list, and with no match the copied indices remain.
            for (int ii = 0; ii < filterOptionsState.getFilterOptionStates().size(); ii++) {
              ToolbarElementState tes = filterOptionsState.getFilterOptionStates().get(ii);
              if (currentFilter.equals(tes.getId())) {
                ArrayList<Integer> temp = new ArrayList<Integer>();
                temp.add(new Integer(ii));
                filterOptionsState.setCurrentFilterIndices(temp);
                break;
              }
            }
          } else {
            // With no current filter in the context, no filter is marked as selected.
            filterOptionsState.setCurrentFilterIndices(null);
          }
        }
        sortMenuState.setFilterOptionsState(filterOptionsState);



        // Taxonomy options likewise come from the main specification only.
        SortMenuTaxonomyOptionsState taxonomyOptionsState = ToolbarUtils.getSortMenuTaxonomyOptions(pToolbarEnvironment, getToolbarSpecification());
        if (taxonomyOptionsState != null) {
          taxonomyOptionsState = copyOf(taxonomyOptionsState);
          // set current selection!
          String currentTaxonomy = toolbarContingent.getTaxonomy(pToolbarContingentContext);
          if (currentTaxonomy != null) {
            // The contingent's taxonomy is matched against each option's data; the first equal
            // option becomes the current one, otherwise the copied index remains.
            for (int ii = 0; ii < taxonomyOptionsState.getTaxonomyOptionStates().size(); ii++) {
              ToolbarElementState tes = taxonomyOptionsState.getTaxonomyOptionStates().get(ii);
              if (currentTaxonomy.equals(tes.getData())) {
                taxonomyOptionsState.setCurrentTaxonomyIndex(ii);
                break;
              }
            }
          }
        }
        sortMenuState.setTaxonomyOptionsState(taxonomyOptionsState);


        ts.setSortMenuState(sortMenuState);


        // A create menu is attached only to editable toolbars whose environment has creatable
        // types; if the context disallows creation, the menu is still attached but no creatable
        // types are set on it.
        if (!readOnly && pToolbarEnvironment.getCreatableTypes() != null) {
          CreateMenuState createMenuState = new CreateMenuState();
      if (pToolbarContingentContext.isCreateAllowed()) {
        List<CreatableTypeState> creatableTypes = pToolbarEnvironment.getCreatableTypes();
        if (creatableTypes != null) {
          if (disallowCreatableTypes != null) {
            try {
              // first normalize disallow property values.
              Set<String> normalizedDisallowedTypes = new HashSet<String>();
              // Disallowed names are normalized before matching because each creatable type is
              // compared through the key repositoryName:typeName built on the line below.
              for (String disallowedType : disallowCreatableTypes) {
                normalizedDisallowedTypes.add(ServiceUtils.normalizeTypeName(disallowedType));
              }
              List<CreatableTypeState> temp = new ArrayList<CreatableTypeState>();
              for (CreatableTypeState ct : creatableTypes) {
                if (normalizedDisallowedTypes.contains(ct.getRepositoryName()+":"+ct.getTypeName())) {
                  continue;
                }
                temp.add(ct);
              }
              creatableTypes = temp;
            } catch (RepositoryException e) {
              // A failure while normalizing a type name aborts the assembly as a ToolbarException.
              throw new ToolbarException(e);
            }

          }
        }
        createMenuState.setCreatableTypeStates(creatableTypes);
      }
          ts.setCreateMenuState(createMenuState);
        }


        // The view switcher offered is the one whose id equals the context's next view; with no
        // next view or no matching id, none is set.
        String nextViewName = pToolbarContingentContext.getNextViewName();

        if (nextViewName != null) {
          for (ViewSwitcher vs : getToolbarSpecification().getToolbar().getViewSwitchers()) {
            if (nextViewName.equals(vs.getId())) {

              ViewSwitcherState viewSwitcherState = new ViewSwitcherState();

              // The label is resolved from the literal label and its resource key through the main
              // specification.
              String label = getToolbarSpecification().resolveValue(vs.getLabel(), vs.getLabelResource());
              String style = vs.getStyle();
              String shortcutResourceBundle = vs.getShortCutResourceBundle();
              String shortcutResourceKey = vs.getShortCutResourceKey();
              String shortcutModifiers = vs.getShortCutModifiers();

              viewSwitcherState.setLabel(label);
              viewSwitcherState.setStyleName(style);
              viewSwitcherState.setShortCutResourceBundle(shortcutResourceBundle);
              viewSwitcherState.setShortCutResourceKey(shortcutResourceKey);
              if (shortcutModifiers != null) {
                // Modifiers are parsed into the state only when the switcher defines them;
                // otherwise the shortcut has none.
                ToolbarUtils.updateKeyboardShortcutModifiers(viewSwitcherState, shortcutModifiers);
              }

              ts.setViewSwitcherState(viewSwitcherState);
              break;
            }
          }
        }


        // The ToolbarState was created in this call, so this reuses a widget state only if the
        // ToolbarState already holds one.
        FilterWidgetState fws = ts.getFilterWidgetState();
        if (fws == null) {
          fws = new FilterWidgetState();
          ts.setFilterWidgetState(fws);
        }

        // input is enabled if we have more than one type, or a single type other than bin
        boolean enabled = false;
        // Null or empty asset types leave filtering disabled; for example, the types [bin] give
        // false, and [bin, other] give true.
        if (pToolbarEnvironment.getAssetTypes() != null) {

          // if we have more than 1 - just enable
          if (pToolbarEnvironment.getAssetTypes().size() > 1)     {
            enabled = true;
          }
          if (pToolbarEnvironment.getAssetTypes().size() == 1 ) {
            // otherways only enable if it is not bin
            if (!"bin".equals(pToolbarEnvironment.getAssetTypes().get(0))) {
              enabled = true;
            }
          }
        }
        fws.setEnabled(enabled);
        // The initial text is copied from the context whatever the enabled flag is.
        fws.setInitialFilterText(pToolbarContingentContext.getFilterAsYouTypeText());
        return ts;
  }

  /** First lightweight stage of toolbar assembly.
     *  Only create an environment with no XML file calls */
    public ToolbarEnvironment getToolbarEnvironment(ToolbarContingentContext pToolbarContingentContext) {
        // Each call returns a new environment; nothing is cached between calls.
        ToolbarEnvironment env = new ToolbarEnvironment();

        ToolbarContingent toolbarContingent = pToolbarContingentContext.getToolbarContingent();

        env.setAssetFamily(pToolbarContingentContext.getAssetFamilyId());

      List<String> actualAssetTypes = pToolbarContingentContext.getAssetTypes(false);
      env.setAssetTypes(actualAssetTypes);

        String paneName = pToolbarContingentContext.getPaneName();
        // Pane name, taxonomy and special context are set only when present, so the environment
        // keeps its own values for those that are null.
        if (paneName != null) {
          env.setPaneName(paneName);
        }

        String taxonomy = toolbarContingent.getTaxonomy(pToolbarContingentContext);
        if (taxonomy != null) {
          env.setTaxonomy(taxonomy);
        }

        String special = toolbarContingent.getSpecialContext(pToolbarContingentContext);
        if (special != null) {
          env.setSpecial(special);
        }

        // The creatable types are copied as the contingent returns them; assembleToolbarState
        // later filters them by the removal set.
        env.setCreatableTypes(pToolbarContingentContext.getToolbarContingent().getCreatableAssetTypes(pToolbarContingentContext));

        return env;
    }



    public String getDefaultSortProperty() {
      // Both getters read the main specification only and require doStartService to have built it.
      return getToolbarSpecification().getToolbar().getDefaultSortProperty();
    }

    public String getFilterMatchingOperation() {
      return getToolbarSpecification().getToolbar().getFilterType();
    }

    /**
     * Returns null for a missing or non-repository asset, for a type with no operation menu in
     * either specification, and after logging a RepositoryException; otherwise the result holds
     * the operations left enabled for the asset's type.
     */
    public Collection<OperationState> getOperationsForAsset (AssetWrapper pAssetWrapper) throws ToolbarException {
      Object asset = pAssetWrapper.getAsset();
      if (asset == null || !(asset instanceof RepositoryItem)) {
        return null;
      }
      RepositoryItem item = (RepositoryItem)asset;
      try {
        // The type key takes the same repositoryName:itemDescriptorName form that is used in the
        // disabled-operation lookup.
        String type = item.getRepository().getRepositoryName() + ":" +
          item.getItemDescriptor().getItemDescriptorName();
        // The environment is built for any area with this single type, and no removed actions are
        // passed, so only the specifications decide the menu.
        ToolbarEnvironment tbEnv = ToolbarUtils.createToolbarEnvironmentForAssetFamily(ToolbarUtils.ANY_AREA);
        List<String> types = new ArrayList<String>();
        types.add(type);
        tbEnv.setAssetTypes(types);
        OperationMenuState opMenuState = ToolbarUtils.getOperationMenu(tbEnv, getToolbarSpecification(), null);
        if (opMenuState == null) {
          opMenuState = ToolbarUtils.getOperationMenu(tbEnv, getDefaultToolbarSpecification(), null);
        }
        if (opMenuState == null) return null;

        return getOperationsForType(type, opMenuState, opMenuState.getDisableOperationIdsByType());
      } catch (RepositoryException e) {
        ServiceUtils.logErrorInSessionInfo("Error while getting possible operations for asset with id " + pAssetWrapper.getId(), e);
      }
      return null;
    }

    /**
     * Joins the repository and item type into the lookup key, such as repo and sku giving
     * repo:sku; a null repository leaves the bare item type. A null menu or item type returns
     * null.
     */
    public Collection<OperationState> getOperationsForType(String pRepositoryName, String pItemType,
                                                                                OperationMenuState pOperationMenuState) {
      if (pOperationMenuState == null || pItemType == null) {
        return null;
      }
      String type = pItemType;
      if (pRepositoryName != null) {
        type = pRepositoryName + ":" + type;
      }

      return getOperationsForType(type, pOperationMenuState, pOperationMenuState.getDisableOperationIdsByType());
    }

    /**
     * Walks the menu tree recursively, adding into a HashSet, so an operation reached more than
     * once is kept once.
     */
    private Collection<OperationState> getOperationsForType(String pAssetType, OperationMenuState pOperationMenuState, Map<String, Collection<String>> pDisabledOperationIdsByType) {
      Collection<OperationState> result = new HashSet<OperationState>();

      if (pDisabledOperationIdsByType == null) {
        // Without a disabled map, each submenu is descended into, and only entries that have an
        // id, are not dividers and have no submenu of their own are added.
        for (OperationState opState : pOperationMenuState.getOperationStates()) {
          if (opState.getSubMenu() != null) {
            result.addAll(getOperationsForType(pAssetType, opState.getSubMenu(), pDisabledOperationIdsByType));
          }

          if (opState.getId() != null && !opState.isDivider() && opState.getSubMenu() == null) {
            result.add(opState);
          }
        }
        return result;
      }

      Collection<String> disablingTypes = null;
      // With a disabled map, each submenu is still descended into, and each entry with an id that
      // is not a divider is tested, whether or not it holds a submenu.
      for (OperationState opState : pOperationMenuState.getOperationStates()) {
        if (opState.getSubMenu() != null) {
          result.addAll(getOperationsForType(pAssetType, opState.getSubMenu(), pDisabledOperationIdsByType));
        }

        if (!opState.isDivider() && opState.getId() != null) {
          // Kept when there is no entry for the id, or when the entry is not the single wildcard
          // and does not list the type; for the type repo:product, an entry of [repo:sku] keeps
          // the operation, while [*] or [repo:product] drops it.
          disablingTypes = pDisabledOperationIdsByType.get(opState.getId());
          // "*" as the only entry disables the operation for every type
          if (disablingTypes == null ||
              (disablingTypes.size() != 1 ||
              !disablingTypes.toArray()[0].equals("*")) &&
              !disablingTypes.contains(pAssetType)) {
            result.add(opState);
          }
        }
      }
      return result;
    }

  public OperationState getOperation(String pOperationId) {
    // Looks the id up in the main specification only; the default specification is not consulted.
    return getToolbarSpecification().getOperationState(pOperationId);
  }

  // The menu states of the toolbar specification are shared by every context: the selections of one
  // context are set on a copy.

  private static SortMenuSortOptionsState copyOf(SortMenuSortOptionsState pState) {
    // The new state gets the same option list objects through its setters, along with the header,
    // index and direction, so only values set later on the copy stay apart from the shared state.
    SortMenuSortOptionsState copy = new SortMenuSortOptionsState();
    copy.setAssetType(pState.getAssetType());
    copy.setSortOptionStates(pState.getSortOptionStates());
    copy.setSortOptionsHeader(pState.getSortOptionsHeader());
    copy.setCurrentSortIndex(pState.getCurrentSortIndex());
    copy.setCurrentSortDirection(pState.getCurrentSortDirection());
    return copy;
  }

  private static SortMenuFilterOptionsState copyOf(SortMenuFilterOptionsState pState) {
    // The copy carries over the current filter indices, which assembleToolbarState keeps when the
    // context's filter id matches no option.
    SortMenuFilterOptionsState copy = new SortMenuFilterOptionsState();
    copy.setFilterOptionStates(pState.getFilterOptionStates());
    copy.setFilterOptionsHeader(pState.getFilterOptionsHeader());
    copy.setCurrentFilterIndices(pState.getCurrentFilterIndices());
    return copy;
  }

  private static SortMenuTaxonomyOptionsState copyOf(SortMenuTaxonomyOptionsState pState) {
    // The copy carries over the current taxonomy index, which stays when the contingent's taxonomy
    // matches no option.
    SortMenuTaxonomyOptionsState copy = new SortMenuTaxonomyOptionsState();
    copy.setTaxonomyOptionStates(pState.getTaxonomyOptionStates());
    copy.setTaxonomySwitcherHeader(pState.getTaxonomySwitcherHeader());
    copy.setCurrentTaxonomyIndex(pState.getCurrentTaxonomyIndex());
    return copy;
  }
}
