package atg.remote.assetmanager.browse.service;

import atg.remote.assetmanager.browse.model.BrowseListPage;
import atg.remote.assetmanager.browse.model.BrowseNavState;
import atg.remote.assetmanager.selector.service.AssetNavigatorContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Browse Context.
 * 
 * This class extends the AssetNavigatorContext class
 * with additional fields needed to support browsing.
 * 
 * 
 */
public class BrowseContext
  extends AssetNavigatorContext
  implements BrowseConstants
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/BrowseContext.java#4 $$Change: 1179550 $";

  // Convenience methods.

  /**
   * Return BrowseServiceProvider.
   */
  public BrowseServiceProvider getBrowseServiceProvider() {
    // The constructor hands the superclass a BrowseServiceProvider, so this cast holds only while
    // getAssetNavigatorManager returns that same object.
    return (BrowseServiceProvider) getAssetNavigatorManager();
  }


  // Fields.

  /** Fake variable. */
  protected boolean mIsFake = false;

  /** The short id of the node currently being viewed. */
  protected String mParentNodeId;

  /**
   * The short ids of the list of ancestors of the
   * current node being viewed, with the nearest ancestors
   * listed first.  (When the current node is asset "c"
   * which has parent "b" which has parent "a", then ancestors
   * will be { "b", "a" }.)
   */
  protected List<String> mAncestorIds;

  /**
   * Maintains details about the list being viewed.
   */
  protected ListInfo mListInfo;

  /** 
   * Multiple toggle views currently selected. These can be both
   * grid/list/large icon views, or user toggle views.
   */
  protected Map<String, String> mViewToggleStates;

  /**
   * The current child lists being viewed.  For example,
   * if the parent node has many types of children, then
   * these children could be grouped and sorted by the type.
   * Each type (list) of children of the parent is maintained
   * in a BrowseListPage instance.
   */
  private List<BrowseListPage> mChildLists;

  // Accessors.

  /**
   * Set Fake variable.
   */
  public void setIsFake(boolean pIsFake) {
    mIsFake = pIsFake;
  }

  /**
   * Get Fake variable.
   */
  public boolean getIsFake() {
    return mIsFake;
  }

  /**
   * Set the parent node being viewed.
   */
  public void setParentNodeId(String pParentNodeId) {
    mParentNodeId = pParentNodeId;
  }

  /**
   * Get the parent node being viewed.
   */
  public String getParentNodeId() {
    return mParentNodeId;
  }

  /**
   * Set the list of ancestors of the parent.
   */
  public void setAncestorIds(List<String> pAncestorIds) {
    mAncestorIds = pAncestorIds;
  }

  /**
   * Get the list of ancestors of the parent.
   */
  public List<String> getAncestorIds() {
    // Created on first use so that drilldown and drillup can change the list directly; the live
    // list is returned, so callers' edits change this context.
    if (mAncestorIds == null) {
      mAncestorIds = new ArrayList<String>();
    }

    return mAncestorIds;
  }

  /**
   * Set the ListInfo for the bold breadcrumb type that is used in BCC.
   */
  public void setListInfo(ListInfo pListInfo) {
    mListInfo = pListInfo;
  }

  /**
   * Get the ListInfo for the bold breadcrumb type that is used in BCC.
   */
  public ListInfo getListInfo() {
    return mListInfo;
  }

  /**
   * Get view toggle states, currently used to track whether
   * child asset items are being viewed in a grid, list, or
   * large icon format.
   */
  public Map<String, String> getViewToggleStates() {
    // Created on first use; the live map is returned, so entries put by callers persist in this
    // context.
    if (mViewToggleStates == null) {
      mViewToggleStates = new HashMap<String, String>();
    }

    return mViewToggleStates;
  }

  /**
   * Set the current child lists being viewed.
   */
  public void setChildLists(List<BrowseListPage> pChildLists) {
    mChildLists = pChildLists;
  }

  /**
   * Return the current child lists being viewed.
   */
  public List<BrowseListPage> getChildLists() {
    return(mChildLists);
  }

  /**
   * Add the passed BrowseListPage to the current list
   * of child lists being viewed.
   */
  public void addChildList(BrowseListPage pChildList)
  {
    // drilldown and drillup reset the child lists to null, so the first add after a move starts a
    // fresh list.
    if (getChildLists() == null) {
      setChildLists(new ArrayList<BrowseListPage>());
    }
    getChildLists().add(pChildList);
  }

  BrowseNavState mBrowseNavState = null;
  
  public void setBrowseNavState(BrowseNavState pBrowseNavState) {
    mBrowseNavState = pBrowseNavState;
  }
  
  public BrowseNavState getBrowseNavState() {
    return mBrowseNavState;
  }

  // Constructors.
  /**
   * Constructor that sets the id of this context.
   */
  public
  BrowseContext (String pBrowseContextId,
                 BrowseServiceProvider pBrowseServiceProvider)
    throws BrowseException
  {
    super(pBrowseContextId, pBrowseServiceProvider);
  }

  // Other methods.

  /**
   * Drill down to the given node.
   */
  public void drilldown(String pNodeId) throws BrowseException
  {
    // Clears the pages of the old parent so they are not shown under the new one.
    setChildLists(null);

    if (getParentNodeId() != null) {
      // Pushing the old parent to the front keeps nearest-first order: viewing "b" with ancestors
      // { "a" }, drilldown("c") gives parent "c" and ancestors { "b", "a" }.
      getAncestorIds().add(0, getParentNodeId());
    }

    // A null id means drill down to the root that the provider supplies.
    if (pNodeId == null) {
      pNodeId = getBrowseServiceProvider().getRootId(this);
    }

    // Set the new parent node.
    setParentNodeId(pNodeId);

    // Set the listInfo to reflect the new parent node.
    mListInfo = getBrowseServiceProvider().initializeListInfo(this, -1);
  }

  /**
   * Drill up to the given node.
   */
  public void drillup(String pNodeId) throws BrowseException
  {
    setChildLists(null);

    // Get the ancestors' ids.
    List<String> ancs = getAncestorIds();

    // A null id means up one level, to the nearest ancestor.
    if (pNodeId == null && !ancs.isEmpty())
      pNodeId = ancs.get(0);

    // Scanning from the farthest ancestor, the first match and every nearer ancestor are removed,
    // and farther ones are kept unless isNodeValid rejects them. With ancestors { "c", "b", "a" },
    // drillup("b") gives parent "b" and ancestors { "a" }. If there is no match, the parent is
    // unchanged and only invalid ancestors are dropped.
    boolean foundit = false;
    List<Integer> removeIndices = new ArrayList<Integer>();

    // Go from the farthest ancestor to the nearest.
    for (int ii = (ancs.size() - 1); ii >= 0; ii--)
    {
      String id = ancs.get(ii);
      if (id.equals(pNodeId))
      {
        // Set the new parent node.
        setParentNodeId(pNodeId);
        foundit = true;
      }

      // Note all the farther ancestors for removal.
      if (foundit) {
        // Indices are collected in descending order, so removing them in that order never shifts
        // an index that is still pending.
        removeIndices.add(new Integer(ii));
      }
      else {

        if (!getBrowseServiceProvider().isNodeValid(id)) {
          removeIndices.add(new Integer(ii));
        }
      }
    }

    // Remove all the farther ancestor up to and including the
    // drill up child node.
    for (Integer ix : removeIndices) {
      // intValue() selects remove(int); passing the Integer would call remove(Object) and look for
      // an equal element instead.
      ancs.remove(ix.intValue());
    }

    String parentId= getParentNodeId();
    // If the resulting parent is no longer valid, the nearest remaining ancestor becomes the
    // parent and is popped from the list.
    if (!getBrowseServiceProvider().isNodeValid(parentId) && ancs != null && ancs.size() > 0){
      setParentNodeId(ancs.get(0));
      ancs.remove(0);
      
    }

    // Set the listInfo to reflect the new parent node.
    mListInfo = getBrowseServiceProvider().initializeListInfo(this, -1);
  }

  /**
   * Updates the state of the view toggle id to indicate 
   * which view is now being shown.
   * @param pViewToggleId - String
   * @param pViewId - String
   */
  public void setToggledView(String pViewToggleId, String pViewId) {
    if (mViewToggleStates == null) {
      mViewToggleStates = new HashMap<String, String>();
    }

    // A later call with the same toggle id overwrites the earlier view.
    mViewToggleStates.put(pViewToggleId, pViewId);
  }
  
  /**
   * Determines if the passed assetType (for parent node only!) is an ordered list
   * @param  pAssetType
   * @return boolean
   */
  @Override
  public boolean isOrderedList(String pAssetType) {
    return getBrowseServiceProvider().isOrderedList(pAssetType, this);
  }


  /**
   * Gets the asset types managed by this manager.
   * @param pActualTypesOnly - If true, only actual types are returned 
   * (types that have the "isContainer" parameter set to "false").
   *
   * @return The arraylist of asset types managed by this manager.
   */
  @Override
  public List<String> getAssetTypes(boolean pActualTypesOnly) {
    return getBrowseServiceProvider().getAssetTypes(pActualTypesOnly, this);
  }
  
  /**
   * The XDMID URN AssetTypeFamily for this
   * category asset.
   */
   @Override
   public String getAssetFamilyId() {
     return getBrowseServiceProvider().getAssetFamilyId(this);
   }
   
  /**
   * Returns the pane name appropriate for this context.
   *
   * @return The name of the pane.
   */
  @Override
  public String getPaneName() {
    // Always "browse", whatever node or list is being viewed.
    return PANE_NAME_BROWSE;
  }
  
  @Override
  public boolean isCreateAllowed()
  {
    return getBrowseServiceProvider().isCreateAllowed(this);
  }  
}
