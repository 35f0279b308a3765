package atg.remote.assetmanager.browse.service;

import atg.nucleus.logging.ApplicationLogging;
import atg.remote.assetmanager.browse.model.BrowseChangeState;
import atg.remote.assetmanager.browse.model.NodeState;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.selector.service.AssetNavigatorManager;
import atg.remote.assetmanager.selector.service.AssetNavigatorStateFactory;
import atg.remote.assetmanager.toolbar.model.SortMenuState;

import java.util.Collection;
import java.util.List;

/**
 * An interface that separates the concerns of browsing a repository's asset tree from the controller itself.
 */
public interface BrowseServiceProvider extends AssetNavigatorStateFactory, AssetNavigatorManager, ApplicationLogging
{

  // ---------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/BrowseServiceProvider.java#4 $$Change: 1179550 $";

  // ---------------------------------------------
  /**
   * Gets a parent (or parents) as objects for the show ups. Should context care about asset type? There are only a
   * certain set of parents (taxonomies) but that's not defined by the list assets service.
   * 
   * @param pAsset the id of the asset
   * @return the parent asset behind the id.
   * @throws if configured from user, a bad parent url will throw illegal arg exception or repository exception. This
   *           method returns a list of one parent (interface allows for returning multiple parents, leaving this route
   *           open)
   */
  List<Object> getParents(Object pAsset, boolean pBoolean) throws BrowseException;

  // ---------------------------------------------
  /**
   * 
   * @return true for the service providers that want a level of ancestors to display
   * 
   * @see BrowseService#initialize(BrowseServiceProvider, AssetSelectorState, ToolbarConfiguration)
   * @see BrowseService#getBrowseNavStateForContext(String)
   */
  boolean getShowAncestors();

  // --------------------------------------------
  /** Get list of children for particular page. */
  List<NodeState> getChildrenPage(BrowseContext pContext, int pIndex) throws BrowseException;

  /**
   * Get children URIs for a given asset ID (note: not the same as URI).
   * 
   * @param pNodeId - the node ID of the item whose children are to be gotten
   * @param pContext - the BrowseContext that makes this call
   * @return List of String URIs
   */
  List<String> getChildrenURIs(String pNodeId, BrowseContext pContext) throws BrowseException;

  // --------------------------------------------
  /**
   * Initialize browse context information before list of children is fetched.
   * 
   * @param pContext - the context state for this current repository.
   * @param pStartIndex - the index to start the listing from.
   * @return ListInfo object that describes the list of children.
   * @throws BrowseException
   */
  ListInfo initializeListInfo(BrowseContext pContext, int pStartIndex) throws BrowseException;

  // --------------------------------------------
  /**
   * Tests to see if a node in the browse tree is still valid. Good for lists obtained from repositories.
   * 
   * @param pNodeId the node id to be tested
   * @return true if still valid
   */
  boolean isNodeValid(String pNodeId) throws BrowseException;

  /**
   * Performs lookup of a node for an ID.
   * 
   * @param pNodeId the id whose node needs to be gotten
   * @param pProperty extended browse service state. This is provided in case the provider needs to know how to handle
   *          the tranformation of Id to Node. One example of where the property would be used is to distinguish between
   *          Parent or child node fetches.
   * @return the node from the given provider.
   */
  NodeState getNode(String pNodeId, BrowseContext pContext, String pProperty) throws BrowseException;

  // ----------------------------------------------
  /** Using the repository, get the possible child types for a given node. */
  Collection<String> getPossibleChildTypes(String pAssetType, boolean pIncludeSubtypes) throws BrowseException;

  // ----------------------------------------------
  /** Using the repository, get the possible parent types for a given asset type. */
  Collection<String> getPossibleParentTypes(String pAssetType, boolean pIncludeSubtypes) throws BrowseException;

  // ----------------------------------------------
  /**
   * Indicates whether the given (nodeId) node has children.
   * 
   * @param pNodeId - ID of node in question
   * @return boolean indicating presence of children
   * @throws BrowseException
   */
  boolean hasNeedyChildren(String pNodeId) throws BrowseException;

  // ---------------------------------------------
  /**
   * Indicates what is the root for this particular Context.
   * 
   * @param pContext - The current Context from where the root is looked up (specifically the repository parameter could
   *          be retrieved from there)
   * @return Id of the root for the context.
   * @throws IllegalArgumentException if pContext is <code>null</null>
   */
  String getRootId(BrowseContext pContext);

  // --------------------------------------------
  /** Checks the given asset type for a given repository and says if it is allowed to be one of the root assets. */
  boolean canTypeBeRoot(String pAssetType);

  // --------------------------------------------
  /**
   * Indicates if the given nodeId represents the root of the tree.
   */
  boolean isRoot(String pNodeId);

  // --------------------------------------------
  /**
   * Returns a list of types for the given asset family.
   * 
   * @param pIsRepository - flag indicating whether the id is repository of asset type
   * @param pContext - the context that make the call
   * @return List of string type names
   */
  List<String> getAssetTypes(boolean pIsRepository, BrowseContext pContext);

  // --------------------------------------------
  /**
   * Determine if children are order for a given node.
   */
  boolean isOrderedList(String pNodeId, BrowseContext pContext);

  // --------------------------------------------
  /**
   * Compares the currently selected page to new list results for all children and brands of the root nodes. Flags
   * indicates that the length of the list has shifted and a full refresh is needed. This is to determine if at a given
   * service provider level, whether the list contents have moved.
   * 
   * @param pRefresh - the refresh info with the parent information to jump to
   * @param pContext - the context state for this browse node tree
   * @param pChange - the in progress change result whose parent is to be modified (if needed)
   * @return boolean indicating that more than current page was compared
   * 
   * @see BrowseService#refresh(String, RefreshInfo, SortMenuState)
   */
  boolean refresh(RefreshInfo pRefresh, BrowseContext pContext, BrowseChangeState pChange) throws BrowseException;

  /**
   * Returns the asset family ID for this context.
   * 
   * @param pContext - the context for which an asset family should be returned.
   * @return the family ID of the asset.
   */
  String getAssetFamilyId(BrowseContext pContext);

  /**
   * Returns the site ID for this context.
   * 
   * @param pContext - the context for which the site ID should be returned.
   * @return the current site ID.
   */
  String getCurrentSiteId(BrowseContext pContext);

  // --------------------------------------------
  /**
   * Uses the currently set SortMenuState to determine the apply sort state ordering to taxonomy. A save is issued if
   * the view can accept edits (is not a virtual link)
   * 
   * @param pSortMenuState sort menu setting
   * @param pBrowseContext the browse context for holding flex state about browsing
   */
  void saveTaxonomy(SortMenuState pSortMenuState, BrowseContext pBrowseContext);

  /**
   * Is creation allowed for this BrowseServiceProvider.
   * 
   * @param pBrowseContext the browse context for holding flex state about browsing
   */
  boolean isCreateAllowed(BrowseContext pBrowseContext);

}
