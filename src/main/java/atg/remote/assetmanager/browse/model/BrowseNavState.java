package atg.remote.assetmanager.browse.model;

import atg.remote.assetmanager.selector.model.AssetNavigatorState;

import java.util.List;

/**
 * State bean used to send navigation state representation across the wire to the UI.
 *
 * @type:<code>atg.remote.assetmanager.browse.model.BrowseNavState</code>
 */
public class BrowseNavState extends AssetNavigatorState {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/model/BrowseNavState.java#4 $$Change: 1179550 $";
    /**
     * The browse context changes only through this setter; nothing here ties it to the parent node
     * or the ancestors.
     */
    private String mBrowseContextId;
    private List<NodeState> mAncestors;
    private NodeState mParentNode;
    /**
     * Carries a single page of children plus the total count, not the whole child set.
     */
    private BrowseListPage mChildList;
    /**
     * A primitive, so it defaults to false. A new state shows no ancestors until this is set.
     */
    private boolean mShowAncestors;
    /**
     * A list of class names, not renderer objects, so it can be sent across the wire as plain
     * strings.
     */
    private List<String> mNodeRenderers;
    /**
     * Meant to be read only when the parent has no children; nothing here clears it when children
     * are present.
     */
    private String mNoItemsMessage;
    private String mCurrentSiteId;
    // If true, the list contained in the parentNode should be considered to
    // contain the root
    private boolean mAtRoot;

    //------------------------------------
    /**
     * Constructor
     */
    public BrowseNavState() {
    }

    //------------------------------------
    /**
     * Set browse context node id for the entire nav state. This is the node backing the level the browse component is set to be
     * viewing, based on where the user last drilled in.
     * 
     * @param pBrowseContextId - id of browse context node
     */
    public void setBrowseContextId(String pBrowseContextId) {
        mBrowseContextId = pBrowseContextId;
    }

    //------------------------------------
    /**
     * Get browse context node id for the entire nav state. This is the node backing the level the browse component is set to be viewing,
     * based on where the user last drilled in.
     * 
     * @return id of browse context node
     */
    public String getBrowseContextId() {
        return mBrowseContextId;
    }

    //------------------------------------
    /**
     * Set the ancestor list for the current navigation state.
     * 
     * @param pAncestors - List of ancestor nodes for the current node.
     */
    public void setAncestors(List<NodeState> pAncestors) {
        // Stores the caller's list itself, so later changes to that list show through
        // getAncestors.
        mAncestors = pAncestors;
    }

    //------------------------------------
    /**
     * Get the ancestor list for the current navigation state.
     * 
     * @return List of ancestor nodes for the current node.
     */
    public List<NodeState> getAncestors() {
        return mAncestors;
    }

    //------------------------------------
    /**
     * Set parent node for the current node/children.
     * 
     * @param pParentNode - Parent node for the current node/children.
     */
    public void setParentNode(NodeState pParentNode) {
        mParentNode = pParentNode;
    }

    //------------------------------------
    /**
     * Get parent node for the current node/children.
     * 
     * @return parent node for the current node/children.
     */
    public NodeState getParentNode() {
        return mParentNode;
    }

    //------------------------------------
    /**
     * Set the list of children current node.
     * 
     * @param pChildList - List of children for the current node.
     */
    public void setChildList(BrowseListPage pChildList) {
        // Null means no child page was supplied, which is not the same as an empty page.
        mChildList = pChildList;
    }

    //------------------------------------
    /**
     * Get the list of children current node.
     * 
     * @return List of children for the current node.
     */
    public BrowseListPage getChildList() {
        return mChildList;
    }

    //------------------------------------
    /**
     * Set flag indicating that the ancestor list should be viewed; set to false in root level.
     * 
     * @param pShowAncestors - boolean flag indicating that the ancestor list should be viewed
     */
    public void setShowAncestors(boolean pShowAncestors) {
        mShowAncestors = pShowAncestors;
    }

    //------------------------------------
    /**
     * return flag indicating that the ancestor list should be viewed; set to false in root level.
     * 
     * @return boolean flag indicating that the ancestor list should be viewed
     */
    public boolean getShowAncestors() {
        return mShowAncestors;
    }

    //------------------------------------
    /**
     * share the node renderer classes used to render ancestor/parent/child nodes across the wire
     * 
     * @param pNodeRenderers - List of renderer class names
     */
    public void setNodeRenderers(List<String> pNodeRenderers) {
        // Stored as given, not copied.
        mNodeRenderers = pNodeRenderers;
    }

    //------------------------------------
    /**
     * return the node renderer classes used to render ancestor/parent/child nodes across the wire
     * 
     * @return List of renderer class names
     */
    public List<String> getNodeRenderers() {
        return mNodeRenderers;
    }

    //------------------------------------
    /**
     * Set localized information message describing reason for empty list if the current parent in the navigation state has no children, a
     * message is returned to the UI explaining why this is the case.
     * 
     * @param pNoItemsMessage - No Items in Browser message
     */
    public void setNoItemsMessage(String pNoItemsMessage) {
        mNoItemsMessage = pNoItemsMessage;
    }

    //------------------------------------
    /**
     * Get localized information message describing reason for empty list if the current parent in the navigation state has no children, a
     * message is returned to the UI explaining why this is the case.
     * 
     * @return No Items in Browser message
     */
    public String getNoItemsMessage() {
        return mNoItemsMessage;
    }

    //------------------------------------
    /**
     * Set the id of the currently selected site.
     */
    public void setCurrentSiteId(String pCurrentSiteId) {
        // Null until set; nothing here checks the id against known sites.
        mCurrentSiteId = pCurrentSiteId;
    }

    //------------------------------------
    /**
     * get the id of the currently selected site.
     */
    public String getCurrentSiteId() {
        return mCurrentSiteId;
    }

    //------------------------------------
    /**
     * Set the flag indicating whether the list associated with the current parent node contains the browse context root.
     */
    public void setAtRoot(boolean pAtRoot) {
        mAtRoot = pAtRoot;
    }

    //------------------------------------
    /**
     * Get the flag indicating whether the list associated with the current parent node contains the browse context root.
     */
    public boolean getAtRoot() {
        return mAtRoot;
    }

}
