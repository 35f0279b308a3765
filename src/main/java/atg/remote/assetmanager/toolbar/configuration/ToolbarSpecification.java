/*
 * Reads a toolbar definition XML file once into a Toolbar bean graph, then turns it into lookup
 * tables and ready-to-render state objects. init parses the file with ToolbarTagProcessor and then
 * runs postProcessToolbar. That step fills four MultiDimensionTables keyed by pane and asset area
 * and one AssetTypeDimensionTable keyed by asset type. It then resolves inheritance between
 * elements and stores the resulting sort, filter, taxonomy and operation menu states in maps keyed
 * by id. Labels go through resolveValue, which prefers literal text and otherwise formats a
 * resource key with a formatter looked up in Nucleus. Every table and map stays null until init
 * has run, and the logger must be set first because logError uses it without a null check.
 */
package atg.remote.assetmanager.toolbar.configuration;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.toolbar.beans.DisableMenuItem;
import atg.remote.assetmanager.toolbar.beans.FilterOption;
import atg.remote.assetmanager.toolbar.beans.FilterOptions;
import atg.remote.assetmanager.toolbar.beans.OperationDefinition;
import atg.remote.assetmanager.toolbar.beans.OperationMenu;
import atg.remote.assetmanager.toolbar.beans.OperationMenuAdjustments;
import atg.remote.assetmanager.toolbar.beans.OperationMenuItem;
import atg.remote.assetmanager.toolbar.beans.OperationSubMenu;
import atg.remote.assetmanager.toolbar.beans.RemoveMenuItem;
import atg.remote.assetmanager.toolbar.beans.SortOption;
import atg.remote.assetmanager.toolbar.beans.SortOptions;
import atg.remote.assetmanager.toolbar.beans.TaxonomyOption;
import atg.remote.assetmanager.toolbar.beans.TaxonomyOptions;
import atg.remote.assetmanager.toolbar.beans.Toolbar;
import atg.remote.assetmanager.toolbar.beans.ToolbarElement;
import atg.remote.assetmanager.toolbar.model.OperationMenuState;
import atg.remote.assetmanager.toolbar.model.OperationState;
import atg.remote.assetmanager.toolbar.model.SortMenuFilterOptionsState;
import atg.remote.assetmanager.toolbar.model.SortMenuSortOptionsState;
import atg.remote.assetmanager.toolbar.model.SortMenuTaxonomyOptionsState;
import atg.remote.assetmanager.toolbar.model.ToolbarElementState;
import atg.remote.assetmanager.toolbar.service.AssetTypeDimensionTable;
import atg.remote.assetmanager.toolbar.service.MultiDimensionTable;
import atg.remote.assetmanager.toolbar.service.ToolbarException;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.repository.RepositoryException;
import atg.servlet.ServletUtil;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/*
 * The class derives information from the definition files for our namespace and
 * makes it available to Toolbar objects.
 */
public class ToolbarSpecification {
    
    public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/configuration/ToolbarSpecification.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

    /**
     * Creates an empty specification whose tables and maps all remain null until init is called;
     * setLogger should be called before init so that error paths can log.
     */
    public ToolbarSpecification(){
    }
    
    /*************************************************************************
     * PROPERTY:  Logger
     *************************************************************************/   
    ApplicationLogging mLogger;

    /**
     * Must be set before init, because logError calls methods on the logger without checking for
     * null.
     */
    public void setLogger(ApplicationLogging pLogger) {
        mLogger = pLogger;
    }

    public ApplicationLogging getLogger() {
        return mLogger;
    }


    /************************************************************************
     * PROPERTY:  Toolbar
     ************************************************************************/
    Toolbar mToolbar;

    /**
     * Returns null until parseDefinitionFiles succeeds; init also treats a non-null toolbar as the
     * sign that initialization already happened.
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }


    /**********************************************************************
     * Instance Variables
     *********************************************************************/
    MultiBundleFormatter mFormatter = null;
    /**
     * Maps each pane/asset-area scope combination to sort option ids; built in postProcessToolbar
     * from the same ordered dimension list as the other three scope tables.
     */
    MultiDimensionTable mSortOptionTable;
    MultiDimensionTable mFilterOptionTable;
    MultiDimensionTable mTaxonomyOptionTable;
    MultiDimensionTable mOperationMenusTable;
    /**
     * Single-dimension table keyed by asset type, with one entry per OperationMenuAdjustments
     * element.
     */
    AssetTypeDimensionTable mOperationMenuAdjustmentsTable;

    /**
     * Holds states for both top-level operation menus and operation submenus in one id space.
     */
    Map<String, OperationMenuState> mOperationMenuStatesById; 
    /**
     * Filled by processOperationDefintions, which postProcessToolbar runs before
     * processOperationMenus so that getOperationState can find definitions while menus are built.
     */
    Map<String, OperationDefinition> mOperationDefintionsById;
    Map<String, SortMenuSortOptionsState> mSortOptionsStatesById;
    Map<String, SortMenuFilterOptionsState> mFilterOptionsStatesById;
    Map<String, SortMenuTaxonomyOptionsState> mTaxonomyOptionsStatesById;
    Map<String, OperationMenuAdjustments> mOperationMenuAdjustmentsById;
    /**
     * Read as a cache by getOperationState; the map is created lazily by processOperationMenu, so
     * it is null until the first menu is processed.
     */
    Map<String, OperationState> mOperationStatesById;

    //-------------------------------------
    public MultiBundleFormatter getResourceFormatter() {
        // Resolved once through the global Nucleus from the component path in the parsed toolbar
        // and then cached, so it needs getToolbar() to be non-null on the first call.
        if (mFormatter == null) {
            String formatterPath = getToolbar().getResourceFormatter();
            mFormatter = (MultiBundleFormatter) Nucleus.
                    getGlobalNucleus().resolveName(formatterPath);
        }

        return mFormatter;
    }

    //-------------------------------------
    public MultiDimensionTable getOperationMenusTable() {
        // This getter and the others below return the structures built by postProcessToolbar, or
        // null before init.
        return mOperationMenusTable;
    }

    
    //-------------------------------------
    public MultiDimensionTable getSortOptionTable() {
        return mSortOptionTable;
    }

    
    //-------------------------------------
    public MultiDimensionTable getFilterOptionTable() {
        return mFilterOptionTable;
    }

    
    //-------------------------------------
    public MultiDimensionTable getTaxonomyOptionTable() {
        return mTaxonomyOptionTable;
    }

    
    //-------------------------------------
    public AssetTypeDimensionTable getOperationMenuAdjustmentsTable() {
        return mOperationMenuAdjustmentsTable;
    }

    
    //-------------------------------------
    public Map<String, OperationMenuState> getOperationMenuStatesById() {
        return mOperationMenuStatesById;
    }

    //-------------------------------------
    public Map<String, OperationDefinition> getOperationDefintionsById() {
        return mOperationDefintionsById;
    }

    //-------------------------------------
    public Map<String, SortMenuSortOptionsState> getSortOptionsStatesById() {
        return mSortOptionsStatesById;
    }

    //-------------------------------------
    public Map<String, SortMenuFilterOptionsState> getFilterOptionsStatesById() {
        return mFilterOptionsStatesById;
    }

    //-------------------------------------
    public Map<String, SortMenuTaxonomyOptionsState> getTaxonomyOptionsStatesById() {
        return mTaxonomyOptionsStatesById;
    }

    //-------------------------------------
    public Map<String, OperationMenuAdjustments> getOperationMenuAdjustmentsById() {
        return mOperationMenuAdjustmentsById;
    }
    
    //-------------------------------------
    /**
     * Resolve a key against the resource bundle and return the resulting string.
     * @param pResourceKey A resource bundle key
     * @return The resource bundle string
     */
    public String formatString(String pResourceKey) {
        // Blank or null keys return null without touching the formatter, so an element with
        // neither text nor key ends up with a null label.
        if (StringUtils.isBlank(pResourceKey)) {
            return null;
        }

        // Passes the current servlet request to the formatter, so the same key can format
        // differently from one request to the next.
        return getResourceFormatter().format(pResourceKey, ServletUtil.getCurrentRequest());
    }
    
    //-------------------------------------
    /**
     * If the direct value is not blank, return it. Otherwise, resolve the
     *   resource key and return that.
     */
    public String resolveValue(String pDirectValue, String pResourceKey) {
        // For example, text "Edit" with key "k" gives "Edit"; whitespace-only text with key "k"
        // gives the formatted value of "k"; and blank text with a blank key gives null.
        if (!StringUtils.isBlank(pDirectValue)) {
            return pDirectValue;
        }

        return formatString(pResourceKey);
    }

    //-------------------------------------
    /**
     * Parse the definition file(s) and perform post-processing
     */
    public void init(XMLFile pDefinitionFile) throws ToolbarException {
        // Runs at most once: after a successful parse, later calls do nothing, even with a
        // different file.
        if (getToolbar() == null) {
            // The parse must finish before postProcessToolbar, which reads mToolbar throughout. If
            // parsing throws, mToolbar stays null and a later init call tries again. If
            // post-processing throws, mToolbar is already set and later calls skip everything.
            mToolbar = parseDefinitionFiles(pDefinitionFile);
            postProcessToolbar();
        }
    }

    //-------------------------------------
    /**
     * Log an exception if logging is enabled
     */
    void logError(Exception pException) {
        // Uses getLogger() directly, so a null logger turns any logged failure into a
        // NullPointerException.
        if (getLogger().isLoggingError())
            getLogger().logError(pException);
    }

    //-------------------------------------
    /**
     * Parse the definition file(s). Most of the work is delegated to the
     *   ToolbarTagProcessor
     */
    Toolbar parseDefinitionFiles(XMLFile pDefinitionFile) throws ToolbarException {
        Toolbar result;
        InputStream in = null;

        try {
            // Parse the file with the universal tag processor
            in = pDefinitionFile.getAsStream();
            // The shared tag processor builds the whole bean graph from the stream; the cast
            // relies on the root element of the definition producing a Toolbar.
            result = (Toolbar)ToolbarTagProcessor.SINGLETON.parse(in);
        } catch (IOException exc) {
            // Each of the three checked failures is logged and then wrapped in the same
            // ToolbarException, so callers see a single exception type.
            logError(exc);
            throw new ToolbarException("Can't parse definition file", exc);
        } catch (XMLFileException exc) {
            logError(exc);
            throw new ToolbarException("Can't parse definition file", exc);
        } catch (SAXException exc) {
            logError(exc);
            throw new ToolbarException("Can't parse definition file", exc);
        } finally {
            // A failure while closing is discarded so that it cannot replace the parse result or
            // the exception already being thrown.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException exc) {
                // discard it
            }
        }

        return result;
    }

    /**
     * Instantiate the MultiDimensionTables that this class is responsible
     *   for, then resolve inheritances and build the state objects.
     */
    private void postProcessToolbar() throws ToolbarException {
        // ================================================================
        // These are the dimensions that are always present. We will always
        //   pass in a complete query specification (dimension keys/values)
        //   to access these objects.
        ArrayList<String> orderedKeys = new ArrayList<String>();
        // Dimension order is pane first, then asset area; the same list is handed to all four
        // scope tables, so their queries must supply both keys.
        orderedKeys.add(ToolbarUtils.TOOLBAR_SCOPE_PANE);
        orderedKeys.add(ToolbarUtils.TOOLBAR_SCOPE_ASSET_AREA);

        // ================================================================
        // FILTER OPTIONS
        mFilterOptionTable = new MultiDimensionTable();
        mFilterOptionTable.initializeTable(orderedKeys, 0);
        // Each table gets one entry per element per scope combination, keyed by element id.
        tabulateToolbarElements(mFilterOptionTable, mToolbar.getFilterOptions());

        // ================================================================
        // SORT OPTIONS
        mSortOptionTable = new MultiDimensionTable();
        mSortOptionTable.initializeTable(orderedKeys, 0);
        tabulateToolbarElements(mSortOptionTable, mToolbar.getSortOptions());

        // ================================================================
        // TAXONOMY OPTIONS
        mTaxonomyOptionTable = new MultiDimensionTable();
        mTaxonomyOptionTable.initializeTable(orderedKeys, 0);
        tabulateToolbarElements(mTaxonomyOptionTable, mToolbar.getTaxonomyOptions());

        // ================================================================
        // OPERATION MENUS
        mOperationMenusTable = new MultiDimensionTable();
        mOperationMenusTable.initializeTable(orderedKeys, 0);
        tabulateToolbarElements(mOperationMenusTable, mToolbar.getOperationMenus());

        // ================================================================
        // These objects are keyed by asset type.
        ArrayList<String> orderedKeys2 = new ArrayList<String>();
        // Menu adjustments use a separate one-dimension key list because they vary only by asset
        // type.
        orderedKeys2.add(ToolbarUtils.TOOLBAR_SCOPE_ASSET_TYPE);

        mOperationMenuAdjustmentsTable = new AssetTypeDimensionTable();
        mOperationMenuAdjustmentsTable.initializeTable(orderedKeys2, 0);
        tabulateMenuAdjustments(mOperationMenuAdjustmentsTable,
                                mToolbar.getOperationMenuAdjustments());

        // Order matters: option and definition maps are built before operation menus, because
        // getOperationState looks up mOperationDefintionsById and returns an empty state while
        // that map is null. Adjustments come last; only getNonMultieditableTypes reads them.
        processSortOptions();
        processFilterOptions();
        processTaxonomyOptions();
        processOperationDefintions();
        processOperationMenus();
        processOperationMenuAdjustments();
    }


    /**
     * Flatten the configuration information into a MultiDimensionTable
     */
    void tabulateToolbarElements(MultiDimensionTable pToolbarElementMap,
            ToolbarElement[] pElements)
        throws ToolbarException {

        // ToolbarUtils.toolbarScopeToMap can expand one element into several scope maps; an
        // element whose scopes yield two maps is registered twice under the same id.
        for (ToolbarElement te : pElements) {
            List<HashMap<String, String>> scopeMaps
                = ToolbarUtils.toolbarScopeToMap(te.getToolbarScopes());
            for (HashMap<String, String> scopeMap : scopeMaps) {
                pToolbarElementMap.addElement(scopeMap, te.getId());
            }
        }
    }

    
    /**
     * Flatten the configuration information into a MultiDimensionTable
     */
    void tabulateMenuAdjustments(MultiDimensionTable pTable,
                                 OperationMenuAdjustments[] pAdjustments)
        throws ToolbarException {

        for (OperationMenuAdjustments adj : pAdjustments) {
            // Each adjustment gets a fresh map holding only its asset type, matching the single
            // key in orderedKeys2.
            HashMap<String, String> scopeMap = new HashMap<String, String>();
            scopeMap.put(ToolbarUtils.TOOLBAR_SCOPE_ASSET_TYPE, adj.getAssetType());

            pTable.addElement(scopeMap, adj.getId());
        }
    }

                                            
    /**
     * Build the lookup table for operation definitions
     */
    void processOperationDefintions() {

        // A HashMap keyed by id, so a later definition with the same id replaces an earlier one.
        mOperationDefintionsById = new HashMap<String, OperationDefinition>();

        for (OperationDefinition opDef : mToolbar.getOperations()) {
            mOperationDefintionsById.put(opDef.getId(), opDef);
        }
    }

    /**
     * Inherit settings from elements that specify an inheritance relationship
     *   to another element
     */
    public Map<String, ToolbarElement> resolveInheritances(ToolbarElement[] pElements) {
        // The returned map holds every element, including roots and intermediate elements, each
        // updated in place by inherit.
        Map<String, ToolbarElement> result = new HashMap<String, ToolbarElement>();

        // build an id lookup table
        for (ToolbarElement element : pElements) {
            result.put(element.getId(), element); // NO DUPLICATE KEYS
        }

        // For each element, this walks up to the root of its inherit chain and copies the root's
        // settings down. An element that inherits nothing is its own source, so it only has its
        // own removal list applied to its own items.
        for (ToolbarElement element : pElements) {
            ToolbarElement source = element;
            ToolbarElement dest = element;

            // follow the inheritance chain to the element that inherits nothing
            while (!StringUtils.isBlank(source.getInherit())) {
                source = result.get(source.getInherit());
            }

            // Beans are changed in place in the array, so array order matters. If a root is
            // processed before its children, its list has already been filtered by its own
            // removals when they copy it.
            inherit(source, dest);
        }

        return result;
    }

    /**
     * Copy the settings of the source element to the destination element,
     *   leaving out the menu items that the destination removes.
     */
    private void inherit(ToolbarElement pSource, ToolbarElement pDest) {
        // The branch is chosen by the source's type; pDest is cast to the same type, which holds
        // because a chain links elements of one array.
        if (pSource instanceof FilterOptions) {
            FilterOptions source = (FilterOptions)pSource;
            FilterOptions dest = (FilterOptions)pDest;

            dest.setHeader(source.getHeader());
            dest.setHeaderResource(source.getHeaderResource());
            // When the source has no option list, the destination keeps whatever list it already
            // had.
            if (source.getFilterOptions() != null) {
                List<FilterOption> destOpts = new ArrayList<FilterOption>();
                for (FilterOption fo : source.getFilterOptions()) {
                    boolean keep = true;
                    if (dest.getRemoveMenuItems() != null) {
                        for (RemoveMenuItem rmi : dest.getRemoveMenuItems()) {
                            // Matching is by menu item id; every option is checked against the
                            // whole removal list, and one match is enough to drop it.
                            if (rmi.getMenuItemId().equals(fo.getId())) {
                                keep = false;
                            }
                        }
                    }
                    if (keep) {
                        destOpts.add(fo);
                    }
                }

                // The filtered list becomes a new array sized exactly to the kept options,
                // replacing the destination's array rather than editing it.
                FilterOption[] arry = new FilterOption[destOpts.size()];
                dest.setFilterOptions(destOpts.toArray(arry));
            }
        } else if (pSource instanceof SortOptions) {
            SortOptions source = (SortOptions)pSource;
            SortOptions dest = (SortOptions)pDest;

            // Sort options also take the default sort direction and default option from the root,
            // so a child cannot override them.
            dest.setDefaultSortDirection(source.getDefaultSortDirection());
            dest.setDefaultSortOption(source.getDefaultSortOption());
            dest.setHeader(source.getHeader());
            dest.setHeaderResource(source.getHeaderResource());
            if (source.getSortOptions() != null) {
                List<SortOption> destOpts = new ArrayList<SortOption>();
                for (SortOption opt : source.getSortOptions()) {
                    boolean keep = true;
                    if (dest.getRemoveMenuItems() != null) {
                        for (RemoveMenuItem rmi : dest.getRemoveMenuItems()) {
                            if (rmi.getMenuItemId().equals(opt.getId())) {
                                keep = false;
                            }
                        }
                    }
                    if (keep) {
                        destOpts.add(opt);
                    }
                }

                SortOption[] arry = new SortOption[destOpts.size()];
                dest.setSortOptions(destOpts.toArray(arry));
            }
        } else if (pSource instanceof TaxonomyOptions) {
            TaxonomyOptions source = (TaxonomyOptions)pSource;
            TaxonomyOptions dest = (TaxonomyOptions)pDest;

            dest.setHeader(source.getHeader());
            dest.setHeaderResource(source.getHeaderResource());
            if (source.getTaxonomyOptions() != null) {
                List<TaxonomyOption> destOpts = new ArrayList<TaxonomyOption>();
                for (TaxonomyOption opt : source.getTaxonomyOptions()) {
                    boolean keep = true;
                    if (dest.getRemoveMenuItems() != null) {
                        for (RemoveMenuItem rmi : dest.getRemoveMenuItems()) {
                            if (rmi.getMenuItemId().equals(opt.getId())) {
                                keep = false;
                            }
                        }
                    }
                    if (keep) {
                        destOpts.add(opt);
                    }
                }

                TaxonomyOption[] arry = new TaxonomyOption[destOpts.size()];
                dest.setTaxonomyOptions(destOpts.toArray(arry));
            }
        } else if (pSource instanceof OperationMenu) {
            OperationMenu source = (OperationMenu)pSource;
            OperationMenu dest = (OperationMenu)pDest;

            // Operation menus copy only their item list; a plain menu has no header to inherit.
            if (source.getOperationMenuItems() != null) {
                List<OperationMenuItem> destOpts = new ArrayList<OperationMenuItem>();
                for (OperationMenuItem opt : source.getOperationMenuItems()) {
                    boolean keep = true;
                    if (dest.getRemoveMenuItems() != null) {
                        for (RemoveMenuItem rmi : dest.getRemoveMenuItems()) {
                            if (rmi.getMenuItemId().equals(opt.getId())) {
                                keep = false;
                            }
                        }
                    }
                    if (keep) {
                        destOpts.add(opt);
                    }
                }

                OperationMenuItem[] arry = new OperationMenuItem[destOpts.size()];
                dest.setOperationMenuItems(destOpts.toArray(arry));
            }

            // This nested check works because OperationSubMenu is a subtype of OperationMenu; a
            // submenu additionally takes the root's label text and label key.
            if (pSource instanceof OperationSubMenu) {
                // OperationSubMenu is the same as OperationMenu except for
                //   the label
                OperationSubMenu subsource = (OperationSubMenu)pSource;
                OperationSubMenu subdest = (OperationSubMenu)pDest;

                subdest.setLabel(subsource.getLabel());
                subdest.setLabelResource(subsource.getLabelResource());
            }
        }
    }

    /**
     * Return the set of asset types that are known to be non-compatible with
     *   multi edit. If the multi edit operation has not been defined, return a
     *   wildcard flag.
     */
    public Collection<String> getNonMultieditableTypes() {

        // A set, so several adjustments naming the same type add it once.
        Set<String> disallowedTypes = new HashSet<String>();

        // The wildcard "*" stands for every asset type when multi edit is not defined or init has
        // not run.
        if ((getOperationDefintionsById() == null) ||
                !getOperationDefintionsById().containsKey(ToolbarUtils.MULTI_EDIT_OPERATION_ID)) {
            // multi edit operation has not been defined so all asset types are
            //   not compatible with multi edit
            disallowedTypes.add("*");
        } else {
            // multi edit operation has been defined but some asset types may
            //   not be compatable (if the menu/menu item adjustments say so)
            if (getOperationMenuAdjustmentsById() != null) {
                // Every adjustment that disables the multi-edit menu item adds its asset type,
                // normalized through ServiceUtils.
                for (OperationMenuAdjustments adj : getOperationMenuAdjustmentsById().values()) {
                    for (DisableMenuItem dis : adj.getDisableMenuItems()) {
                        if (dis.getMenuItemId().equals(ToolbarUtils.MULTI_EDIT_OPERATION_ID)) {
                            try {
                                disallowedTypes.add(ServiceUtils.normalizeTypeName(adj.getAssetType()));
                            } catch (RepositoryException e) {
                                // When normalization fails, the error is logged and the raw asset
                                // type name is added instead, so the type is still excluded.
                                logError(new ToolbarException(
                                        "Can't get normalized type for asset type " +
                                            adj.getAssetType(), e));
                                disallowedTypes.add(adj.getAssetType());
                            }
                        }
                    }
                }
            }
        }

        return disallowedTypes;
    }

    /**
     Process the toolbar menu definitions and store the results.
     */
    private void processOperationMenus() {
        // Created only if absent; postProcessToolbar calls this once per successful init.
        if (mOperationMenuStatesById == null) {
            mOperationMenuStatesById = new HashMap<String, OperationMenuState>();
        }

        // Menus and submenus go into one map; because putAll overwrites, a submenu sharing an id
        // with a menu replaces that menu's entry.
        Map<String, ToolbarElement> opMenus = resolveInheritances(mToolbar.getOperationMenus());
        opMenus.putAll(resolveInheritances(mToolbar.getOperationSubMenus()));

        // The cast holds for submenus too, since OperationSubMenu extends OperationMenu.
        for (ToolbarElement opMenu : opMenus.values()) {
            OperationMenuState opMenuState
                = processOperationMenu((OperationMenu)opMenu);

            mOperationMenuStatesById.put(opMenu.getId(), opMenuState);
        }
    }

    
    /**
     Process a single operation menu and return its menu state, including
       the states of its dividers and sub menus.
     */
    private OperationMenuState processOperationMenu(OperationMenu pSource) {
        OperationMenuState result = new OperationMenuState();

        // Makes sure the cache exists before getOperationState reads from it during this and any
        // nested submenu processing.
        if (mOperationStatesById == null) {
            mOperationStatesById = new HashMap<String, OperationState>();
        }

        ArrayList<OperationState> opStates = new ArrayList<OperationState>();
        // States keep the item order. A submenu item recurses into processOperationMenu for that
        // submenu, so nested menus produce nested states.
        for (OperationMenuItem menuItem : pSource.getOperationMenuItems()) {
            OperationState opState = processOperationState(menuItem);
            opStates.add(opState);
        }
        result.setOperationStates(opStates);

        return result;
    }

    /**
     * Process a single operation state and return its state.
     * Note that it is necessary to store whether or not a menu item is a divider
     *   or a submenu.
     */
    private OperationState processOperationState(OperationMenuItem pMenuItem) {
        // Passes the item's divider and submenu flags, which decide how getOperationState builds
        // the state.
        return getOperationState(pMenuItem.getId(), pMenuItem.getDivider(),
                                 pMenuItem.getSubmenu());
    }

    /**
     * Return the OperationState for this MenuItem, where the MenuItem may
     *   represent to an OperationDefinition or dividers/submenus. If the
     *   ID is missing, return a completely empty object.
     */
    public OperationState getOperationState(String pMenuItemId) {
        // Public lookup with both flags false, so only the cache and the definition map are
        // consulted. An unknown or null id yields an empty OperationState rather than null. It
        // needs init to have created the cache.
        return getOperationState(pMenuItemId, false, false);
    }

    /**
     * Return the OperationState for this MenuItem, where the MenuItem may
     *   represent to an OperationDefinition or dividers/submenus. If the
     *   ID is missing, return a completely empty object.
     */
    private OperationState getOperationState(String pMenuItemId, boolean pIsDivider, boolean pIsSubmenu) {
        String itemId = pMenuItemId;
        OperationState result = null;

        // search the cache
        if (itemId != null) {
            // A cache hit is returned as the same shared instance, ahead of the divider and
            // submenu checks.
            result = mOperationStatesById.get(itemId);
        }

        if (result != null) {
            return result;
        }

        // not there, so we'll have to build it
        result = new OperationState();

        // is the menu item a divider?
        if (pIsDivider) {
            // A divider state carries only the divider flag; its id and label stay unset.
            result.setDivider(true);
            return result;
        }

        // is the menu item a submenu? if so, find it and resolve its menu.
        if (pIsSubmenu) {
            // Submenus are found by a linear scan of the parsed submenus. The label is resolved
            // and a fresh nested menu state is built each time. If no submenu id matches, control
            // falls through to the operation definition lookup.
            for (OperationSubMenu opMenu : mToolbar.getOperationSubMenus()) {
                if (opMenu.getId().equals(itemId)) {
                    result.setLabel(resolveValue(opMenu.getLabel(), opMenu.getLabelResource()));
                    result.setSubMenu(processOperationMenu(opMenu));
                    return result;
                }
            }
        }

        // not in the cache, a divider, or a submenu, so do the ultimate lookup but
        //   don't throw a null exception
        if (itemId == null) {
            // A null id cannot key the definition map, so the empty state is returned.
            return result;
        }

        Map<String, OperationDefinition> temp = getOperationDefintionsById();
        if (temp == null) {
            return result;
        }

        OperationDefinition opDef = temp.get(itemId);
        // A menu item that names no known operation yields an empty state rather than an error.
        if (opDef == null) {
            // the operation definition is missing
            return result;
        }

        // found the definition, so populate the state object
        result.setId(opDef.getId());
        result.setActiveForSelectedItemCount(opDef.getActiveForSelectedItemCount());
        result.setActiveForMode(opDef.getActiveForMode());
        result.setEventName(opDef.getEvent());
        result.setLabel(resolveValue(opDef.getLabel(), opDef.getLabelResource()));
        result.setShortCutResourceBundle(opDef.getShortCutResourceBundle());
        result.setShortCutResourceKey(opDef.getShortCutResourceKey());
        // ToolbarUtils sets the keyboard modifier fields on the state from the definition's
        // modifier setting.
        ToolbarUtils.updateKeyboardShortcutModifiers(result, opDef.getShortCutModifiers());
        result.setSlowWarningThreshold(opDef.getSlowWarningThreshold());
        result.setSaveEditsFirst(opDef.getSaveEditsFirst());
        result.setSelectParent(opDef.getSelectParent());

        return result;
    }

    /**
     * Build the lookup table for menu adjustment definitions
     */
    void processOperationMenuAdjustments() throws ToolbarException {
        // Rebuilt from the parsed adjustments in document order; a repeated id keeps the last one.
        mOperationMenuAdjustmentsById = new HashMap<String, OperationMenuAdjustments>();

        for (OperationMenuAdjustments adj : mToolbar.getOperationMenuAdjustments()) {
            mOperationMenuAdjustmentsById.put(adj.getId(), adj);
        }
    }
    
    /**
     * Build map of sort options into state objects, after resolving any
     *   inheritances in the definitions.
     */
    private void processSortOptions() {
        mSortOptionsStatesById = new HashMap<String, SortMenuSortOptionsState>();

        // Inheritance is resolved before states are built, so each state reflects inherited
        // options and removals.
        Map<String, ToolbarElement> sortOptions = resolveInheritances(mToolbar.getSortOptions());

        for (ToolbarElement so : sortOptions.values()) {
            mSortOptionsStatesById.put(so.getId(), createSortMenuSortOptionState((SortOptions)so));
        }
    }

    /**
     * Builds one state per sort options element: an option state for each SortOption in order, the
     * index of the default option, the default direction, the header and the asset type.
     */
    private SortMenuSortOptionsState createSortMenuSortOptionState(SortOptions pSource) {
        SortMenuSortOptionsState result = new SortMenuSortOptionsState();

        ArrayList<ToolbarElementState> opStates = new ArrayList<ToolbarElementState>();
        for (SortOption sortOption : pSource.getSortOptions()) {
            ToolbarElementState opState = sortOptionToToolbarElementState(sortOption);
            opStates.add(opState);
        }
        result.setSortOptionStates(opStates);
        
        // Example: with option states [name, date] and default "date", the index becomes 1; with a
        // null or unknown default such as "size", it stays 0.
        String currentSortOption = pSource.getDefaultSortOption();
        int currentSortIndex = 0;
        if (currentSortOption != null) {
            for (int ii = 0; ii < result.getSortOptionStates().size(); ii++) {
                ToolbarElementState temp = result.getSortOptionStates().get(ii);
                if ((temp != null) && currentSortOption.equals(temp.getId())) {
                    currentSortIndex = ii;
                    break;
                }
            }
        }

        result.setCurrentSortDirection(pSource.getDefaultSortDirection());
        result.setCurrentSortIndex(currentSortIndex);
        result.setSortOptionsHeader(resolveValue(pSource.getHeader(), pSource.getHeaderResource()));
        result.setAssetType(pSource.getAssetType());

        return result;
    }

    /**
     * Convert a SortOption to a generic state object
     */
    private ToolbarElementState sortOptionToToolbarElementState(SortOption pSortOption) {
        ToolbarElementState result = new ToolbarElementState();

        result.setId(pSortOption.getId());
        result.setLabel(resolveValue(pSortOption.getLabel(), pSortOption.getLabelResource()));
        // The sort option's property name becomes the state's data value.
        result.setData(pSortOption.getProperty());

        return result;
    }

    /**
     * Build map of filter options into state objects after resolving any
     *   inheritances in the definitions
     */
    private void processFilterOptions() {
        mFilterOptionsStatesById = new HashMap<String, SortMenuFilterOptionsState>();

        // Filter options get the same inheritance resolution as sort options before conversion.
        Map<String, ToolbarElement> filterOptions = resolveInheritances(mToolbar.getFilterOptions());

        for (ToolbarElement fo : filterOptions.values()) {
            mFilterOptionsStatesById.put(fo.getId(), createSortMenuFilterOptionsState((FilterOptions)fo));
        }
    }

    private SortMenuFilterOptionsState createSortMenuFilterOptionsState(FilterOptions pSource) {
        SortMenuFilterOptionsState result = new SortMenuFilterOptionsState();

        List<FilterOption> sourceList = Arrays.asList(pSource.getFilterOptions());
        ArrayList<ToolbarElementState> opStates = new ArrayList<ToolbarElementState>();
        // Each filter option contributes the states returned by
        // filterOptionToToolbarElementStates, which currently yields exactly one per option.
        for (FilterOption filterOption : sourceList) {
            List<ToolbarElementState> newOpStates = filterOptionToToolbarElementStates(filterOption);
            opStates.addAll(newOpStates);
        }
        result.setFilterOptionStates(opStates);
        
        result.setFilterOptionsHeader(resolveValue(pSource.getHeader(), pSource.getHeaderResource()));
        
        return result;
    }

    /**
     * Convert a FilterOption to a list of generic state objects
     */
    private List<ToolbarElementState> filterOptionToToolbarElementStates(FilterOption pFilterOption) {
        // Returns a list containing exactly one state; createSortMenuFilterOptionsState joins
        // these lists into one flat list.
        List<ToolbarElementState> result = new ArrayList<ToolbarElementState>();
        ToolbarElementState tes = new ToolbarElementState();

        tes.setId(pFilterOption.getId());
        tes.setLabel(resolveValue(pFilterOption.getLabel(), pFilterOption.getLabelResource()));
        // The filter option's filter value becomes the state's data.
        tes.setData(pFilterOption.getFilter());
        result.add(tes);
        
        return result;
    }

    /**
     * Build map of taxonomy options into state objects after resolving any
     *   inheritances in the definitions
     */
    private void processTaxonomyOptions() {
        mTaxonomyOptionsStatesById = new HashMap<String, SortMenuTaxonomyOptionsState>();

        // Inheritance is resolved first, then each taxonomy options element becomes one state
        // keyed by id.
        Map<String, ToolbarElement> taxonomyOptions = resolveInheritances(mToolbar.getTaxonomyOptions());
        for (ToolbarElement to : taxonomyOptions.values()) {
            mTaxonomyOptionsStatesById.put(to.getId(), createSortMenuTaxonomyOptionsState((TaxonomyOptions)to));
        }
    }

    private SortMenuTaxonomyOptionsState createSortMenuTaxonomyOptionsState(TaxonomyOptions pSource) {
    	SortMenuTaxonomyOptionsState result = new SortMenuTaxonomyOptionsState();

        ArrayList<ToolbarElementState> opStates = new ArrayList<ToolbarElementState>();
        // One option state per taxonomy option in document order, followed by the resolved
        // switcher header.
        for(TaxonomyOption taxonomyOption : pSource.getTaxonomyOptions()){
            ToolbarElementState opState = taxonomyOptionToToolbarElementStates(taxonomyOption);
            opStates.add(opState);
        }
        result.setTaxonomyOptionStates(opStates);
        result.setTaxonomySwitcherHeader(resolveValue(pSource.getHeader(), pSource.getHeaderResource()));

        return result;
    }

    /**
     * Convert a TaxonomyOption to a generic state object
     */
    private ToolbarElementState taxonomyOptionToToolbarElementStates(TaxonomyOption pTaxonomyOption) {
    	ToolbarElementState result = new ToolbarElementState();
    	
        result.setId(pTaxonomyOption.getId());
        result.setLabel(resolveValue(pTaxonomyOption.getLabel(), pTaxonomyOption.getLabelResource()));
        // Data joins container and choice with a colon, for example container "cat" and choice
        // "leaf" give "cat:leaf"; a null part appears as the text "null" through string
        // concatenation.
        String val = pTaxonomyOption.getTaxonomyContainer() + ":" + pTaxonomyOption.getTaxonomyChoice();
        result.setData(val);

        return result;
    }
    
}
