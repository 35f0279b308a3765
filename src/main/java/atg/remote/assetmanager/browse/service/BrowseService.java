package atg.remote.assetmanager.browse.service;

import atg.core.util.StringUtils;
import atg.flex.service.RemoteOperationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.browse.model.BrowseChangeState;
import atg.remote.assetmanager.browse.model.BrowseListPage;
import atg.remote.assetmanager.browse.model.BrowseNavState;
import atg.remote.assetmanager.browse.model.NodeState;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.selector.service.AssetNavigatorContextManager;
import atg.remote.assetmanager.selector.service.AssetNavigatorException;
import atg.remote.assetmanager.toolbar.model.FilterWidgetState;
import atg.remote.assetmanager.toolbar.model.OperationState;
import atg.remote.assetmanager.toolbar.model.SortMenuState;
import atg.remote.assetmanager.toolbar.service.ToolbarContingent;
import atg.remote.assetmanager.toolbar.service.ToolbarException;
import atg.remote.assetmanager.toolbar.service.ToolbarManager;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the main AssetManager browse tree service class. It serves as
 * the central point for asserting control over browse node hierarchy and
 * operations. It also holds wires into the browse tree context manager to allow
 * for multi-threaded access to browse tree state.
 */
public class BrowseService extends GenericService implements BrowseConstants
{

  // -------------------------------------
  // Public constants

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/BrowseService.java#4 $$Change: 1179550 $";

  // -------------------------------------
  // Private variables

  /**
   * Delay to insert in service call. Used for debugging progress windows or
   * browse pagination.
   */
  private int mDelaySeconds = 0;

  /**
   * Parsed form of mBrowseContextRequiredOperations, keyed by parent node id. See doStartService.
   */
  private Map<String, List<String>> mBrowseContextRequiredOperationsParsed;

  // -------------------------------------
  // Public properties

  /**
   * Accessor method for DelaySeconds.
   * 
   * @beaninfo description: Delay to insert in service call.
   * 
   * @param pDelaySeconds the new value for delaySeconds
   */
  public void setDelaySeconds(int pDelaySeconds)
  {
    // The delay applies to getChildren, drillDown, drillUp and both refresh methods. Zero or a
    // negative value means no delay.
    mDelaySeconds = pDelaySeconds;
  }

  /**
   * Accessor method for DelaySeconds.
   * 
   * @return int delaySeconds property
   */
  public int getDelaySeconds()
  {
    return mDelaySeconds;
  }

  public void setBrowseContextManager(AssetNavigatorContextManager pBrowseContextManager)
  {
    mBrowseContextManager = pBrowseContextManager;
  }

  public AssetNavigatorContextManager getBrowseContextManager()
  {
    return mBrowseContextManager;
  }
  
  /**
   * This must be set before any call, because every context lookup goes through it.
   */
  protected AssetNavigatorContextManager mBrowseContextManager;

  /**
   * @return the mBrowseContextRequiredOperations
   */
  public Map<String, String> getBrowseContextRequiredOperations()
  {
    return mBrowseContextRequiredOperations;
  }

  /**
   * Configures operations to show for the children of a particular parent asset. Keys are parent node ids, values are
   * comma-delimited lists of operation ids that are added to each child's possible operations if not already present.
   * 
   * @param pBrowseContextRequiredOperations
   *          the mBrowseContextRequiredOperations to set
   */
  public void setBrowseContextRequiredOperations(Map<String, String> pBrowseContextRequiredOperations)
  {
   mBrowseContextRequiredOperations = pBrowseContextRequiredOperations;
  }
  /**
   * Raw configured form, read only by doStartService.
   */
  private Map<String, String> mBrowseContextRequiredOperations;

  // -------------------------------------
  // Nucleus service methods

  /**
   * {@inheritDoc}
   */
  @Override
  public void doStartService() throws ServiceException
  {
    // Parse comma-delimited lists into List objects.
    if (mBrowseContextRequiredOperations != null)
    {
      // Built only at startup. Setting browseContextRequiredOperations later has no effect until
      // the service restarts, and with no map configured this stays null and no operations are
      // added.
      mBrowseContextRequiredOperationsParsed = new HashMap<String, List<String>>();
      for (Map.Entry<String, String> entry : mBrowseContextRequiredOperations.entrySet())
      {
        // Values are split on commas with no trimming, so ids must be written without spaces. For
        // example, "a,b" gives ["a","b"] and "a,b," also gives ["a","b"], because String.split
        // drops trailing empty strings.
        mBrowseContextRequiredOperationsParsed.put(entry.getKey(), Arrays.asList(entry.getValue().split(",")));
      }
    }
  }

  // -------------------------------------
  // Business logic

  /**
   * Remove the context with the given contextId.
   * 
   * @param pContextId the id of the context to remove.
   */
  public void clearContext(String pContextId)
  {
    // After removal, calls with this id behave like a timed-out session: they return empty
    // results, except refresh, which throws.
    getBrowseContextManager().removeContext(pContextId);
  }

  /**
   * Get a page of children.
   * 
   * @param pContextId the browse context manager ID for this browse tree window
   * @param pStartIndex index to retrieve
   * @param pSortMenuState sort menu settings
   * @return BrowseListPage with the requested page of assets
   * @throws RemoteOperationException
   */
  public BrowseListPage getChildren(String pContextId, int pStartIndex, SortMenuState pSortMenuState)
      throws RemoteOperationException
  {
    // This is for testing to simulate a slow service used for progress UI.
    try
    {
      if (getDelaySeconds() > 0)
      {
        // The delay is given in seconds and converted to milliseconds, so 3 becomes 3000 ms. An
        // interrupt only cuts the delay short and the call carries on.
        Thread.sleep(1000 * getDelaySeconds());
      }
    }
    catch (InterruptedException ex)
    {
      // Ignore.
    }

    // Get the browse context.
    BrowseContext context = getBrowseContext(pContextId);

    // If context is null (session timeout) just show empty list.
    if (context == null)
    {
      // An expired context yields an empty page instead of an error.
      return new BrowseListPage();
    }

    if (pSortMenuState != null)
    {
      // The sort settings are saved before the fetch so this page is listed with them.
      context.saveSortMenuContext(pSortMenuState);
    }

    // Do children listing.
    try
    {
      // Get the context.
      BrowseServiceProvider manager = context.getBrowseServiceProvider();

      // Trigger the get.
      BrowseListPage page = getChildren(context, manager, pStartIndex);

      // Update operations for this state.
      this.updatePossibleOperations(context.getBrowseNavState(), context.getToolbarManager(), page.getItems(), null, null);

      // Return page requested.
      return page;
    }
    catch (Exception ex)
    {
      // Any failure, including a provider runtime error, reaches the remote client as a
      // RemoteOperationException.
      throw new RemoteOperationException(ex);
    }
  }

  /**
   * Drill down into selected node.
   * 
   * @param pContextId the id of the selector context for which to do this update. This is used to look up the flex
   *          state and the current BrowseServiceProvider.
   * @param pNodeId the id of the repository item that is drilled into.
   * @param pSortMenuState sort menu settings.
   * @return change information for browse state
   * @throws RemoteOperationException
   */
  public BrowseNavState drillDown(String pContextId, String pNodeId, SortMenuState pSortMenuState)
      throws RemoteOperationException
  {
    // This is for testing to simulate a slow service used for progress UI.
    try
    {
      if (getDelaySeconds() > 0)
      {
        Thread.sleep(1000 * getDelaySeconds());
      }
    }
    catch (InterruptedException ex)
    {
      // Ignore.
    }

    // Get the browse context.
    BrowseContext context = getBrowseContext(pContextId);

    // If context null (session timeout) just show empty
    if (context == null)
    {
      // An expired context yields an empty nav state.
      return new BrowseNavState();
    }

    // Save sort menu settings.
    if (pSortMenuState != null)
    {
      context.saveSortMenuContext(pSortMenuState);
    }

    // Do  up/drill dowm
    try
    {
      // Drilling into the node that is already the parent keeps the filter-as-you-type text, while
      // any other node clears it. A null pNodeId fails here and surfaces as a
      // RemoteOperationException.
      if(!pNodeId.equals(context.getParentNodeId())) {
        context.setFilterAsYouTypeText(null);
      }
      // The filter is cleared before drilling so that the child listing built by
      // getBrowseNavStateForContext is unfiltered.
      context.drilldown(pNodeId);
      // The nav state is rebuilt after the move and stored on the context for later refreshes.
      return this.getBrowseNavStateForContext(pContextId);
    }
    catch (Exception ex)
    {
      throw new RemoteOperationException(ex);
    }
  }

  /**
   * Drill up to parent of selected node. If pNodeId is non-null, then it is used to lookup the parent node and that
   * becomes the new root. If null, then the parent of current root is used.
   * 
   * @param pContextId the id of the selector context for which to do this update. This is used to look up the flex
   *          state and the current BrowseServiceProvider.
   * @param pNodeId the id of the repository item that is drilled into.
   * @param pSortMenuState sort menu settings.
   * @return change information for browse state
   * @throws RemoteOperationException
   */
  public BrowseNavState drillUp(String pContextId, String pNodeId, SortMenuState pSortMenuState)
      throws RemoteOperationException
  {
    // This is for testing to simulate a slow service used for progress UI.
    try
    {
      if (getDelaySeconds() > 0)
      {
        Thread.sleep(1000 * getDelaySeconds());
      }
    }
    catch (InterruptedException ex)
    {
      // Ignore.
    }

    // Get the browse context.
    BrowseContext context = getBrowseContext(pContextId);

    // If context null (session timeout) just show empty
    if (context == null)
    {
      return new BrowseNavState();
    }

    if (pSortMenuState != null)
    {
      context.saveSortMenuContext(pSortMenuState);
    }

    // Do  up/drill dowm
    try
    {
      // A null pNodeId always clears the filter text. Passing the current parent keeps it, which
      // is how filter() and organize() reload the same level without losing the typed text.
      if(pNodeId == null || !pNodeId.equals(context.getParentNodeId())) {
        context.setFilterAsYouTypeText(null);
      }
      context.drillup(pNodeId);
      return this.getBrowseNavStateForContext(pContextId);
    }
    catch (Exception ex)
    {
      throw new RemoteOperationException(ex);
    }
  }

  /**
   * Refresh the current tree view to reflect the info in the given refresh info object. If the given parent does not
   * match the current parent, then an immediate drill up is executed. Otherwise, children are refreshed.
   * 
   * @param pContextId the id of the selector context for which to do this update. This is used to look up the flex
   *          state and the current BrowseServiceProvider.
   * @param pRefreshInfo is info previously calculated by this instance against which a refresh is performed.
   * @param pSortMenuState the sort menu settings
   * @return BrowseChageState that indicates the refresh info and (if necessary) the drill up info.
   * @throws RemoteOperationException
   * 
   * @see RefreshInfo
   */
  public BrowseChangeState refresh(String pContextId, RefreshInfo pRefreshInfo, SortMenuState pSortMenuState)
      throws RemoteOperationException
  {
    // This is for testing to simulate a slow service used for progress UI.
    try
    {
      if (getDelaySeconds() > 0)
      {
        Thread.sleep(1000 * getDelaySeconds());
      }
    }
    catch (InterruptedException ex)
    {
      // Ignore.
    }

    // Make sure we pick up recent property changes.
    ServiceUtils.refreshPropertyValueCache();

    // Get the browse context.
    BrowseContext context = getBrowseContext(pContextId);
    // Unlike the other entry points, refresh treats a missing context as an error instead of
    // returning an empty state.
    if (context == null)
    {
      throw new RemoteOperationException(AssetManagerResources.format("browse.context.notFound", pContextId, ServletUtil
          .getCurrentRequest()));
    }

    // Initialize refresh result.
    BrowseChangeState bcs = new BrowseChangeState();

    // Do refresh
    try
    {
      // Ask detailed provider about parents. If parents have shifted a drill up is needed.
      boolean needsDrillup = context.getBrowseServiceProvider().refresh(pRefreshInfo, context, bcs);

      // If still at same level, return change state alone
      // to refresh list only.
      if (needsDrillup)
      {
        // Otherwise, do a drill up and return that.
        bcs.setBrowseNavState(refresh(pContextId, pSortMenuState));
        // The provider reported that parents shifted, so the whole nav state is rebuilt by
        // reloading the current parent level. Operations were already updated during that rebuild.
        bcs.setNeedFullRefresh(true);
      }
      else
      {
        // This call is not required for a full refresh since this is done
        // by the above refresh(pContextId, pSortMenuState) call.
        updatePossibleOperations(bcs, context);
      }

      return bcs;
    }
    catch (BrowseException ex)
    {
      // Only BrowseException is wrapped here. A RemoteOperationException from the nested refresh
      // passes through unchanged.
      throw new RemoteOperationException(ex);
    }
  }

  /**
   * Refresh the given browse tree, recalculating navigation state from the current node in the context. This is called
   * internally by the "public" refresh method.
   * 
   * @param pContextId the id of the browse Context (which must already exist) from which to base refresh on.
   * @param pSortMenuState the sort menu settings.
   * @return BrowseNavState the new nav state calculated, used to drill up one level.
   * @throws RemoteOperationException
   */
  private BrowseNavState refresh(String pContextId, SortMenuState pSortMenuState) throws RemoteOperationException
  {
    // This is for testing to simulate a slow service used for progress UI.
    try
    {
      // When reached from the public refresh, this adds a second delay, and drillUp adds a third.
      // With delaySeconds = 2, a full refresh waits 2 + 2 + 2 = 6 seconds.
      if (getDelaySeconds() > 0)
      {
        Thread.sleep(1000 * getDelaySeconds());
      }
    }
    catch (InterruptedException ex)
    {
      // Ignore.
    }

    // Make sure we pick up recent property changes.
    ServiceUtils.refreshPropertyValueCache();

    // Get the browse context.
    BrowseContext context = getBrowseContext(pContextId);

    // If context is null (session timeout) just show empty list.
    if (context == null)
    {
      return new BrowseNavState();
    }

    // Do drill up.
    return drillUp(pContextId, context.getParentNodeId(), pSortMenuState);
  }

  /**
   * Applies the cuurent sortMenuSetting to the Taxonomy, saves taxonomy if needed and triggers a refresh of the view.
   * 
   * @param pContextId the id of the browse Context (which must already exist) from which to base refresh on.
   * @param pSortMenuState the sort menu setting to persist.
   * @throws RemoteOperationException
   */
  public BrowseNavState organize(String pContextId, SortMenuState pSortMenuState) throws RemoteOperationException
  {
    // Get the browse context.
    BrowseContext context = getBrowseContext(pContextId);

    // If context is null (session timeout) just show empty list.
    if (context == null)
    {
      // The taxonomy is saved before the refresh so that the reloaded listing reflects the new
      // order.
      return new BrowseNavState();
    }

    // Applies sort menu settings if it is a Taxonomy type asset. Saves changes if needed.
    context.getBrowseServiceProvider().saveTaxonomy(pSortMenuState, context);

    // Refresh View
    return refresh(pContextId, pSortMenuState);
  }

  /**
   * Applies the cuurent filterAs you type setting and triggers a refresh of the view.
   * 
   * @param pContextId the id of the browse Context (which must already exist) from which to base refresh on.
   * @param pFilterText the incremental search text to apply.
   * @param pSortMenuState the sort menu setting to persist.
   * @throws RemoteOperationException
   */
  public BrowseNavState filter(String pContextId, String pFilterText, SortMenuState pSortMenuState)
      throws RemoteOperationException
  {
    // Get the browse context.
    BrowseContext context = getBrowseContext(pContextId);

    // If context is null (session timeout) just show empty list.
    if (context == null)
    {
      return new BrowseNavState();
    }

    // The text is stored first and then applied by refresh, which drills up to the current parent.
    // Because the node id matches, drillUp leaves this text in place.
    context.setFilterAsYouTypeText(pFilterText);
    // Refresh View
    return refresh(pContextId, pSortMenuState);
  }

  // -------------------------------------
  // Browse service drag and drop

  /**
   * Get children URIs for a given asset ID (note: not the same as URI. Returns empty list if problem.
   * 
   * @param pBrowseContextId the browse context whose manager used to deliver results
   * @param pNodeId the node ID of the item whose children are to be gotten
   * @return List of String URIs
   * @throws RemoteOperationException
   */
  public List<String> getChildURIs(String pBrowseContextId, String pNodeId) throws RemoteOperationException
  {
    try
    {
      // Get context
      BrowseContext context = getBrowseContext(pBrowseContextId);

      // If context is null (session timeout) just show empty list.
      if (context == null)
      {
        // An expired context gives an empty list rather than an error.
        return new ArrayList<String>();
      }

      return context.getBrowseServiceProvider().getChildrenURIs(pNodeId, context);
    }
    catch (Exception exc)
    {
      throw new RemoteOperationException(exc);
    }
  }

  // -------------------------------------
  // Utility methods

  /**
   * Returns browse context for given context ID.
   * 
   * @param pContextId the id of the context to return.
   * @return BrowseContext
   */
  public BrowseContext getBrowseContext(String pContextId)
  {
    // The context stored under this id must be a BrowseContext, or the cast throws
    // ClassCastException. A missing id yields null.
    return(BrowseContext) getBrowseContextManager().getContext(pContextId);
  }

  public BrowseNavState initialize(BrowseServiceProvider pBrowseServiceProvider, AssetSelectorState pState,
      ToolbarConfiguration pToolbarConfiguration) throws ToolbarException, AssetNavigatorException
  {
    // Lookup the context.
    String contextId = ServiceUtils.getNavigatorContextId(pState);
    BrowseContext context = this.getBrowseContext(contextId);

    // For an existing context, the given provider and toolbar configuration are ignored. The view
    // is simply reloaded with no sort settings.
    if (context != null)
    {
      // If we already have the context then just refresh.
      return refresh(contextId, null);
    }

    // Create the state for the service.
    getBrowseContextManager().addContext(contextId, new BrowseContext(contextId, pBrowseServiceProvider));
    context = getBrowseContext(contextId);
    // Toolbar configuration and selector state must be set before the nav state is assembled. The
    // empty-list message reads the selector state's context type.
    context.setToolbarConfiguration(pToolbarConfiguration);
    context.setAssetSelectorState(pState);

    // Go to top of browse tree and return the browse nav state.
    context.drilldown(null);
    // The context has just been positioned at the top of the tree by drilldown(null).
    return getBrowseNavStateForContext(contextId);
  }

  /**
   * Builds the BrowseNavState from the current BrowseContext.
   * 
   * @param pContextId the id of the browse context
   * @return the navigation state, or null if there is no such context
   * @throws BrowseException
   * @throws ToolbarException
   */
  public BrowseNavState getBrowseNavStateForContext(String pContextId) throws BrowseException, ToolbarException
  {
    // Returns null for a missing context. The public entry points return empty states instead.
    BrowseContext context = this.getBrowseContext(pContextId);
    if (context == null)
    {
      return null;
    }

    BrowseServiceProvider browseProvider = context.getBrowseServiceProvider();
    BrowseNavState bns = new BrowseNavState();

    // Assemble the toolbar state.
    ToolbarManager toolbarManager = context.getToolbarManager();
    // Toolbar state is built only for providers that are ToolbarContingent. Without it, no asset
    // count is set and updatePossibleOperations does nothing.
    if (toolbarManager != null && browseProvider instanceof ToolbarContingent)
    {
      bns.setToolbarState(toolbarManager.assembleToolbarState(context));
    }

    if (context.getListInfo() != null && bns.getToolbarState() != null)
    {
      int assetCount = context.getListInfo().getAssetCount();

      // A filter widget state is created when missing so the asset count always reaches the
      // client.
      if (bns.getToolbarState().getFilterWidgetState() == null)
      {
        bns.getToolbarState().setFilterWidgetState(new FilterWidgetState());
      }
      bns.getToolbarState().getFilterWidgetState().setAssetCount(assetCount);
    }

    // Initialize local pieces.
    bns.setBrowseContextId(pContextId);
    bns.setShowAncestors(browseProvider.getShowAncestors());

    // Fetch the first page of children; getChildren also records the list in the context.
    bns.setChildList(getChildren(context, browseProvider, 0));

    // Set the "no item" message if the list is empty.
    if (context.getListInfo().getTotalCount() == 0)
    {
      // In case there are filters currently applied
      boolean isFiltered = !StringUtils.isBlank(context.getFilterAsYouTypeText()) || !StringUtils.isBlank(context.getCurrentFilterId());

      // Now we know if we're in the left panel, or not
      String panelType = context.getAssetSelectorState().getContext().getType();
      // Only the left panel gets the leftpane messages. Any other launch type gets the dialog
      // messages.
      if ("launchType_leftPanel".equals(panelType))
      {
        // In case we want to display a different message in the asset browser left panel
        if (isFiltered)
        {
          bns.setNoItemsMessage(AssetManagerResources.format("browse.noitems.leftpane.filtered", ServletUtil
              .getCurrentRequest()));
        }
        else
        {
          bns.setNoItemsMessage(AssetManagerResources.format("browse.noitems.leftpane.unfiltered", ServletUtil
              .getCurrentRequest()));
        }
      }
      else
      {
        // In case we want to display a different message in the asset dialog
        if (isFiltered)
        {
          bns.setNoItemsMessage(AssetManagerResources.format("browse.noitems.dialog.filtered", ServletUtil
              .getCurrentRequest()));
        }
        else
        {
          bns.setNoItemsMessage(AssetManagerResources.format("browse.noitems.dialog.unfiltered", ServletUtil
              .getCurrentRequest()));
        }
      }
    }

    // Get this node from current service provider. We call getNode with the current
    // service provider because the node might be from a different repository
    String parentId = context.getParentNodeId();
    // The property name tells the provider whether it is fetching the parent or an ancestor. The
    // two calls differ only in that name.
    NodeState parentNode = browseProvider.getNode(parentId, context, "parentAsset");
    bns.setParentNode(parentNode);

    // Get all the ancestor nodes, from top to bottom again.
    List<NodeState> ancestors = new ArrayList<NodeState>();
    NodeState ancestor = null;
    // Ancestors keep the order returned by getAncestorIds, from the top of the tree down.
    for (String id : context.getAncestorIds())
    {
      ancestor = browseProvider.getNode(id, context, "ancestorList");
      ancestors.add(ancestor);
    }
    bns.setAncestors(ancestors);

    // At the root?
    bns.setAtRoot(browseProvider.isRoot(parentId));

    // The current site ID
    bns.setCurrentSiteId(browseProvider.getCurrentSiteId(context));

    // Determine which operations are possible for each item
    this.updatePossibleOperations(bns, toolbarManager);

    // Save this for refresh.
    context.setBrowseNavState(bns);

    return bns;
  }

  /**
   * Gets children for a particular item limited by page number.
   * 
   * @param pContext the context state for this current repository.
   * @param pServiceProvider - the service provider.
   * @param pStartIndex - the start index.
   * @return set of children
   */
  BrowseListPage getChildren(BrowseContext pContext, BrowseServiceProvider pServiceProvider, int pStartIndex)
      throws BrowseException
  {
    // Get the result
    BrowseListPage result = new BrowseListPage();

    // Trigger the get.
    result.setItems(pServiceProvider.getChildrenPage(pContext, pStartIndex));
    // The total comes from the context's list info, not from the size of this page. The index
    // records where this page starts.
    result.setTotalCount(pContext.getListInfo().getTotalCount());
    result.setIndex(pStartIndex);

    // Add result to context
    pContext.addChildList(result);

    return result;
  }

  /**
   * Does this last sweep past results for children updating the operations.
   * 
   * @param pBrowseChangeState
   * @param pBrowseContext
   * @throws BrowseException
   * 
   * @see #updatePossibleOperations(BrowseNavState, ToolbarManager, List, NodeState, List)
   */
  private void updatePossibleOperations(BrowseChangeState pBrowseChangeState, BrowseContext pBrowseContext)
      throws BrowseException
  {
    updatePossibleOperations(pBrowseContext.getBrowseNavState(), pBrowseContext.getToolbarManager(),
        pBrowseChangeState.getChildren(), pBrowseChangeState.getParentNode(), pBrowseChangeState.getAncestors());
  }

  /**
   * Does this last sweep past results for children updating the operations.
   * 
   * @param pBrowseNavState
   * @param pToolbarManager
   * @throws BrowseException
   * 
   * @see #updatePossibleOperations(BrowseNavState, ToolbarManager, List, NodeState, List)
   */
  private void updatePossibleOperations(BrowseNavState pBrowseNavState, ToolbarManager pToolbarManager)
      throws BrowseException
  {
    // The child list must already be set on the nav state before this is called.
    updatePossibleOperations(pBrowseNavState, pToolbarManager, pBrowseNavState.getChildList().getItems(),
        pBrowseNavState.getParentNode(), pBrowseNavState.getAncestors());
  }

  /**
   * Does this last sweep past results for children updating the operations.
   * 
   * @param pBrowseNavState
   * @param pToolbarManager
   * @param pItems
   * @param pParentNode
   * @param pAncestors
   * @throws BrowseException
   */
  private void updatePossibleOperations(BrowseNavState pBrowseNavState, ToolbarManager pToolbarManager,
      List<NodeState> pItems, NodeState pParentNode, List<NodeState> pAncestors) throws BrowseException
  {
    // Without a toolbar manager or an operation menu, nodes keep whatever operations they already
    // have.
    if (pBrowseNavState == null || pToolbarManager == null || pBrowseNavState.getToolbarState() == null
        || pBrowseNavState.getToolbarState().getOperationMenuState() == null)
    {
      return;
    }
    // Do all items in list.
    if (pItems != null)
    {
      for (NodeState item : pItems)
      {
        Collection<OperationState> operations = pToolbarManager.getOperationsForType(item.getRepositoryName(), item
            .getAssetTypeName(), pBrowseNavState.getToolbarState().getOperationMenuState());
        // Required operations are looked up by the parent stored in the nav state, not by
        // pParentNode. This lets the getChildren path, which passes a null parent, still pick them
        // up.
        if(mBrowseContextRequiredOperationsParsed != null && pBrowseNavState.getParentNode() != null) {
          List<String> opIds = mBrowseContextRequiredOperationsParsed.get(pBrowseNavState.getParentNode().getNodeId());
          if(opIds != null) {
            for(String opId : opIds) {
              boolean opAdded = false;
              if(operations == null) {
                operations = new ArrayList<OperationState>();
              }
              else {
                // Check to see if the operation has already been added:
                for(OperationState opState : operations) {
                  // The loop has no break, so opAdded is true if any entry matches. An id listed
                  // twice, as in "a,a", is added only once, because the second pass finds the
                  // first one.
                  if( opState.getId().equals(opId) ) {
                    opAdded =  true;
                  }
                }
              }
              if(!opAdded) {
                // Required ids are appended to the collection that getOperationsForType returned,
                // or to a new list when it returned null.
                operations.add(pToolbarManager.getOperation(opId));
              }
            }
          }
        }
        item.setPossibleOperations(operations);
      }
    }

    // Do parent element.
    if (pParentNode != null)
    {
      pParentNode.setPossibleOperations(pToolbarManager.getOperationsForType(pBrowseNavState.getParentNode()
          .getRepositoryName(), pBrowseNavState.getParentNode().getAssetTypeName(), pBrowseNavState.getToolbarState()
          .getOperationMenuState()));
    }

    // Do all ancestors.
    if (pAncestors != null)
    {
      for (NodeState ancestor : pAncestors)
      {
        ancestor.setPossibleOperations(pToolbarManager.getOperationsForType(ancestor.getRepositoryName(), ancestor
            .getAssetTypeName(), pBrowseNavState.getToolbarState().getOperationMenuState()));
      }
    }
  }
}
