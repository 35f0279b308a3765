package atg.remote.assetmanager.find.service;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.multisite.SiteManager;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.configuration.FindPaneConfiguration;
import atg.remote.assetmanager.configuration.PaneConfiguration;
import atg.remote.assetmanager.configuration.TaskConfiguration;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.find.model.AssetFamilyState;
import atg.remote.assetmanager.find.model.FindAssetState;
import atg.remote.assetmanager.find.model.FindExpressionEditorState;
import atg.remote.assetmanager.find.model.FindQueryOptionState;
import atg.remote.assetmanager.find.model.FindState;
import atg.remote.assetmanager.find.model.SearchResultItemState;
import atg.remote.assetmanager.find.model.SearchResultListPageState;
import atg.remote.assetmanager.find.model.SearchableTypeState;
import atg.remote.assetmanager.selector.model.AssetSelectorConfiguration;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.selector.service.AssetNavigatorContext;
import atg.remote.assetmanager.selector.service.AssetNavigatorContextManager;
import atg.remote.assetmanager.selector.service.AssetNavigatorException;
import atg.remote.assetmanager.selector.service.AssetNavigatorManager;
import atg.remote.assetmanager.selector.service.AssetNavigatorManagerRegistry;
import atg.remote.assetmanager.toolbar.model.FilterWidgetState;
import atg.remote.assetmanager.toolbar.model.SortMenuState;
import atg.remote.assetmanager.toolbar.service.ToolbarContingentContext;
import atg.remote.assetmanager.toolbar.service.ToolbarException;
import atg.remote.assetmanager.toolbar.service.ToolbarManager;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 *
 * Provides an implementation of searchable asset loading (finding) for the remote asset manager.
 *
 * It maintains Find contexts by an unique string ID as maintained by the AssetSelectorState.
 *
 * FindContext captures the state of the searchable asset (tabular view) explorer tab for a given context ID in RAM
 * (the asset selector context ID that is mapped to a navigator context ID).
 *
 */
public class FindService extends GenericService
{
  /**
   * Constants
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindService.java#4 $$Change: 1179550 $";
  private static final String MY_RESOURCE_NAME = "atg.remote.assetmanager.Resources";

  //-------------------------------------
  // property: delaySeconds
  //-------------------------------------
  private int mDelaySeconds = 0;

  //-------------------------------------
  public void setDelaySeconds( int pDelaySeconds )
  {
    mDelaySeconds = pDelaySeconds;
  }

  //-------------------------------------
  public int getDelaySeconds()
  {
    return mDelaySeconds;
  }

  //---------------------------------------------------------------------------
  // property: contextManager
  //---------------------------------------------------------------------------
  /** SessionContext Id to Context Mapping */
  protected AssetNavigatorContextManager mContextManager;

  //-------------------------------------
  /**
   * Returns the AssetNavigatorContextManager that holds the find contexts.
   **/
  public AssetNavigatorContextManager getContextManager()
  {
    return mContextManager;
  }

  //-------------------------------------
  /**
   * Sets the AssetNavigatorContextManager that holds the find contexts.
   **/
  public void setContextManager( AssetNavigatorContextManager pContextManager )
  {
    mContextManager = pContextManager;
  }

  //---------------------------------------------------------------------------
  // property: serviceProviderRegistry
  //---------------------------------------------------------------------------
  /** Mapping of asset types to asset service providers (AssetNavigatorManagers and FindServiceProviders) */
  protected AssetNavigatorManagerRegistry mServiceProviderRegistry;

  //-------------------------------------
  /**
   * The AssetNavigatorManagerRegistry is used to resolve fully-qualified asset types to FindServiceProviders.
   **/
  public AssetNavigatorManagerRegistry getServiceProviderRegistry()
  {
    return mServiceProviderRegistry;
  }

  //-------------------------------------
  public void setServiceProviderRegistry( AssetNavigatorManagerRegistry pServiceProviderRegistry )
  {
    mServiceProviderRegistry = pServiceProviderRegistry;
  }

  //-------------------------------------
  /**
   *  The filter configuration passed to the find context when finding items.
   */
  private ServiceMap mFilterConfiguration;

  //-------------------------------------
  public ServiceMap getFilterConfiguration()
  {
    return mFilterConfiguration;
  }

  //-------------------------------------
  public void setFilterConfiguration( ServiceMap pFilterConfiguration )
  {
    mFilterConfiguration = pFilterConfiguration;
  }

  //---------------------------------------------------------------------------
  // METHOD: refreshAllFind
  //---------------------------------------------------------------------------
  /**
   * This method re-initializes the find services associated with the context ID specified.
   *
   * @param pContextId the String representation of the asset selector context ID (supplied by the
   * client caller and maintained by the AssetNavigatorContextManager) associated with the requested
   * session type.
   *
   * @return the FindState instance object associated with the requested session type which contains
   * info about the initialized Find state.
   *
   * @exception atg.remote.assetmanager.find.service.FindException if there was an error initializing
   * the current session.
   * @exception atg.remote.assetmanager.toolbar.service.ToolbarException if there was an error obtaining
   * the toolbar context data for the session.
   */
  public FindState refreshAllFind( String pContextId ) throws FindException, ToolbarException
  {
    try
    {
      if ( getDelaySeconds() > 0 )
      {
        // The delay is given in seconds and converted to milliseconds, so 3 gives a 3000 ms pause.
        // An interrupt only ends the pause early, and the request then carries on as normal.
        Thread.sleep( 1000 * getDelaySeconds() );
      }
    }
    catch( InterruptedException exc )
    {/* ignore errors due to programmatically induced delays to simulate slow server responses */}

    // This clears every advanced criterion (-1) before the reset. It goes through the public
    // method, so a configured delay is applied a second time here. It also throws FindException
    // when no context exists for the ID, before any state is touched.
    removeAdvancedCriteria( pContextId, -1 );
    FindContext fc = getFindContext( pContextId, true );

    // The reset must come before updateDefaultSelections so that defaults are computed from the
    // cleared state rather than from the old selections.
    fc.reset();

    fc.updateDefaultSelections();

    // Each call builds a fresh FindState snapshot from the context; the returned object is not
    // kept by the service.
    return getFindStateForContext( pContextId );
  }

  //---------------------------------------------------------------------------
  // METHOD: updateFindContext
  //---------------------------------------------------------------------------
  /**
   * This method updates the properties associated withe the FindContext associated with the
   * context ID specified.
   *
   * @param pContextId the String representation of the asset selector context ID (supplied by the
   * client caller and maintained by the AssetNavigatorContextManager) associated with a given requested
   * session type.
   * @param pFindState the FindState object capturing attributes to be updated on the corresponding
   * context.
   *
   * @return the FindState instance object associated with the provided context ID containing updated state.
   *
   * @exception atg.remote.assetmanager.find.service.FindException if there was an error updating
   * the context with the data provided.
   * @exception atg.remote.assetmanager.toolbar.service.ToolbarException if there was an error obtaining
   * the toolbar context data for the session.
   */
  public FindState updateFindContext( String pContextId, FindState pFindState ) throws FindException, ToolbarException
  {
    try
    {
      if ( getDelaySeconds() > 0 )
      {
        Thread.sleep( 1000 * getDelaySeconds() );
      }
    }
    catch( InterruptedException exc )
    {/* ignore errors due to programmatically induced delays to simulate slow server responses */}

    FindContext ctx = getFindContext( pContextId, true );
    // Family, type, site filter and sites are always overwritten, even with null values from the
    // client. Only the query options below are optional.
    ctx.setSelectedAssetFamilyId( pFindState.getSelectedAssetFamilyId() );
    ctx.setSelectedAssetTypeId( pFindState.getSelectedAssetTypeId() );
    ctx.setSelectedSiteFilterId( pFindState.getSelectedSiteFilterId() );
    ctx.setSelectedSites( pFindState.getSelectedSites() );

    FindQueryOptionState queryOptions = pFindState.getQueryOptions();
    // When no query options are sent, the text filter, starting index and page size already on the
    // context are kept.
    if ( queryOptions != null )
    {
      ctx.setFilterAsYouTypeText( queryOptions.getFilterAsYouTypeText() );
      ctx.setStartingIndex( queryOptions.getStartingIndex() );
      ctx.setPageSize( queryOptions.getPageSize() );
    }

    // This runs after all setters so it works from the newly applied selections.
    ctx.updateDefaultSelections();

    return getFindStateForContext( pContextId );
  }

  //---------------------------------------------------------------------------
  // METHOD: changeSearchableType
  //---------------------------------------------------------------------------
  /**
   * This method is used to change the selection of the searchable type
   * and returns the updated find state for the context.
   *
   * @param pContextId the String representation of the asset selector context ID (supplied by the
   * client caller and maintained by the AssetNavigatorContextManager) associated with a given requested
   * session type.
   * @param pFamilyId the unique string identifier of the selected asset family.
   * @param pTypeId the unique string identifier of the selected asset type.
   *
   * @return the FindState instance object associated with the provided context ID containing updated state.
   *
   * @exception atg.remote.assetmanager.find.service.FindException if there was an error updating
   * the context with the data provided.
   * @exception atg.remote.assetmanager.toolbar.service.ToolbarException if there was an error obtaining
   * the toolbar context data for the session.
   */
  public FindState changeSearchableType( String pContextId, String pFamilyId, String pTypeId ) throws FindException, ToolbarException
  {
    try
    {
      if ( getDelaySeconds() > 0 )
      {
        Thread.sleep( 1000 * getDelaySeconds() );
      }
    }
    catch( InterruptedException exc )
    {/* ignore errors due to programmatically induced delays to simulate slow server responses */}

    getFindContext( pContextId, true ).changeSelectedSearchableType( pFamilyId, pTypeId );
    return getFindStateForContext( pContextId );
  }

  //---------------------------------------------------------------------------
  // METHOD: findItems
  //---------------------------------------------------------------------------
  /**
   * This method is used to execute a find with parameterization from some query options.
   * This incorporates a few steps such as:
   <ul>
     <li>applying the "filterKey" additional parameter of the AssetSelectorConfiguration to the query options, if present.</li>
     <li>querying for items given some query options.</li>
     <li>updating the toolbar state and the possible operations of each result item.</li>
   </ul>
   *
   * @param pContextId the String representation of the asset selector context ID (supplied by the
   * client caller and maintained by the AssetNavigatorContextManager) associated with a given requested
   * session type.
   * @param pQueryOptions the state capturing find query parameterization including viewable page size
   * and the index of the starting element on the page to view.
   *
   * @return the SearchResultListPageState instance object filled if there was a query
   * performed with a valid page or an empty result list page to indicate that no result set was found
   * for the given criteria of the context.
   *
   * @exception atg.remote.assetmanager.find.service.FindException if there was an error
   * performing the query with the data provided.
   * @exception atg.remote.assetmanager.toolbar.service.ToolbarException if there was an error obtaining
   * the toolbar context data for the session.
   */
  public SearchResultListPageState findItems( String pContextId, FindQueryOptionState pQueryOptions ) throws FindException, ToolbarException
  {
    try
    {
      if ( getDelaySeconds() > 0 )
      {
        Thread.sleep( 1000 * getDelaySeconds() );
      }
    }
    catch( InterruptedException exc )
    {/* ignore errors due to programmatically induced delays to simulate slow server responses */}

    FindContext ctx = null;
    SearchResultListPageState fs = null;
    try
    {
      ctx = getFindContext( pContextId, true );
      AssetSelectorState as = ctx.getAssetSelectorState();
      AssetSelectorConfiguration ac = ( as != null ) ? as.getConfig() : null;
      // The "filterKey" additional parameter of the selector configuration overrides any asset
      // filter key the client sent. It is written into the caller's query options object.
      if ( ( ac != null ) && ( ac.getAdditionalParameters() != null ) && ac.getAdditionalParameters().containsKey( "filterKey" ) )
      {
        pQueryOptions.setAssetFilterKey( ac.getAdditionalParameters().get( "filterKey" ) );
      }

      // If this throws, fs stays null and the finally block skips all toolbar work, so the
      // exception reaches the caller unchanged.
      fs = ctx.findItems( pQueryOptions, getFilterConfiguration() );

    }
    finally
    {
      if ( ctx != null )
      {

        ToolbarManager toolbarManager = ctx.getToolbarManager();
        // Toolbar state is attached only when a result page was produced and the context can
        // supply toolbar data.
        if ( ( toolbarManager != null ) && ( ctx instanceof ToolbarContingentContext ) && ( fs != null ) )
        {
          fs.setToolbarState( toolbarManager.assembleToolbarState( ( ToolbarContingentContext ) ctx ) );

          if ( ( fs.getToolbarState() != null ) && ( fs.getResultItems() != null ) )
          {
            for( Iterator it = fs.getResultItems().iterator(); it.hasNext(); )
            {
              SearchResultItemState item = ( SearchResultItemState ) it.next();
              // Each result item gets the operations that the toolbar's operation menu allows for
              // its repository and type.
              item.setPossibleOperations( toolbarManager.getOperationsForType( item.getRepositoryName(), item.getAssetTypeName(), fs.getToolbarState().getOperationMenuState() ) );
            }
          }

          int assetCount = fs.getTotalCount();
          // A negative total count is shown as zero, so -1 becomes an asset count of 0.
          if ( assetCount < 0 )
          {
            assetCount = 0;
          }

          // The filter widget is created on demand so the asset count always has a place to go.
          if ( fs.getToolbarState().getFilterWidgetState() == null )
          {
            fs.getToolbarState().setFilterWidgetState( new FilterWidgetState() );
          }
          fs.getToolbarState().getFilterWidgetState().setAssetCount( assetCount );
        }
      }
    }

    return fs;
  }

  //---------------------------------------------------------------------------
  // METHOD: loadPage
  //---------------------------------------------------------------------------
  /**
   * This method is used to load the subsequent pages of find results. It is assumed that a query
   * was successfully performed before this method is called that built up the current query
   * state and parameterization.
   *
   * This incorporates a few steps such as:
   <ol>
      <li>retrieve the page for the query options provided.</li>
      <li>update the toolbar state for the given context and the possible operations of each result item.</li>
   </ol>
   *
   * @param pContextId the String representation of the asset selector context ID (supplied by the
   * client caller and maintained by the AssetNavigatorContextManager) associated with a given requested
   * session type.
   * @param pQueryOptions the state capturing find query parameterization including viewable page size
   * and the index of the starting element on the page to view.
   *
   * @return the SearchResultListPageState instance object for the requested page.
   *
   * @exception atg.remote.assetmanager.find.service.FindException if there was an error
   * performing the query with the data provided.
   * @exception atg.remote.assetmanager.toolbar.service.ToolbarException if there was an error obtaining
   * the toolbar context data for the session.
   */
  public SearchResultListPageState loadPage( String pContextId, FindQueryOptionState pQueryOptions ) throws FindException, ToolbarException
  {
    try
    {
      if ( getDelaySeconds() > 0 )
      {
        Thread.sleep( 1000 * getDelaySeconds() );
      }
    }
    catch( InterruptedException exc )
    {/* ignore errors due to programmatically induced delays to simulate slow server responses */}

    FindContext ctx = null;
    SearchResultListPageState fs = null;
    ctx = getFindContext( pContextId, true );

    // Unlike findItems, this neither applies the "filterKey" parameter nor sets the asset count.
    // It relies on the query state already held by the context.
    fs = ctx.loadPage( pQueryOptions );

    ToolbarManager toolbarManager = ctx.getToolbarManager();
    if ( ( toolbarManager != null ) && ( ctx instanceof ToolbarContingentContext ) )
    {
      fs.setToolbarState( toolbarManager.assembleToolbarState( ( ToolbarContingentContext ) ctx ) );

      if ( ( fs.getToolbarState() != null ) && ( fs.getResultItems() != null ) )
      {
        for( Iterator it = fs.getResultItems().iterator(); it.hasNext(); )
        {
          SearchResultItemState item = ( SearchResultItemState ) it.next();
          item.setPossibleOperations( toolbarManager.getOperationsForType( item.getRepositoryName(), item.getAssetTypeName(), fs.getToolbarState().getOperationMenuState() ) );
        }
      }
    }


    return fs;
  }

  //---------------------------------------------------------------------------
  // METHOD: addNewAdvancedCriteria
  //---------------------------------------------------------------------------
  /**
   * This method is used to add a new blank advanced criteria expression rule to
   * the current asset selector context query search term capturer.
   *
   * @param pContextId the String representation of the asset selector context ID (supplied by the
   * client caller and maintained by the AssetNavigatorContextManager) associated with a given requested
   * session type.
   *
   * @return the FindExpressionEditorState instance object filled with the state that
   * has been affected by adding an advanced criteria expression rule.
   *
   * @exception atg.remote.assetmanager.find.service.FindException if there was an error
   * adding the new advanced criteria to the current session's search query criteria.
   */
  public FindExpressionEditorState addNewAdvancedCriteria( String pContextId ) throws FindException
  {
    try
    {
      if ( getDelaySeconds() > 0 )
      {
        Thread.sleep( 1000 * getDelaySeconds() );
      }
    }
    catch( InterruptedException exc )
    {/* ignore errors due to programmatically induced delays to simulate slow server responses */}

    return getFindContext( pContextId, true ).addNewAdvancedCriteria();
  }

  //---------------------------------------------------------------------------
  // METHOD: removeAdvancedCriteria
  //---------------------------------------------------------------------------
  /**
   * This method is used to remove an advanced criteria expression rule
   * from the current asset selector context query search term capturer.
   *
   * @param pContextId the String representation of the asset selector context ID (supplied by the
   * client caller and maintained by the AssetNavigatorContextManager) associated with a given requested
   * session type.
   * @param pAt the index to at which the criteria should be removed, or -1 for all criteria.
   *
   * @return the result of removing the criteria from the find context.
   *
   * @exception atg.remote.assetmanager.find.service.FindException if there was an error
   * removing the advanced criteria.
   */
  public boolean removeAdvancedCriteria( String pContextId, int pAt ) throws FindException
  {
    try
    {
      if ( getDelaySeconds() > 0 )
      {
        Thread.sleep( 1000 * getDelaySeconds() );
      }
    }
    catch( InterruptedException exc )
    {/* ignore errors due to programmatically induced delays to simulate slow server responses */}

    // An index of -1 removes all criteria; refreshAllFind and getFindState depend on this.
    return getFindContext( pContextId, true ).removeAdvancedCriteria( pAt );
  }

  //---------------------------------------------------------------------------
  // METHOD: organizeFind
  //---------------------------------------------------------------------------
  /**
   * This method is used to update the results viewed from the user sorting a column.
   * The sort menu state is saved on the find context and the find is performed again.
   *
   * @param pContextId the String representation of the asset selector context ID (supplied by the
   * client caller and maintained by the AssetNavigatorContextManager) associated with a given requested
   * session type.
   * @param pSortMenuState the state associated with the menu sort criteria that should be reflected
   * on the rendered tabular result view (if any).
   * @param pQueryOptions the state containing the query options to be used when re-querying.
   *
   * @return the SearchResultListPageState instance object returned by findItems.
   *
   * @exception atg.remote.assetmanager.find.service.FindException if there was an error
   * performing the query with the data provided.
   * @exception atg.remote.assetmanager.toolbar.service.ToolbarException if there was an error obtaining
   * the toolbar context data for the session.
   */
  public SearchResultListPageState organizeFind( String pContextId, SortMenuState pSortMenuState, FindQueryOptionState pQueryOptions ) throws FindException, ToolbarException
  {
    // The sort state must be saved before re-querying so that findItems uses the new sort. The
    // delay is applied inside findItems.
    FindContext context = getFindContext( pContextId, true );
    context.saveSortMenuContext( pSortMenuState );
    return findItems( pContextId, pQueryOptions );
  }

  //---------------------------------------------------------------------------
  // METHOD: getResourceBundle
  //---------------------------------------------------------------------------
  protected ResourceBundle getResourceBundle( String pResourceBundle )
  {
    // Messages are localized for the locale of the current user.
    return ResourceBundle.getBundle( pResourceBundle, ServletUtil.getUserLocale() );
  }

  //---------------------------------------------------------------------------
  // METHOD: getFindContext
  //---------------------------------------------------------------------------
  /**
   * Accesses an existing FindContext via the NavigatorContextId string provided.
   * When pForceNonNull is true, this method will throw a FindException if you attempt
   * to use a NavigatorContextId that does not exist. If pForceNonNull is false, you'll
   * receive a null return value in this case.
   **/
  public FindContext getFindContext( String pContextId, boolean pForceNonNull ) throws FindException
  {
    FindContext ctx = null;

    // A context of any other type under this ID is an error, even when pForceNonNull is false.
    // Only a missing context can produce a null return.
    AssetNavigatorContext anc = getContextManager().getContext( pContextId );
    if ( ( anc != null ) &&
      ( anc instanceof FindContext ) )
    {
      ctx = ( FindContext ) anc;
    }
    else if ( anc != null )
    {
      Object[] args =
        {
          pContextId,
          FindContext.class.getName(),
          anc.getClass().getName()
        };

      String msg = ResourceUtils.getMsgResource( "find.context.invalidType", MY_RESOURCE_NAME, getResourceBundle( MY_RESOURCE_NAME ), args );
      if ( isLoggingError() )
      {
        logError( "getFindContext():- " + msg );
      }
      throw new FindException( msg );
    }

    // Missing contexts throw only when pForceNonNull is true; otherwise null is returned.
    if ( pForceNonNull && ( ctx == null ) )
    {
      Object[] args =
        {
          pContextId
        };

      String msg = ResourceUtils.getMsgResource( "find.context.notFound", MY_RESOURCE_NAME, getResourceBundle( MY_RESOURCE_NAME ), args );
      if ( isLoggingError() )
      {
        logError( "getFindContext():- " + msg );
      }
      throw new FindException( msg );
    }

    return ctx;
  }

  //---------------------------------------------------------------------------
  // METHOD: getFindServiceProviderForPath
  //---------------------------------------------------------------------------
  public FindServiceProvider getFindServiceProviderForPath( String pProviderPath ) throws FindException
  {
    // A null path, a path that resolves to nothing, and a component of the wrong type all end in
    // FindException; this method never returns null.
    if ( pProviderPath == null )
    {
      Object[] args =
        {
          pProviderPath
        };

      String msg = ResourceUtils.getMsgResource( "find.serviceProvider.invalidPath", MY_RESOURCE_NAME, getResourceBundle( MY_RESOURCE_NAME ), args );
      if ( isLoggingError() )
      {
        logError( "getFindServiceProviderForPath():- " + msg );
      }
      throw new FindException( msg );
    }

    // The path is resolved through the current request, so this only works while a request is
    // being served.
    Object obj = ServletUtil.getCurrentRequest().resolveName( pProviderPath );
    if ( obj == null )
    {
      Object[] args =
        {
          pProviderPath
        };

      String msg = ResourceUtils.getMsgResource( "find.serviceProvider.invalidPath", MY_RESOURCE_NAME, getResourceBundle( MY_RESOURCE_NAME ), args );
      if ( isLoggingError() )
      {
        logError( "getFindServiceProviderForPath():- " + msg );
      }
      throw new FindException( msg );
    }

    if ( !( obj instanceof FindServiceProvider ) )
    {
      Object[] args =
        {
          pProviderPath,
          FindServiceProvider.class.getName(),
          obj.getClass().getName()
        };

      String msg = ResourceUtils.getMsgResource( "find.serviceProvider.invalidType", MY_RESOURCE_NAME, getResourceBundle( MY_RESOURCE_NAME ), args );
      if ( isLoggingError() )
      {
        logError( "getFindServiceProviderForPath():- " + msg );
      }
      throw new FindException( msg );
    }


    return ( FindServiceProvider ) obj;
  }

  //---------------------------------------------------------------------------
  // METHOD: getFindServiceProviderForAssetType
  //---------------------------------------------------------------------------
  public FindServiceProvider getFindServiceProviderForAssetType( String pAssetFullTypeName )
  {
    FindServiceProvider svc = null;

    // Providers are looked up from most to least specific: the exact full type name, then the
    // container path followed by ":*", then "*:*". A registered manager that is not a
    // FindServiceProvider counts as no match, and the search moves on to the next level.
    AssetNavigatorManager anm = getServiceProviderRegistry().getAssetNavigatorManagerForFullyQualifiedType( pAssetFullTypeName );
    if ( ( anm != null ) && ( anm instanceof FindServiceProvider ) )
    {
      svc = ( FindServiceProvider ) anm;
    }

    if ( svc == null )
    {
      String repositoryPath = ServiceUtils.getContainerPathFromFullType( pAssetFullTypeName );
      String assetType = repositoryPath + ":" + "*";
      anm = getServiceProviderRegistry().getAssetNavigatorManagerForFullyQualifiedType( assetType );
      if ( ( anm != null ) && ( anm instanceof FindServiceProvider ) )
      {
        svc = ( FindServiceProvider ) anm;
      }
    }

    if ( svc == null )
    {
      String assetType = "*:*";
      anm = getServiceProviderRegistry().getAssetNavigatorManagerForFullyQualifiedType( assetType );
      if ( ( anm != null ) && ( anm instanceof FindServiceProvider ) )
      {
        svc = ( FindServiceProvider ) anm;
      }
    }

    // Returns null when no level matches.
    return svc;
  }

  //---------------------------------------------------------------------------
  // METHOD: getFindStateForContext
  //---------------------------------------------------------------------------
  protected FindState getFindStateForContext( String pContextId ) throws FindException, ToolbarException
  {

    FindContext ctx = getFindContext( pContextId, true );

    FindState fs = new FindState();

    fs.setFindContextId( pContextId );
    fs.setDefaultQueryTextPrompt( ctx.getDefaultQueryTextPrompt() );
    fs.setFilterAsYouTypePrompt( ctx.getFilterAsYouTypePrompt() );
    fs.setDefaultAssetFamilyId( ctx.getDefaultAssetFamilyId() );
    fs.setMultiSiteSupported( ctx.isMultiSiteSupported() );
    fs.setSelectedAssetFamilyId( ctx.getSelectedAssetFamilyId() );
    fs.setSelectedAssetTypeId( ctx.getSelectedAssetTypeId() );
    fs.setAssetFamilies( ctx.getAssetFamilies() );
    fs.setSelectedSiteFilterId( ctx.getSelectedSiteFilterId() );

    // Site selections are only considered when multi-site is supported and the client has not
    // changed the selected sites.
    if ( ctx.isMultiSiteSupported()
      && !ctx.isSelectedSitesChanged() )
    {
      String siteId = null;
      if ( siteId != null )
      {
        try
        {
          List<FindAssetState> selectedSites = ctx.getSelectedSites();
          if ( selectedSites != null )
          {
            selectedSites.clear();
          }
          else
          {
            selectedSites = new ArrayList<FindAssetState>();
          }

          RepositoryItem item = SiteManager.getSiteManager().getSite( siteId );
          if ( item == null )
          {
            Object[] args =
              {
                siteId
              };

            String msg = ResourceUtils.getMsgResource( "find.selectedSite.invalid", MY_RESOURCE_NAME, getResourceBundle( MY_RESOURCE_NAME ), args );
            throw new FindException( msg );
          }

          String uri = FindUtils.getAssetURI( item );
          AssetWrapper asset = FindUtils.getAsset( uri );

          FindAssetState assetState = FindUtils.createFindAssetState( asset );
          selectedSites.add( assetState );

          ctx.setSelectedSites( selectedSites );
        }
        catch ( AssetResolverException exc )
        {
          Object[] args =
            {
              ctx.getFindContextId(),
              siteId
            };

          String msg = ResourceUtils.getMsgResource( "find.selectedSite.invalid.error", MY_RESOURCE_NAME, getResourceBundle( MY_RESOURCE_NAME ), args );
          throw new FindException( msg, exc );
        }
        catch ( RepositoryException exc )
        {
          Object[] args =
            {
              ctx.getFindContextId(),
              siteId
            };

          String msg = ResourceUtils.getMsgResource( "find.selectedSite.invalid.error", MY_RESOURCE_NAME, getResourceBundle( MY_RESOURCE_NAME ), args );
          throw new FindException( msg, exc );
        }
      }
    }
    // The selected sites are copied into the state whether or not the block above ran.
    fs.setSelectedSites( ctx.getSelectedSites() );

    if ( isLoggingDebug() )
    {
      logDebug( "Status: selectedAssetFamilyId=" + ctx.getSelectedAssetFamilyId()
                + ", selectedAssetTypeId=" + ctx.getSelectedAssetTypeId()
                + ", selectedAssetType = " + ctx.getSelectedAssetType()
                + ", selectedSiteFilterId=" + ctx.getSelectedSiteFilterId()
                + ", selectedSites=" + ctx.getSelectedSites() );
    }

    boolean filterAsYouTypeEnabled = false;
    // Filter-as-you-type is enabled only when both the context and the selected type enable it. It
    // stays false when no type is selected.
    if ( ctx.isFilterAsYouTypeEnabled() )
    {
      SearchableTypeState selectedAssetType = ctx.getSelectedAssetType();
      if ( selectedAssetType != null )
      {
        filterAsYouTypeEnabled = selectedAssetType.isFilterAsYouTypeEnabled();
      }
    }
    fs.setFilterAsYouTypeEnabled( filterAsYouTypeEnabled );

    boolean defaultQueryTextEnabled = false;
    // The default query text follows the same rule: both the context and the selected type must
    // enable it.
    if ( ctx.isDefaultQueryTextEnabled() )
    {
      SearchableTypeState selectedAssetType = ctx.getSelectedAssetType();
      if ( selectedAssetType != null )
      {
        defaultQueryTextEnabled = selectedAssetType.isDefaultQueryTextEnabled();
      }
    }
    fs.setDefaultQueryTextEnabled( defaultQueryTextEnabled );

    boolean siteFilteringEnabled = false;
    if ( isLoggingDebug() )
    {
      logDebug( "Multi-Site supported:" + fs.isMultiSiteSupported() );
    }
    // Site filtering requires all of: multi-site support, a selected family ID, a family with site
    // filtering enabled, and a selected type with site filtering enabled. Any missing piece leaves
    // it false.
    if ( fs.isMultiSiteSupported() )
    {
      String assetFamilyId = ctx.getSelectedAssetFamilyId();
      if ( assetFamilyId != null )
      {
        AssetFamilyState assetFamily = ctx.getSelectedAssetFamily();
        if ( assetFamily != null
          && assetFamily.isSiteFilteringEnabled() )
        {
          SearchableTypeState selectedItemType = ctx.getSelectedAssetType();
          if ( selectedItemType != null )
          {
            siteFilteringEnabled = selectedItemType.isSiteFilteringEnabled();
          }
        }
      }
    }
    if ( isLoggingDebug() )
    {
      logDebug( "SiteFiltering Enabled for current selection of asset family and asset type:" + siteFilteringEnabled );
    }
    fs.setSiteFilteringEnabled( siteFilteringEnabled );

    fs.setResultListConfiguration( ctx.computeResultListConfiguration() );

    fs.setCriteria( ctx.getCriteria() );

    ToolbarManager toolbarManager = ctx.getToolbarManager();
    if ( ( toolbarManager != null ) && ( ctx instanceof ToolbarContingentContext ) )
    {
      fs.setToolbarState( toolbarManager.assembleToolbarState( ( ToolbarContingentContext ) ctx ) );
      if ( fs.getToolbarState().getFilterWidgetState() == null )
      {
        fs.getToolbarState().setFilterWidgetState( new FilterWidgetState() );
      }
      // A freshly built find state always reports an asset count of 0. Only findItems later sets
      // the real count from the results.
      fs.getToolbarState().getFilterWidgetState().setAssetCount( 0 );
    }

    return fs;
  }

  //---------------------------------------------------------------------------
  // METHOD: isFindStatePossible
  //---------------------------------------------------------------------------
  public boolean isFindStatePossible( String pProviderPath, AssetSelectorState pState )
  {
    FindServiceProvider provider = null;
    // This mirrors the guard at the start of getFindState, but a provider path that fails to
    // resolve gives false instead of an exception.
    if ( pProviderPath != null )
    {
      try
      {
        provider = getFindServiceProviderForPath( pProviderPath );
      }
      catch ( FindException exc )
      {
        return false;
      }
    }
    // A null path is allowed as long as the selector state offers at least one selectable type.
    if ( ( provider == null ) &&
      ( ( pState == null )
        || ( pState.getSelectableTypes() == null )
        || pState.getSelectableTypes().length == 0 ) )
    {
      return false;
    }

    return true;
  }

  //---------------------------------------------------------------------------
  // METHOD: getFindState
  //---------------------------------------------------------------------------
  public FindState getFindState( String pProviderPath,
                                 AssetSelectorState pState,
                                 ToolbarConfiguration pToolbarConfiguration )
    throws ToolbarException,
    AssetNavigatorException
  {
    FindServiceProvider provider = null;
    if ( pProviderPath != null )
    {
      provider = getFindServiceProviderForPath( pProviderPath );
    }
    // Returns null when there is neither a provider nor any selectable type, the same case in
    // which isFindStatePossible returns false.
    if ( ( provider == null ) &&
      ( ( pState == null )
        || ( pState.getSelectableTypes() == null )
        || pState.getSelectableTypes().length == 0 ) )
    {
      return null;
    }

    String contextId = ServiceUtils.getNavigatorContextId( pState );
    // An existing context for this navigator ID is reused with its criteria, text filter, site
    // filter and sites cleared. Otherwise a new context is registered with the provider, which may
    // be null.
    FindContext fc = getFindContext( contextId, false );
    if ( fc != null )
    {
      fc.removeAdvancedCriteria( -1 );
      fc.setFilterAsYouTypeText( null );
      fc.setSelectedSiteFilterId( null );
      fc.setSelectedSites( null );
    }
    else
    {
      getContextManager().addContext( contextId, new FindContext( contextId, provider ) );
    }


    // The context is fetched again with pForceNonNull set, so the rest of the method works on the
    // registered instance.
    fc = getFindContext( contextId, true );
    fc.setLogger( this );
    fc.setAssetSelectorState( pState );
    fc.setToolbarConfiguration( pToolbarConfiguration );
    fc.setServiceProviderRegistry( getServiceProviderRegistry() );
    TaskConfiguration tc = ServiceUtils.getTaskConfiguration();
    if ( tc != null )
    {

      PaneConfiguration pc = null;

      // A non-blank dialog configuration ID selects a pane under "assetSelectorDialogs"; otherwise
      // the "leftPane" configuration is used. Excluded asset families come from the "find" pane
      // beneath it, if present.
      boolean customDialogConfigurationIsUsed = ( pState != null )
        && ( pState.getConfig() != null )
        && !StringUtils.isBlank( pState.getConfig().getDialogConfigId() );

      if ( customDialogConfigurationIsUsed )
      {
        PaneConfiguration dialogConfigRoot = tc.getPane( "assetSelectorDialogs" );
        pc = dialogConfigRoot.getPane( pState.getConfig().getDialogConfigId() );
      }
      else
      {
        pc = tc.getPane( "leftPane" );
      }

      if ( pc != null )
      {
        PaneConfiguration find_pc = pc.getPane( "find" );
        if ( find_pc != null )
        {
          FindPaneConfiguration findPaneConfig = find_pc.getFindPaneConfiguration();
          if ( findPaneConfig != null )
          {
            fc.setExcludedAssetFamilyConfigs( findPaneConfig.getRemoveAssets() );
          }
        }
      }
    }

    if ( pState != null )
    {
      String[] selectableTypes = pState.getSelectableTypes();

      if ( selectableTypes != null )
      {
        // Duplicate selectable types collapse into the set. A null array clears the type filter on
        // the context.
        Set<String> filteredAssetTypes = new HashSet<String>();
        for( String selectableType : selectableTypes )
        {
          filteredAssetTypes.add( selectableType );
        }
        fc.setFilteredTypes( filteredAssetTypes );
      }
      else
      {
        fc.setFilteredTypes( null );
      }

      AssetSelectorConfiguration asc = pState.getConfig();
      // Only the presence of the "excludeSubTypes" and "resolveUnmappedTypes" keys matters; their
      // values are ignored. When the map is null or empty, both settings stay as they already were
      // on the context, which may be values from an earlier call.
      if ( ( asc != null ) && ( asc.getAdditionalParameters() != null ) && !asc.getAdditionalParameters().isEmpty() )
      {
        boolean excludeSubTypes = asc.getAdditionalParameters().containsKey( "excludeSubTypes" );
        fc.setIncludeSubTypes( !excludeSubTypes );
        boolean includeUnmappedTypes = asc.getAdditionalParameters().containsKey( "resolveUnmappedTypes" );
        fc.setResolveUnmappedTypes( includeUnmappedTypes );
      }
    }

    // Defaults are computed only after the selector state, configuration, exclusions and type
    // filter are all set, because they affect which selections are available.
    fc.updateDefaultSelections();

    FindState fs = getFindStateForContext( contextId );

    List<AssetFamilyState> fams = fs.getAssetFamilies();
    // A context that ends up with no asset families is removed, and null is returned, just as when
    // no find is possible. The removal goes through clearFindContext, so the delay applies there.
    if ( ( fams == null ) || fams.isEmpty() )
    {
      clearFindContext( fs.getFindContextId() );
      fs = null;
    }

    return fs;
  }

  //---------------------------------------------------------------------------
  // METHOD: clearFindContext
  //---------------------------------------------------------------------------
  public void clearFindContext( String pContextId )
  {
    try
    {
      if ( getDelaySeconds() > 0 )
      {
        Thread.sleep( 1000 * getDelaySeconds() );
      }
    }
    catch( InterruptedException exc )
    {/* ignore errors due to programmatically induced delays to simulate slow server responses */}

    // Removes the mapping for this ID. Later calls that require the context will throw
    // FindException until getFindState registers it again.
    getContextManager().removeContext( pContextId );
  }

}
