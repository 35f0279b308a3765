package atg.remote.assetmanager.find.service;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.find.filter.SearchResultFilter;
import atg.remote.assetmanager.find.model.AssetFamilyState;
import atg.remote.assetmanager.find.model.FindAssetState;
import atg.remote.assetmanager.find.model.FindAssetTypeState;
import atg.remote.assetmanager.find.model.FindCriterionState;
import atg.remote.assetmanager.find.model.FindExpreditorCriterionState;
import atg.remote.assetmanager.find.model.FindExpressionEditorState;
import atg.remote.assetmanager.find.model.FindQueryOptionState;
import atg.remote.assetmanager.find.model.ResultListConfigurationState;
import atg.remote.assetmanager.find.model.SearchResultItemState;
import atg.remote.assetmanager.find.model.SearchResultListPageState;
import atg.remote.assetmanager.find.model.SearchableTypeState;
import atg.remote.assetmanager.find.model.SiteFilterState;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.selector.service.AssetNavigatorContext;
import atg.remote.assetmanager.selector.service.AssetNavigatorManager;
import atg.remote.assetmanager.selector.service.AssetNavigatorManagerRegistry;
import atg.remote.assetmanager.selector.service.DragAndDropInfoProvider;
import atg.remote.assetmanager.toolbar.model.CreatableTypeState;
import atg.remote.expreditor.common.model.FlexExpressionEditorContextState;
import atg.remote.expreditor.common.service.ExpressionEditorService;
import atg.remote.expreditor.common.service.FlexExpressionEditorException;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.ui.expreditor.Expression;
import atg.web.expreditor.ExpressionModelException;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This class represents the context for all find operations via the asset
 * manager UI.
 *
 * @see FindServiceProvider
 */
public class FindContext extends AssetNavigatorContext {

  // ----------------------------------------------------------------------
  // STATIC MEMBERS
  // ----------------------------------------------------------------------

  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindContext.java#4 $$Change: 1179550 $";

  /** Resource file name */
  private static final String MY_RESOURCE_NAME =
    "atg.remote.assetmanager.Resources";

  /** Resources for localization */
  private static ResourceBundle sResourceBundle =
      ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  // ----------------------------------------------------------------------
  // MEMBERS
  // ----------------------------------------------------------------------

  /** Filtered asset families */
  protected FilteredAssetFamilies mFilteredAssetFamilies = null;

  /** Map of asset type id to asset type */
  private Map<String, SearchableTypeState> mAssetTypeMap = new HashMap<String, SearchableTypeState>();

  /** Map of asset id to family id */
  private Map<String, String> mAssetToFamilyMap = new HashMap<String, String>();

  /** The advanced criteria, if any, in effect */
  List<FindExpressionEditorState> mAdvancedCriteria = new ArrayList<FindExpressionEditorState>();

  /** The merged configuration from all providers */
  private MergedFindConfiguration mConfiguration = null;

  /**
   * Set when no server side service provider was given; the configuration
   * is then merged from all registered providers.
   */
  private boolean mSingleServiceProvider = false;
  
  /** Holds the RQL query info used for executing the query. */
  private Query mQuery;
  
  /**
   * Set only by a findItems call that built a query; loadPage changes its window in place.
   */
  private QueryOptions mQueryOptions;
  
  /**
   * Built by findItems(options, filters) and read again by loadPage, so paged results use the same
   * selectable types as the first page.
   */
  private List<FindAssetTypeState> mSelectableTypes;

  // ----------------------------------------------------------------------
  // CONSTRUCTORS
  // ----------------------------------------------------------------------

  /**
   * Public constructor. The context server side service provider is specified.
   *
   * <p>NOTE: if the service provider is null then the server side would mostly
   * deal with default values that can be overridden by specifying the filter
   * etc. settings passed in from the client.
   * </p>
   */
  public FindContext(String pFindContextId,
                     FindServiceProvider pServiceProvider) {
    super(pFindContextId, pServiceProvider);

    // If no server side service provider, let toolbar contingent default to
    // dummy toolbar.
    if (pServiceProvider == null) {
      // Without a provider this context merges the configurations of all registered providers, as
      // getConfiguration shows.
      setToolbarContingent(new DummyFindToolbarContigent());
      mSingleServiceProvider = true;
    }
  }

  /** Return the find context ID. This is same as the super class context id. */
  public String getFindContextId() {
    return getAssetNavigatorContextId();
  }

  // ----------------------------------------------------------------------
  // MEMBER ACCESSORS
  // ----------------------------------------------------------------------

  // Logger to use. It can be set from service layer implementation.
  private ApplicationLogging mLogger = null;

  /**
   * Set the application logging to use
   *
   * @param pLogger The application logging
   */
  public void setLogger(ApplicationLogging pLogger) {
    mLogger = pLogger;
  }  
  
  /**
   * By default the sub types are always included. This can be overwritten by
   * the incoming request if the find configuration doesn't allow it.
   */
  private boolean mIncludeSubTypes = true;
  public boolean isIncludeSubTypes() { return mIncludeSubTypes; }
  public void setIncludeSubTypes(boolean pIncludeSubTypes) {
    mIncludeSubTypes = pIncludeSubTypes;
  }

  /**
   * By default the unmapped types are not included. This can be overwritten by
   * the incoming request if the find configuration doesn't allow it.
   */
  private boolean mResolveUnmappedTypes;
  public boolean isResolveUnmappedTypes() { return mResolveUnmappedTypes; }
  public void setResolveUnmappedTypes(boolean pIncludeUnmappedTypes) {
    mResolveUnmappedTypes = pIncludeUnmappedTypes;
  }

  /** List of asset families to exclude */
  private Map<String, Set<String>> mExcludedAssetFamilyConfigs;
  public Map<String, Set<String>> getExcludedAssetFamilyConfigs() {
    return mExcludedAssetFamilyConfigs;
  }
  public void setExcludedAssetFamilyConfigs(Map<String, Set<String>> pExcludedAssetFamilies) {
    mExcludedAssetFamilyConfigs = pExcludedAssetFamilies;
  }

  /** List of asset types to exclude (unqualified names) */
  private Set<String> mExcludedTypes;
  public Set<String> getExcludedTypes() {
    return mExcludedTypes;
  }
  public void setExcludedTypes(Set<String> pExcludeTypes) {
    mExcludedTypes = pExcludeTypes;
    // The normalized set depends on the raw set, so it is dropped here and rebuilt on next use.
    mExcludedTypesNormalized = null;
  }

  /** List of asset types to exclude (normalized names) */
  private Set<String> mExcludedTypesNormalized;
  public Set<String> getExcludedTypesNormalized() {
    // The set is built lazily from the unqualified names and cached until setExcludedTypes clears
    // it. While the excluded types are null it stays null and the check is repeated on every call.
    if (mExcludedTypesNormalized == null) {
      Set<String> excludeTypes = getExcludedTypes();
      if (excludeTypes != null) {
        mExcludedTypesNormalized = new HashSet<String>();
        for (String fType: excludeTypes) {
          String fTypeRep = ServiceUtils.getContainerPathFromFullType(fType);
          String fTypeItem = ServiceUtils.getTypeFromFullType(fType);
          String fTypeName = FindUtils.getAssetFullTypeName(fTypeRep, fTypeItem, true);
          // A "*:*" entry excludes everything, so it replaces all other entries and the set holds
          // just that one name.
          if ("*:*".equals (fTypeName)) {
            // If we have *:*, then just return this one type
            mExcludedTypesNormalized.clear();
            mExcludedTypesNormalized.add(fTypeName);
            break;
          }
          
          mExcludedTypesNormalized.add(fTypeName);
        }
      }
    }

    return mExcludedTypesNormalized;
  }

  /** List of filtered asset types (fully qualified repository unqualified names) */
  private Set<String> mFilteredTypes;
  public Set<String> getFilteredTypes() { return mFilteredTypes; }
  public void setFilteredTypes(Set<String> pFilteredTypes) {
    mFilteredTypes = pFilteredTypes;
    // The filtered families, the normalized names and both type-id caches all derive from the
    // filtered types. They are cleared together so that no stale family or type is served.
    mFilteredAssetFamilies = null;
    mFilteredTypesNormalized = null;
    mAssetToFamilyMap.clear();
    mAssetTypeMap.clear();
  }

  /** List of filtered asset types (normalized names) */
  private Set<String> mFilteredTypesNormalized;
  public Set<String> getFilteredTypesNormalized() {
    if (mFilteredTypesNormalized == null) {
      Set<String> filteredTypes = getFilteredTypes();
      if (filteredTypes != null) {
        mFilteredTypesNormalized = new HashSet<String>();
        for (String fType: filteredTypes) {
          String fTypeRep = ServiceUtils.getContainerPathFromFullType(fType);
          String fTypeItem = ServiceUtils.getTypeFromFullType(fType);
          String fTypeName = FindUtils.getAssetFullTypeName(fTypeRep, fTypeItem, true);
          mFilteredTypesNormalized.add(fTypeName);
        }
      }
    }

    return mFilteredTypesNormalized;
  }
  public void setFilteredTypesNormalized(Set<String> pFilteredTypesNormalized) {
    // This replaces the normalized set directly. It stays in effect until the next
    // setFilteredTypes call, and getFilteredTypes is not changed.
    mFilteredTypesNormalized =  pFilteredTypesNormalized;
  }

  // Page size. As specified by the incoming request, -1 by default (no page
  // size specified by client)
  private int mPageSize = -1;
  /**
   * -1 means the client gave no page size.
   */
  public int getPageSize() { return mPageSize; }
  public void setPageSize(int pPageSize) { mPageSize = pPageSize; }

  protected AssetNavigatorManagerRegistry mServiceProviderRegistry;

  /**
   * Returns the service provider registry
   *
   * @return The service provider registry
   */
  public AssetNavigatorManagerRegistry getServiceProviderRegistry() {
    return mServiceProviderRegistry;
  }

  /**
   * Sets the service provider registry
   *
   * @param pServiceProviderRegistry The service provider regsitry
   */
  public void setServiceProviderRegistry(AssetNavigatorManagerRegistry pServiceProviderRegistry) {
    mServiceProviderRegistry = pServiceProviderRegistry;
  }

  // Selected asset family id
  private String mSelectedAssetFamilyId = null;

  /**
   * Selected asset family id accessor
   */
  public String getSelectedAssetFamilyId() {
    return mSelectedAssetFamilyId;
  }

  /**
   * Selected asset family id mutator.
   *
   * @param pSelectedAssetFamilyId The selectedAssetFamilyId to set.
   */
  public void setSelectedAssetFamilyId(String pSelectedAssetFamilyId) {
    mSelectedAssetFamilyId = pSelectedAssetFamilyId;
  }

  // Selected asset type id
  private String mSelectedAssetTypeId;

  /**
   * Gets selected asset type id
   */
  public String getSelectedAssetTypeId() {
    return mSelectedAssetTypeId;
  }

  /**
   * Sets selected asset type id (sub type).
   *
   * @param pSelectedAssetTypeId The selectedAssetTypeId to set.
   */
  public void setSelectedAssetTypeId(String pSelectedAssetTypeId) {
    mSelectedAssetTypeId = pSelectedAssetTypeId;
  }

  // Selected site filter id.
  private String mSelectedSiteFilterId;
  public String getSelectedSiteFilterId() { return mSelectedSiteFilterId; }
  public void setSelectedSiteFilterId(String pSelectedSiteFilterId) {
    mSelectedSiteFilterId = pSelectedSiteFilterId;
  }

  // If the selected sites have changed (either to null or something else)
  private boolean mSelectedSitesChanged = false;
  public boolean isSelectedSitesChanged() { return mSelectedSitesChanged; }

  // List of selected sites that override the site filter selection
  private List<FindAssetState> mSelectedSites;
  public List<FindAssetState> getSelectedSites() { return mSelectedSites; }
  public void setSelectedSites(List<FindAssetState> pSelectedSites) {
    mSelectedSites = pSelectedSites;
    // The flag is set on every call, even when the same list or null is passed. Nothing in this
    // class sets it back to false.
    mSelectedSitesChanged = true;
  }

  // Starting index specified by the client indicating the next page to return.
  // -1 indicates that it is unspecified.
  private int mStartingIndex = -1;
  public int getStartingIndex() { return mStartingIndex; }
  public void setStartingIndex(int pStartingIndex) {
    mStartingIndex = pStartingIndex;
  }

  // Total count for the search results. Returned back to the client on every
  // search invocation. This retuned back to the client verbatim and not always
  // accurate.
  private int mTotalCount = -1;
  /**
   * -1 means no count has been computed yet. findItems lowers the reported value by filtered-out
   * items, but this stored value does not include that reduction.
   */
  public int getTotalCount() { return mTotalCount; }
  public void setTotalCount(int pTotalCount) { mTotalCount = pTotalCount; }

  // ----------------------------------------------------------------------
  // CONFIGURATION STUFF
  // ----------------------------------------------------------------------

  /**
   * Return the merged configuration.
   */
  public MergedFindConfiguration getConfiguration() {
    // The merged configuration is computed once per context and then cached. Nothing in this class
    // clears it.
    if (mConfiguration == null) {
      List<FindConfigurationContext> configs = new ArrayList<FindConfigurationContext>();

      // Without a find service provider of its own, merge the configurations
      // of all the registered find service providers.
      if (mSingleServiceProvider ||
          !(getAssetNavigatorManager() instanceof FindServiceProvider)) {
        
        // This requires a registry when the context has no find service provider of its own. Null
        // managers and managers that are not find providers are skipped.
        List<AssetNavigatorManager> managers = getServiceProviderRegistry().getAssetNavigatorManagers();
        if (managers != null) {
          for (AssetNavigatorManager navmanager : managers) {
            if (navmanager == null) {
              continue;
            }
            
            FindServiceProvider provider = null;
            if (navmanager instanceof FindServiceProvider) {
              provider = (FindServiceProvider) navmanager;
              FindConfigurationContext fcc = 
                new FindConfigurationContext(getFindContextId(), provider);
              configs.add(fcc);
            }
          }
        }
        
      } else {
        // This is a single provider find context. The merged configuration
        // is limited to just one configuration.
        FindServiceProvider provider =
          (FindServiceProvider) getAssetNavigatorManager();
        FindConfigurationContext fcc =
          new FindConfigurationContext(getFindContextId(), provider);
        configs.add(fcc);
      }
      
      // This produces a merged configuration that encapsulates all the results
      // as computed earlier. This includes the families etc.
      mConfiguration = FindUtils.mergeFindConfiguration(configs);
    }
    
    return mConfiguration;
  }

  /**
   * Filters the asset families based on configuration. The filtering includes:
   *
   * <p> * Exclude asset families that are configured to be excluded.</p>
   * <p> * Take out specific types and types that match.</p>
   */
  public FilteredAssetFamilies getFilteredAssetFamilies() {
    // The result is cached. It is rebuilt only after setFilteredTypes clears it.
    if (mFilteredAssetFamilies == null) {

      try {
        // Filter out types that we are not interested in
        List<AssetFamilyState> configuredFamilies =
          FindUtils.excludeAssetFamilyConfigs(getAllAssetFamilies(),
                                              getExcludedAssetFamilyConfigs());

        // A null family list from the exclusion step leaves the filtered families unset, and the
        // empty fallback below is then used.
        if (configuredFamilies != null) {

          // Now filter remaining asset families with the include/exclude settings
          Set<String> filteredTypes = getFilteredTypesNormalized();

          mFilteredAssetFamilies = FindUtils.filterAssetTypes(getLogger(),
                                                              configuredFamilies,
                                                              filteredTypes,
                                                              isIncludeSubTypes(),
                                                              isResolveUnmappedTypes());
        }
      } catch (FindException e) {
        if (isLoggingError()) {
          getLogger().logError("Exception occured while filtering the asset families", e);
        }
      }

      // A failed or empty filtering still caches an empty instance. Callers therefore never get
      // null, and the failing filtering is not retried until the filtered types change.
      if (mFilteredAssetFamilies == null) {
        // Initialize instance for subsequent requests.
        mFilteredAssetFamilies = new FilteredAssetFamilies();
        mFilteredAssetFamilies.filteredFamilies = new ArrayList<AssetFamilyState>();
        mFilteredAssetFamilies.filteredTypeMatch = new HashMap<String, FilteredTypeMatch>();
      }
    }

    return mFilteredAssetFamilies;
  }

  /**
   * Returns the asset families that are available for browsing for search.
   * These are used in the select menu for the asset families.
   */
  public List<AssetFamilyState> getAssetFamilies() {
    return getFilteredAssetFamilies().getFamilies();
  }

  /**
   * Returns all the asset families of the merged configuration, before any
   * filtering.
   */
  public List<AssetFamilyState> getAllAssetFamilies() {
    return (getConfiguration() != null) ? getConfiguration().getAssetFamilies()
                                   : null;
  }

  /**
   * Returns the selected asset family.
   */
  public AssetFamilyState getSelectedAssetFamily() {
    String assetFamilyId = getSelectedAssetFamilyId();
    if (assetFamilyId != null) {
      return getAssetFamily(assetFamilyId);
    }

    return null;
  }

  /**
   * Returns the selected asset type.
   */
  public SearchableTypeState getSelectedAssetType() {
    String assetTypeId = getSelectedAssetTypeId();
    if (assetTypeId != null) {
      return getSearchableType(assetTypeId);
    }

    return null;
  }

  /**
   * Returns the selected site filter.
   * Returns the site filter settings from the find context if a site filter
   * id is specified, else null (all available sites)

   */
  public SiteFilterState getSelectedSiteFilter() throws FindException {
    String siteFilterId = getSelectedSiteFilterId();
    if (siteFilterId != null) {
      // A site filter id needs a selected family that is present in the filtered families. The id
      // is compared only against that family's filters.
      AssetFamilyState assetFamily = getAssetFamily(getSelectedAssetFamilyId());
      List<SiteFilterState> siteFilters = assetFamily.getSiteFilters();
      Iterator<SiteFilterState> iter = siteFilters.iterator();
      while (iter.hasNext()) {
        SiteFilterState siteFilter = iter.next();
        if (siteFilterId.equals(siteFilter.getId())) {
          return siteFilter;
        }
      }
    }

    return null;
  }

  /**
   * This method is called when a new searchable asset type is chosen by
   * the end user. The method takes a chosen asset family id and type id for
   * resetting find configuration.
   *
   */
  public void changeSelectedSearchableType(String pFamilyId,
                                           String pTypeId)
    throws FindException {

    // Reset site filtering back to non-filtering (show all items)
    mSelectedSiteFilterId = null;
    mSelectedSites = null;

    // Validate the family argument
    AssetFamilyState family = null;
    if (pFamilyId != null) {
      family = getAssetFamily(pFamilyId);
      if (family == null) {
        Object[] args = { pFamilyId };
        String msg =
          ResourceUtils.getMsgResource("find.assetfamily.invalid",
                                       MY_RESOURCE_NAME, sResourceBundle,
                                       args);
        if (isLoggingError()) {
          getLogger().logError("changeSelectedSearchableType():- " + msg);
        }
        throw new FindException(msg);
      }
    }

    // Validate the type argument
    SearchableTypeState assetType = null;
    if (pTypeId != null) {
      assetType = getSearchableType(pTypeId);
      if (assetType == null) {
        Object[] args = { pTypeId };
        String msg =
          ResourceUtils.getMsgResource("find.assettype.invalid.id",
                                       MY_RESOURCE_NAME, sResourceBundle,
                                       args);
        if (isLoggingError()) {
          getLogger().logError("changeSelectedSearchableType():- " + msg);
        }
        throw new FindException(msg);
      }
    }

    // If pTypeId is null, the default searchable type of the asset family
    // is picked up by updateDefaultSelections().
    mSelectedAssetFamilyId = pFamilyId;
    mSelectedAssetTypeId = pTypeId;

    // Set up from the defaults based on configuration
    updateDefaultSelections();
  }

  /**
   * Updates the expression model based on the asset type.
   *
   * @param assetType The AssetTypeState that is selected.
   */
  public void updateExpressionModel(SearchableTypeState assetType) throws FindException {
    FindFlexExpressionModel exprModel = getExpressionModel();
    if (exprModel == null) {
      return;
    }

    // The model is reset first, so no repository or item type from an earlier type carries over. A
    // null type leaves the model with neither set.
    exprModel.reset();

    if (assetType != null) {
      // init advanced criteria expr editor for a given asset family id
      exprModel.setItemRepository(assetType.getRepositoryPath());
      exprModel.setItemType(assetType.getRepositoryItemType());
    } else {
      // No asset type: clear the repository and item type of the model
      exprModel.setItemRepository(null);
      exprModel.setItemType(null);
    }
  }

  /**
   * Add a new provisional advanced criteria.
   */
  public FindExpressionEditorState addNewAdvancedCriteria() throws FindException {
    FindExpreditorCriterionState cr_state = null;
    FindCriterionState st = null;
    List<FindCriterionState> criteria = getCriteria();
    // Only the first default criterion of the selected family is used. A new criterion is made
    // only when it is an expression-editor criterion, and null is returned otherwise.
    if(criteria!=null && !criteria.isEmpty()){
      st = criteria.get(0);
    }
    if(st instanceof FindExpreditorCriterionState){
      cr_state = (FindExpreditorCriterionState)st;
    }
    if (cr_state != null) {
      FindExpressionEditorState exprEditorContext =
        createNewAdvancedCriteriaExpression(cr_state);
      // add advanced criteria
      mAdvancedCriteria.add(exprEditorContext);
      return exprEditorContext;
    }
    return null;
  }

  /**
   * Remove an advanced criterion from the find state
   *
   * @param pAt If -1 then remove all otherwise remove just the one at the specified position
   */
  public boolean removeAdvancedCriteria(int pAt)  throws FindException {

    // -1 removes every criterion. Any other value is an index into the list and must be in range,
    // since it goes straight to List.remove.
    if (pAt == -1) {
      // Remove all criteria
      if (!mAdvancedCriteria.isEmpty()) {
        int n = mAdvancedCriteria.size();
        if (isLoggingDebug()) {
          getLogger().logDebug("FindServiceProviderImpl: Will attempt to remove all advanced criteria. n=" + n);
        }

        // Removal runs from the end so that the indexes of the entries still to be removed do not
        // shift.
        for(int i = n - 1; i >= 0; i--) {
          FindExpressionEditorState exprEditorCtx =
            mAdvancedCriteria.remove(i);

          if (exprEditorCtx != null) {
            FlexExpressionEditorContextState exprEditorState = 
              exprEditorCtx.getExpressionEditor();
            FindExpreditorCriterionState findCriterionState = exprEditorCtx.getCriterion();
            
            // Use appropriate expression editor service based on the criterion state
            String exprServiceName = findCriterionState.getServicePath();
            ExpressionEditorService exprService = null;
            if (exprServiceName != null) {
              // The expression editor service is looked up by the criterion's service path in the
              // current request. This needs an active request while criteria are removed.
              DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
              exprService = (ExpressionEditorService) request.resolveName(exprServiceName);
            }
            
            if ((exprService != null) && (exprEditorState != null)) {
              boolean removed = exprService.removeExpressionEditor(exprEditorState.getContextId());
              if (isLoggingDebug()) {
                getLogger().logDebug("FindServiceProviderImpl: Successfully remove the expression editor at position " + i + " with contextId=" + exprEditorState.getContextId() +   "; ExprEditorService returned:" + removed);
              }
            }
          }
        }
      }

    } else {
      // Remove the single criterion
      FindExpressionEditorState exprEditorCtx =
        mAdvancedCriteria.remove(pAt);
      if (exprEditorCtx != null) {
        FlexExpressionEditorContextState exprEditorState = 
          exprEditorCtx.getExpressionEditor();
        
        FindExpreditorCriterionState findCriterionState = exprEditorCtx.getCriterion();
        
        // Use appropriate expression editor service based on the criterion state
        String exprServiceName = findCriterionState.getServicePath();
        ExpressionEditorService exprService = null;
        if (exprServiceName != null) {
          DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
          exprService = (ExpressionEditorService) request.resolveName(exprServiceName);
        }

        if ((exprService != null) && (exprEditorState != null)) {
          boolean removed = exprService.removeExpressionEditor(exprEditorState.getContextId());
          if (isLoggingDebug()) {
            getLogger().logDebug("FindServiceProviderImpl: Successfully removed the expression editor at position " + pAt + " with contextId=" + exprEditorState.getContextId() +   "; ExprEditorService returned:" + removed);
          }
          // For a single removal the result of the editor service is returned. When no service or
          // editor state is found, the entry is still dropped from the list and true is returned.
          return removed;
        }
      }
      
    }
    
    return true;
  }

  /**
   * Return the default criteria configured for the currently selected
   * asset family id.
   *
   * @see #getConfiguration()
   */
  public List<FindCriterionState> getCriteria() throws FindException {
    if(getSelectedAssetFamilyId() != null){
      return getConfiguration().getDefaultCriteria(getSelectedAssetFamilyId());
    }
    return null;
  }

  /**
   * Create a new find expression editor context
   * 
   * @param pState The criterion state to configure the expression editor
   */
  protected FindExpressionEditorState createNewAdvancedCriteriaExpression(FindExpreditorCriterionState pState)
    throws FindException {
    // The model is re-targeted to the selected asset type before each creation, so the new
    // expression is constrained to the type selected now.
    FindFlexExpressionModel exprModel = getExpressionModel();
    try {
      // Configure the model for this method call - focus the model for the
      // currently configured asset (full) type.
      updateExpressionModel(getSelectedAssetType());

      // Ask the model to create the expression editor
      return exprModel.createNewConstrainedExpression(pState);

    } catch (ExpressionModelException ex) {
      throw new FindException(ex);
    } catch (FlexExpressionEditorException e) {
      throw new FindException(e);
    }
  }

  /**
   * Returns the expression model configured for the selected asset family.
   */
  private FindFlexExpressionModel getExpressionModel() {
    if (getSelectedAssetFamily() != null) {
      return getConfiguration().getExpressionModel(getSelectedAssetFamilyId());
    }

    return null;
  }

  /**
   * Returns the item descriptor for the current context.
   *
   * @return the repository item descriptor for the current context or null.
   */
  public RepositoryItemDescriptor getItemDescriptor() {
    // With no selected family there is no expression model, and null is returned. A repository
    // error is logged to the session info and also yields null.
    if(this.getExpressionModel() == null) {
      return null;
    }

    try {
      return this.getExpressionModel().getItemDescriptor();
    }
    catch (RepositoryException re) {
      ServiceUtils.logErrorInSessionInfo(
        "Undable to get item descriptor from model", re);
      return null;
    }
  }

  /**
   * Returns the default asset family id: the configured one, or, when types
   * are filtered, the family of the best matching filtered type.
   */
  public String getDefaultAssetFamilyId() {

    // Check the configuration first
    String defaultAssetFamily = null;
    if (getConfiguration() != null) {
      defaultAssetFamily = getConfiguration().getDefaultAssetFamilyId();
    }

    // With filtered types, pick the family that matches the best. If none
    // found, use the first one
    Collection<AssetFamilyState> assetFamilies = getAssetFamilies();
    // A best match is searched only when filtered types are set. Otherwise the configured default
    // family id is returned, which may be null.
    if ((assetFamilies != null) && (!assetFamilies.isEmpty()) &&
        (getFilteredTypes() != null)) {
      boolean found = false;

      // Find the asset family with the lowest match rating
      if (mFilteredAssetFamilies != null &&
          mFilteredAssetFamilies.filteredFamilies != null &&
          !mFilteredAssetFamilies.filteredFamilies.isEmpty() &&
          mFilteredAssetFamilies.filteredTypeMatch != null &&
          !mFilteredAssetFamilies.filteredTypeMatch.isEmpty()) {

        FilteredTypeMatch bestMatch = null;
        // This reads mFilteredAssetFamilies directly. It relies on the getAssetFamilies call above
        // having built it.
        for (String assetType: mFilteredAssetFamilies.filteredTypeMatch.keySet()) {
          FilteredTypeMatch match =
            mFilteredAssetFamilies.filteredTypeMatch.get(assetType);
          if (bestMatch == null) {
            bestMatch = match;
            continue;
          }
          // The lowest rating wins. With ratings 2 and 0, the match rated 0 is chosen. On equal
          // ratings the first match seen in key iteration order is kept.
          if (match.rating < bestMatch.rating) {
            bestMatch = match;
          }
        }

        if (bestMatch != null) {
          found = true;
          AssetFamilyState family =
            mFilteredAssetFamilies.getAssetFamily(bestMatch.familyId);
          defaultAssetFamily = family.getId();
        }
      }

      // Nothing found so far - choose the first one
      if (!found) {
        // With no rated match, the first filtered family is used, so a non-empty family list
        // always yields an id here.
        defaultAssetFamily = assetFamilies.iterator().next().getId();
      }
    }

    return defaultAssetFamily;
  }

  // ----------------------------------------------------------------------
  // SEARCH QUERY UI CONTROLLING SETTINGS
  // ----------------------------------------------------------------------

  /**
   * Returns whether there is a default query text
   *
   * @return <code>true</code> if there is a default query text, otherwise
   *         <code>false</code>
   */
  public boolean isDefaultQueryTextEnabled() throws FindException {
    return getConfiguration().isDefaultQueryTextEnabled();
  }

  /**
   * Returns the default query text prompt
   * Return the default query value for the search UI.
   *
   * @return The default query text prompt
   */
  public String getDefaultQueryTextPrompt() throws FindException {
    if (getSelectedAssetFamilyId() != null) {
      return getConfiguration().getDefaultQueryTextPrompt(getSelectedAssetFamilyId());
    } else {
      return null;
    }
  }

  /**
   * Returns whether the search supports filter as you type.
   *
   * @return <code>true</code> if filter as you type is enabled, otherwise
   *         <code>false</code>
   */
  public boolean isFilterAsYouTypeEnabled() throws FindException {
    if (getConfiguration() == null) {
      return false;
    }

    return getConfiguration().isFilterAsYouTypeEnabled();
  }

  /**
   * Returns the default filter as you type prompt
   * Return the prompt text message for the filter as you type functionality.
   *
   * @return The default filter as you type prompt
   */
  public String getFilterAsYouTypePrompt() throws FindException {
    if (getSelectedAssetFamilyId() != null) {
      return getConfiguration().getFilterAsYouTypePrompt(getSelectedAssetFamilyId());
    } else {
      return null;
    }
  }

  /**
   * @return the result list configuration
   */
  public ResultListConfigurationState getResultListConfiguration() throws FindException {
    if (getSelectedAssetFamilyId() != null) {
      return getConfiguration().getResultListConfiguration(getSelectedAssetFamilyId());
    } else {
      return null;
    }
  }
  
  /**
   * @return the result list configuration, computed in inheritance order
   */
  public ResultListConfigurationState computeResultListConfiguration() {
    // The settings are layered as global, then asset family, then selected type, with later levels
    // overriding earlier ones. Without a selected family id the result is null.
    if (getSelectedAssetFamilyId() != null) {
      ResultListConfigurationState resultantResultList = new ResultListConfigurationState();
      
      // Inherit the settings from global level
      ResultListConfigurationState globalLevelResultListConfig = null;
      try {
        globalLevelResultListConfig = getResultListConfiguration();
      } catch (FindException e) {
        if (isLoggingWarning()) {
          getLogger().logWarning("An error occurred while attempting to get the defalt result list configuration", e);
        }
      }
      
      if (globalLevelResultListConfig != null) {
        resultantResultList.setPageSize(globalLevelResultListConfig.getPageSize());
        resultantResultList.setItemRendererName(globalLevelResultListConfig.getItemRendererName());
        resultantResultList.setAdditionalProperties(globalLevelResultListConfig.getAdditionalProperties() == null ? null
          : new HashSet<String>(globalLevelResultListConfig.getAdditionalProperties()));
      }
      
      
      // Override any standard settings at asset family level
      AssetFamilyState assetFamily = getSelectedAssetFamily();
      if (assetFamily != null) {
        ResultListConfigurationState assetFamilyLevelResultListConfig =
          assetFamily.getResultListConfiguration();

        if (assetFamilyLevelResultListConfig != null) {
          // The page size of a present family-level config always replaces the global one. It is
          // not checked for a value first, unlike the renderer name.
          resultantResultList.setPageSize(
            assetFamilyLevelResultListConfig.getPageSize());
          
          // A blank renderer name at this level keeps the name inherited from the level above.
          if (!StringUtils.isBlank(assetFamilyLevelResultListConfig.getItemRendererName())) {
            resultantResultList.setItemRendererName(
              assetFamilyLevelResultListConfig.getItemRendererName());
          }
          
          // Additional properties add up across levels instead of replacing each other. Properties
          // from global, family and type level all end up in one set.
          if (assetFamilyLevelResultListConfig.getAdditionalProperties() != null) {
            if (resultantResultList.getAdditionalProperties() == null) {
              resultantResultList.setAdditionalProperties(
                new HashSet<String>(assetFamilyLevelResultListConfig.getAdditionalProperties()));
            } else {
              resultantResultList.getAdditionalProperties().addAll(
                assetFamilyLevelResultListConfig.getAdditionalProperties());
            }
          }
        }
        
        
      // Override standard settings at itemtype level
      SearchableTypeState selectedItemType = getSelectedAssetType();
      if (selectedItemType != null) {
        ResultListConfigurationState itemTypeLevelResultListConfig =
          selectedItemType.getResultListConfiguration();

        if (itemTypeLevelResultListConfig != null) {
          // The type level is applied last, so its page size wins whenever a type-level config
          // exists.
          resultantResultList.setPageSize(
            itemTypeLevelResultListConfig.getPageSize());
        
          if (!StringUtils.isBlank(itemTypeLevelResultListConfig.getItemRendererName())) {
            resultantResultList.setItemRendererName(
              itemTypeLevelResultListConfig.getItemRendererName());
          }
          if (itemTypeLevelResultListConfig.getAdditionalProperties() != null) {
            if (resultantResultList.getAdditionalProperties() == null) {
              resultantResultList.setAdditionalProperties(
                new HashSet<String>(itemTypeLevelResultListConfig.getAdditionalProperties()));
            } else {
              resultantResultList.getAdditionalProperties().addAll(
                itemTypeLevelResultListConfig.getAdditionalProperties());
            }
          }
        }        
      }        
      
      
        return resultantResultList;
      }
    }
    
    return null;
  }

  /**
   * Returns if multi-site is supported.
   *
   */
  public boolean isMultiSiteSupported() throws FindException {
    if (getConfiguration() == null) {
      return false;
    }

    return getConfiguration().isMultiSiteSupported();
  }


  /**
   * Resets the selections and the paging state.
   */
  public void reset() {
    // Only the selections and paging are reset. Advanced criteria, the merged configuration, the
    // type caches and the sites-changed flag are left as they are.
    mSelectedAssetFamilyId = null;
    mSelectedAssetTypeId = null;
    mSelectedSiteFilterId = null;
    mSelectedSites = null;
    mStartingIndex = -1;
    mTotalCount = -1;

    // -1 indicates "use default"
    mPageSize = -1;
  }

  // ----------------------------------------------------------------------
  // SEARCH METHODS
  // ----------------------------------------------------------------------

  /**
   * Get the default selections from the current context.
   *
   * <p>The asset family, type and site filter selections that are not set
   * yet are filled in from the defaults.</p>
   */
  public void updateDefaultSelections() throws FindException {

    // The order matters: the family is settled first, because the default type and the default
    // site filter are both read from it.
    String selectedAssetFamilyId = getSelectedAssetFamilyId();

    // Get default  asset family id
    if (selectedAssetFamilyId == null) {
      selectedAssetFamilyId = getDefaultAssetFamilyId();
      setSelectedAssetFamilyId(selectedAssetFamilyId);
    }

    // Validate the asset family
    AssetFamilyState selectedAssetFamily = getAssetFamily(selectedAssetFamilyId);
    // An unknown family falls back to the first filtered family when one exists. Any type id
    // chosen for the old family is dropped either way.
    if (selectedAssetFamily == null) {
      if (!getAssetFamilies().isEmpty()) {
        selectedAssetFamily = getAssetFamilies().get(0);
        selectedAssetFamilyId = selectedAssetFamily.getId();
        setSelectedAssetFamilyId(selectedAssetFamilyId);
      }

      // The family changed, so the type id is reset to the family default
      setSelectedAssetTypeId(null);
    }

    // Get default  asset type id
    String selectedAssetTypeId = getSelectedAssetTypeId();
    // A type id that was already set is kept as it stands. Only a null id is replaced with the
    // family's default searchable type.
    if (selectedAssetTypeId == null) {
      if (selectedAssetFamily != null) {
        selectedAssetTypeId = selectedAssetFamily.getDefaultSearchableTypeId();
      }
      setSelectedAssetTypeId(selectedAssetTypeId);
    }

    // Validate the type for the selected asset family
    SearchableTypeState selectedAssetType = getSearchableType(selectedAssetTypeId);

    // Get default  asset filter id
    String selectedSiteFilterId = getSelectedSiteFilterId();
    // As with the type, an existing site filter id is kept and only a null id takes the family
    // default.
    if (selectedSiteFilterId == null) {
      if (selectedAssetFamily != null) {
        selectedSiteFilterId = selectedAssetFamily.getDefaultSiteFilterId();
      }
      setSelectedSiteFilterId(selectedSiteFilterId);
    }

    if (isLoggingDebug()) {
      getLogger().logDebug("Status: selectedAssetFamilyId=" +
                   getSelectedAssetFamilyId() +
                   ", selectedAssetTypeId=" +
                   getSelectedAssetTypeId() +
                   ", selectedAssetType = " +
                   getSelectedAssetType() +
                   ", selectedSiteFilterId=" +
                   getSelectedSiteFilterId());
    }

    // Let the model know that we changed the content context
    updateExpressionModel(selectedAssetType);
  }

  /**
   * Collects all the fully qualified repoestiory types as specified in the
   * filter search set.
   */
  public Collection<String> getFullyQualifiedTypes() throws FindException {
    Set<String> s = new HashSet<String>();
    // The filtered families come from getFilteredAssetFamilies, which builds them when not cached.
    // Duplicate type names collapse in the set.
    for (AssetFamilyState af: getFilteredAssetFamilies().filteredFamilies) {
      List<SearchableTypeState> types = af.getSearchableTypes();
      if (types != null) {
        for (SearchableTypeState sType: types) {
          String assetTypeFullTypeName = FindUtils.getAssetFullTypeName(sType.getRepositoryName(), sType.getRepositoryItemType(), false);
          s.add(assetTypeFullTypeName);
        }
      }
    }

    return s;
  }

  /** Look up an asset family in the cached map */
  public AssetFamilyState getAssetFamily(String pFamilyId) {
    return getFilteredAssetFamilies().getAssetFamily(pFamilyId);
  }

  /** Look up a search type in the cached map */
  public SearchableTypeState getSearchableType(String pAssetTypeId) {
    if (pAssetTypeId == null) {
      return null;
    }

    // A miss rebuilds both caches from the filtered families. An id that is still unknown after
    // that triggers a rebuild on every lookup.
    if (!mAssetTypeMap.containsKey(pAssetTypeId)) {
      // Unknown type id: rebuild the caches from the filtered families.
      buildAssetTypeCaches();
    }

    return mAssetTypeMap.get(pAssetTypeId);
  }

  /** Build asset type caches and populate them with data from the
   * filtered asset families.
   */
  protected void buildAssetTypeCaches() {
    // Both caches are rebuilt from scratch, so the type-to-family map and the type map always
    // describe the same families.
    mAssetToFamilyMap.clear();
    mAssetTypeMap.clear();

    // The filtered families come from getFilteredAssetFamilies, which builds them when not cached.
    // Each family must also have a non-null type list.
    for (AssetFamilyState family: getFilteredAssetFamilies().filteredFamilies) {
      List<SearchableTypeState> types = family.getSearchableTypes();
      // Populate family and type id caches
      Iterator<SearchableTypeState> typeIter = types.iterator();
      while (typeIter.hasNext()) {
        SearchableTypeState type = typeIter.next();
        mAssetToFamilyMap.put(type.getId(), family.getId());
        mAssetTypeMap.put(type.getId(), type);
      }
    }
  }

  /**
   * Loads another page of the last query run by findItems.
   */
  public SearchResultListPageState loadPage(FindQueryOptionState pQueryOptions)
    throws FindException {

    // This reuses mQuery, mQueryOptions and mTotalCount from the last findItems call, so findItems
    // must have run with a non-null query first. Only the index window changes here.
    SearchResultListPageState resultSet = new SearchResultListPageState();
    
    ResultListConfigurationState resultListConfig = computeResultListConfiguration();

    try {
      int startingIndex = pQueryOptions.getStartingIndex();
      int pageSize = pQueryOptions.getPageSize();

      int endingIndex;
      // A negative page size asks for all remaining items, with an ending index of -1, in the same
      // way as findItems.
      if (pageSize < 0)        {
        // This is a weird case - the caller wants all (igonra all the
        // pagination).
        endingIndex = -1;
      } else {
        endingIndex = startingIndex + pageSize;
      }

      // Use the starting index and page size to set the source query options.
      mQueryOptions.setStartingIndex(startingIndex);
      // The shared options object is changed in place, so the next loadPage starts from this
      // window unless it sets its own.
      mQueryOptions.setEndingIndex(endingIndex);

      // Configure the model for this method call
      updateExpressionModel(pQueryOptions.getAssetType());

      // The reset result set would have a startIndex even though it is a
      // very wrong value most of the time. The client must simply ignore
      // this value and use the startingIndex as the response index.
      resultSet.setIndex(startingIndex);

      // No new count is run here, so the total count sent back is the one stored by the last
      // findItems.
      RepositoryItem[] searchresults =
        getExpressionModel().executeQuery(mQuery, mQueryOptions);

      // Convert repository item into asset wrapper
      ArrayList<AssetWrapper> result = new ArrayList<AssetWrapper>();
      if (searchresults != null) {
        for (int ii = 0; ii < searchresults.length; ii++) {
          String uri = FindUtils.getAssetURI(searchresults[ii]);
          result.add(FindUtils.getAsset(uri));
        }
      }

      // Set the total count. Since this search result doesn't query for the total
      // count, simply set the value back to the last computed total count.
      resultSet.setTotalCount(mTotalCount);

      // Obtain the DnD info provider
      DragAndDropInfoProvider ddProvider = null;
      if (getAssetNavigatorManager() != null) {
        ddProvider = getAssetNavigatorManager().getDragAndDropInfoProvider();
      }
      // Convert the wrapped assets into search result items.
      resultSet.setResultItems(FindUtils.convertToSearchResultItemList(resultListConfig,
        getConfiguration().getIconRegistry(getSelectedAssetFamilyId()),
                                                                       result, mSelectableTypes,
                    ddProvider));

      return resultSet;

    } catch (RepositoryException ex) {
      throw new FindException(ex);
    } catch (AssetResolverException ex) {
      throw new FindException(ex);
    } catch (BrowseException ex) {
      throw new FindException(ex);
    } catch (IntrospectionException ex) {
      throw new FindException(ex);
    }
  }

  /**
   * Find items based on the query options and return all items. The caller
   * should beware of memory issues if a large number of assets are going to
   * returned by the service.
   *
   * @see #findItems(FindQueryOptionState, List, Map)
   */
  public SearchResultListPageState findItems(FindQueryOptionState pQueryOptions)
    throws FindException {
    return findItems(pQueryOptions, (Map<String, SearchResultFilter>)null);
  }

  /**
   * Find items based on the query options and return all items. The caller
   * should beware of memory issues if a large number of assets are going to
   * returned by the service.
   *
   * @see #findItems(FindQueryOptionState, List, Map)
   */
  public SearchResultListPageState findItems(FindQueryOptionState pQueryOptions, Map<String, SearchResultFilter> pFilterConfiguration)
    throws FindException {
    
    // The selectable types are rebuilt on every search and kept for loadPage, which converts its
    // results with the same list.
    mSelectableTypes = new ArrayList<FindAssetTypeState>();
    
    if (getAssetSelectorState() != null) {
      String[] processedSelectableTypes = getAssetSelectorState().getSelectableTypes();
      if (processedSelectableTypes != null && processedSelectableTypes.length != 0) {
        for (String selType: processedSelectableTypes) {
          FindAssetTypeState sType = new FindAssetTypeState();
          // Each selectable type string is split into the container path and the item type of a
          // full type name.
          sType.setRepositoryItemType(ServiceUtils.getTypeFromFullType(selType));
          sType.setRepositoryPath(ServiceUtils.getContainerPathFromFullType(selType));
          mSelectableTypes.add(sType);
        }
      }
    }
    
    // The current menu filter is copied into the query options before the search, so each search
    // uses the filter in effect at call time.
    pQueryOptions.setMenuFilter(getCurrentFilter());
    return findItems(pQueryOptions, mSelectableTypes, pFilterConfiguration);
  }

  /**
   * Find items based on the query options and return all items. The caller
   * should beware of memory issues if a large number of assets are going to
   * returned by the service.
   *
   * @see #findItems(FindQueryOptionState, List, Map)
   */
  public SearchResultListPageState findItems(FindQueryOptionState pQueryOptions,
                                             List<FindAssetTypeState> pSelectableTypes)
    throws FindException {
    return findItems(pQueryOptions, pSelectableTypes, null);
  }

  /**
   * Find items based on the query options and return all items. The caller
   * should beware of memory issues if a large number of assets are going to
   * returned by the service.
   *
   * @see #findItems(FindQueryOptionState, List, Map)
   */
  public SearchResultListPageState findItems(FindQueryOptionState pQueryOptions,
                                             List<FindAssetTypeState> pSelectableTypes,
                                             Map<String, SearchResultFilter> pFilterConfiguration)
    throws FindException {
    
    SearchResultListPageState resultSet = new SearchResultListPageState();

    
    // Find the default result list configuration for this search
    ResultListConfigurationState resultListConfig = computeResultListConfiguration();
    // This requires a selected asset family, because computeResultListConfiguration returns null
    // when no family id is set.
    Set<String> additionalProperties = resultListConfig.getAdditionalProperties();

    int totalCount = -1;

    // escape the backslashes in default query text as it can be directly set on query page
    // by the user and it can also be a combination possibilites of various parameters like
    // filter as you type, catalog filter, meta criteria
    if (!StringUtils.isBlank(pQueryOptions.getDefaultQueryText())){
      // Each backslash in the default query text is doubled before it goes into the query. For
      // example, a\b becomes a\\b.
      pQueryOptions.setDefaultQueryText(StringUtils.replace(pQueryOptions.getDefaultQueryText(), "\\", "\\\\"));
    }

    // Get and set the starting index
    int startingIndex = pQueryOptions.getStartingIndex();
    resultSet.setIndex(startingIndex);

    // Get the page size...
    int pageSize = pQueryOptions.getPageSize();

    // Get the sort directives needed for sorting the results found
    SortDirectives sortDirectives = getSortDirectives();

    // Configure the model for this method call
    updateExpressionModel(pQueryOptions.getAssetType());

    // Convert repository item into asset wrapper. The result will be added
    // to the found set from the component query result that is involved in the
    // search.
    ArrayList<AssetWrapper> result = new ArrayList<AssetWrapper>();

    // Construct the query.
    // Get the advanced expressions from the component query criteria
    Expression[] advancedExpressions = getExpressionModel().getConstrainedExpressions(mAdvancedCriteria);

    // If there is a selector state then the query can be further constrained
    // by the contextual query.
    AssetSelectorState selectorState = getAssetSelectorState();
    // The contextual filter is built from the item descriptor of the currently configured
    // expression model. It therefore has to come after updateExpressionModel has set the
    // repository and item type.
    if (selectorState != null) {
      Query contextualQuery =
        selectorState.getContextualItemFilterQuery(getItemDescriptor());
      pQueryOptions.setContextualItemFilterQuery(contextualQuery);
    }

    // Create the find query
    try {
      Query q =
        getExpressionModel().createQuery(pQueryOptions, advancedExpressions,
                                         additionalProperties);

      if (isLoggingDebug()) {      
        getLogger().logDebug("Find Query Options = " + pQueryOptions);
        getLogger().logDebug("RQL Query: " + q);
      }

      if (q != null) {
        int endingIndex;
        if (pageSize < 0)        {
          // This is a weird case - the caller wants all (ignore all the
          // pagination).
          endingIndex = -1;
        } else {
          // The ending index is exclusive-style, start plus size. For example, start 20 and page
          // size 10 gives 30. A negative page size becomes -1, which asks for all items from the
          // starting index on.
          endingIndex = startingIndex + pageSize;
        }
              
        if (isLoggingWarning() && 
            (endingIndex != -1) &&
            endingIndex <= startingIndex) {
          getLogger().logWarning("'endingIndex' is invalid. startingIndex=" +
                       startingIndex + ", endingIndex=" + endingIndex +
                       ", pageSize=" + pageSize + ". For Query:" + q);
        }

        // Get the total count
        totalCount = getExpressionModel().executeCountQuery(q);
        // The count is kept because loadPage does not run a count query and reports this value
        // again for every later page.
        mTotalCount = totalCount;

        // loadPage re-executes this query, so it must always be the last query that findItems
        // built.
        mQuery = q;

        // get critical property names and pass the information along with the query
        // to preserve information for dom rep support and object versioning support
        String[] preCacheProps = new String[4];
        // The version columns are asked for only on versioned repositories and the display name
        // only on GSA descriptors, so the list can hold up to eight names. toArray returns a new,
        // larger array when the list does not fit the four-slot one.
        preCacheProps =
            getPreloadPropertyNames(getExpressionModel().getItemDescriptor()).toArray(preCacheProps);
        // These options are kept with mQuery so that loadPage can re-run the same query with a new
        // window. Both fields are written only after the count query has succeeded.
        mQueryOptions =
            new QueryOptions(startingIndex, endingIndex, sortDirectives, preCacheProps);

        RepositoryItem[] searchresults =
          getExpressionModel().executeQuery(mQuery, mQueryOptions);

        if (searchresults != null) {
          for (int ii = 0; ii < searchresults.length; ii++) {
            String uri = FindUtils.getAssetURI(searchresults[ii]);
            result.add(FindUtils.getAsset(uri));
          }
        }
      } else {
        // A null query counts as zero matches. mQuery and mQueryOptions keep the previous search,
        // so a later loadPage still pages through that earlier search.
        totalCount = 0;
        mTotalCount = totalCount;
      }
    } catch (RepositoryException ex) {
      throw new FindException(ex);
    } catch (AssetResolverException ex) {
      throw new FindException(ex);
      
    }

    // Set the total count.
    resultSet.setTotalCount(totalCount);

    // Obtain the DnD info provider
    DragAndDropInfoProvider ddProvider = null;
    if (getAssetNavigatorManager() != null) {
      ddProvider = getAssetNavigatorManager().getDragAndDropInfoProvider();
    }
    // Convert the wrapped assets into search result items.
    try {
      List<SearchResultItemState> resultItems = FindUtils.convertToSearchResultItemList(resultListConfig,
        getConfiguration().getIconRegistry(getSelectedAssetFamilyId()),
                                                                       result, pSelectableTypes,
                    ddProvider);
      if (resultItems != null && pFilterConfiguration != null) {
        // We have some filters configured. Remove the items they reject
        List<SearchResultItemState> itemsToExclude =
          new ArrayList<SearchResultItemState>();
        for(SearchResultItemState item: resultItems) {
          // Filters are looked up by the normalized type taken from the item's asset URI. Items
          // whose type has no filter are kept.
          SearchResultFilter filter =
            pFilterConfiguration.get(ServiceUtils.getNormalizedTypeFromURI(item.getAssetURI()));
          if ((filter != null) && (!filter.acceptItem(item))) {
            itemsToExclude.add(item);
          }
        }

        // The filters run only over the items of this page. The total is lowered just by the items
        // rejected here: a count of 50 with 3 rejected items is reported as 47, although later
        // pages may hold more rejected items.
        resultItems.removeAll(itemsToExclude);
        
        // Reduce the total count by the number of items removed
        resultSet.setTotalCount(resultSet.getTotalCount() - itemsToExclude.size());
      }

      resultSet.setResultItems(resultItems);
      
    } catch (IntrospectionException ex) {
      throw new FindException(ex);
    } catch (BrowseException ex) {
      throw new FindException(ex);
    }

    // if no results found, set the appropriate message to return to the browser.
    if (resultSet.getTotalCount() == 0) {
      // An empty result gets one of four messages. The choice depends on whether the search ran in
      // the left panel or in a dialog, and on whether filter-as-you-type text was given.
      boolean isFiltered = !StringUtils.isBlank(pQueryOptions.getFilterAsYouTypeText());
      String panelType = (selectorState != null) ?
        selectorState.getContext().getType() : null;
      if ("launchType_leftPanel".equals(panelType)) {
        if (isFiltered) {
          // Got no items when searching in left pane with filtering
          resultSet.setNoItemsMessage(AssetManagerResources.format("find.noitems.leftpane.filtered",
                                                                   ServletUtil.getCurrentRequest()));
        } else {
          // Got no items when searching in left pane without filtering
          resultSet.setNoItemsMessage(AssetManagerResources.format("find.noitems.leftpane.unfiltered",
                                                                   ServletUtil.getCurrentRequest()));
        }
      } else {
        if (isFiltered) {
          // Got no items when searching in a dialog with filtering
          resultSet.setNoItemsMessage(AssetManagerResources.format("find.noitems.dialog.filtered",
                                                                   ServletUtil.getCurrentRequest()));
        } else {
          // Got no items when searching in a dialog without filtering
          resultSet.setNoItemsMessage(AssetManagerResources.format("find.noitems.dialog.unfiltered",
                                                                   ServletUtil.getCurrentRequest()));
        }
      }
    }

    return resultSet;
  }

  /**
   * Returns the sort directives to use for the current asset type of the context.
   *
   */
  public SortDirectives getSortDirectives() throws FindException {
    SortDirectives sorts = null;

    try {
      // Get the current sort directive for the asset type
      SearchableTypeState assetType = getSelectedAssetType();
      // This requires a selected asset type. Null is returned when no sort preference is held for
      // the normalized type name.
      String fullTypeName = assetType.getRepositoryPath() + ":" + assetType.getRepositoryItemType();

      // get the current sorting preferences for this asset type.
      SortDirective sort = getCurrentSortDirectiveForType(ServiceUtils.normalizeTypeName(fullTypeName));
      if (sort == null) {
        return null;
      }
      // instantiate the SortDirectives and prefill it with the current
      // sort directive.
      sorts = new SortDirectives();
      sorts.addDirective(sort); // SortDirectives with the current sort property added

    } catch (RepositoryException e) {
      throw new FindException(e);
    }
    return sorts;
  }

  @Override
  public List<String> getAssetTypes(boolean pActualTypesOnly) {
    List<String> assetTypes = new ArrayList<String>();
    
    // With actual types only, just the selected type is listed. Otherwise every searchable type of
    // the selected family is listed.
    if (pActualTypesOnly) {
      SearchableTypeState assetType = getSelectedAssetType();
      if (assetType != null) {
        String assetFullTypeName = FindUtils.getAssetFullTypeName(assetType, false);
        if (assetFullTypeName != null) {
          assetTypes.add(assetFullTypeName);
        }
      }
    } else {
      AssetFamilyState assetFamily = getSelectedAssetFamily();
      if (assetFamily != null) {
        for (SearchableTypeState assetType: assetFamily.getSearchableTypes()) {
          String assetFullTypeName = FindUtils.getAssetFullTypeName(assetType, false);
          if (assetFullTypeName != null) {
            assetTypes.add(assetFullTypeName);
          }
        }
      }
    }

    return assetTypes;
  }

  public List<CreatableTypeState> getCreatableAssetTypes() {
    List<CreatableTypeState> types = new ArrayList<CreatableTypeState>();

    SearchableTypeState assetType = getSelectedAssetType();
    if (assetType != null) {
      // On a repository or security error the error is logged and an empty list is returned.
      try {
        types = FindUtils.getCreatableTypes(assetType.getRepositoryPath(), assetType.getRepositoryItemType());
      } catch (RepositoryException e) {
        if (isLoggingError()) {
          getLogger().logError(e);
        }
      } catch (atg.security.SecurityException e) {
        if (isLoggingError()) {
          getLogger().logError(e);
        }
      }      
    }
    
    return types;    
  }

  
  // ----------------------------------------------------------------------
  // PANE SUPPORT
  // ----------------------------------------------------------------------

  /**
   * @see AssetNavigatorContext#getAssetFamilyId
   */
  @Override
  public String getAssetFamilyId() {
    return getSelectedAssetFamilyId();
  }

  /**
   * @see AssetNavigatorContext#getPaneName
   */
  @Override
  public String getPaneName() {
    return "find";
  }

  public Collection<String> getAllTypes() {
    Collection<String> assetTypeNormalized = new HashSet<String>();
    
    try {
      Collection<AssetFamilyState> families = getAssetFamilies();
      if (families != null) {
        for (AssetFamilyState family: families) {
          List<SearchableTypeState> assetTypes = family.getSearchableTypes();
          if (assetTypes != null) {
            for (SearchableTypeState assetType: assetTypes) {
              String fullTypeName = FindUtils.getAssetFullTypeName(assetType, true);
              assetTypeNormalized.add(ServiceUtils.normalizeTypeName(fullTypeName));
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure is only logged. The types gathered up to that point are still returned.
      if (isLoggingError()) {
        getLogger().logError("An error occurred while attempting to get searchable AssetFamilies", e);
      }
    }
    
    return assetTypeNormalized;
  }

  /**
   * If the logger has not been explicitly set then use the one from 
   * the service provider, else the session info.
   */
  public ApplicationLogging getLogger() {
    // The logger is resolved once and cached. An explicitly set logger comes first, then a manager
    // that is itself a logger, then the session info.
    if (mLogger == null) {
      if (getAssetNavigatorManager() instanceof ApplicationLogging) {
        mLogger = (ApplicationLogging) getAssetNavigatorManager();
      }
    }
    
    if (mLogger == null) {
      mLogger = ServiceUtils.getSessionInfo();
    }
    
    return mLogger;
  }

  /**
   * If debugging is enabled, return true.
   *
   * <p> Delegates to the logger.</p>
   */
  public boolean isLoggingDebug() {
    ApplicationLogging logger = getLogger();
    return (logger != null) ? logger.isLoggingDebug() : false;
  }

  /**
   * If en error logging is enabled, return true.
   *
   * <p> Delegates to the logger.</p>
   */
  public boolean isLoggingError() {
    ApplicationLogging logger = getLogger();
    return (logger != null) ? logger.isLoggingError() : false;
  }

  /**
   * If information logging is enabled, return true.
   *
   * <p> Delegates to the logger.</p>
   */
  public boolean isLoggingInfo() {
    ApplicationLogging logger = getLogger();
    return (logger != null) ? logger.isLoggingInfo() : false;
  }

  /**
   * If warning logging is enabled, return true.
   *
   * <p> Delegates to the logger.</p>
   */
  public boolean isLoggingWarning() {
    ApplicationLogging logger = getLogger();
    return (logger != null) ? logger.isLoggingWarning() : false;
  }
  
  /**
   * Get the critical property names for the given item descriptor.
   */
  public List<String> getPreloadPropertyNames(RepositoryItemDescriptor pItemDescriptor)
      throws RepositoryException {
    List<String> propList = new ArrayList<String>();
    
    // Versioned repositories need their version bookkeeping columns loaded together with the
    // items.
    if (pItemDescriptor instanceof VersionItemDescriptor) {
      VersionRepository vrep =
          (VersionRepository) pItemDescriptor.getRepository();
      // Add critical property names to the list
      propList.add(vrep.getAssetVersionColumnName());
      propList.add(vrep.getWorkspaceColumnName());
      propList.add(vrep.getPredecessorColumnName());
      propList.add(vrep.getVersionDeletedColumnName());
      propList.add(vrep.getHistoryIdPropertyName());
      propList.add(vrep.getVersionEditableColumnName());
      propList.add(vrep.getIsBranchHeadColumnName());
    }
    
    // For GSA items, also preload the display name property if it lives in
    // the primary table.
    if (pItemDescriptor instanceof GSAItemDescriptor) {
      String displayNamePropName = 
          ServiceUtils.getDisplayNamePropertyName(pItemDescriptor);
      // The display name is preloaded only when it lives in the primary table of the GSA
      // descriptor.
      if (displayNamePropName != null &&
          ((GSAItemDescriptor) pItemDescriptor).getPrimaryTable().getPropertyDescriptor(displayNamePropName) != null) {
        propList.add(displayNamePropName);
      }
      
    }
    
    return propList;
  }
  
}
