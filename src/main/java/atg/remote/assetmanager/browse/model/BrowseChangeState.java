package atg.remote.assetmanager.browse.model;

import java.util.ArrayList;
import java.util.List;

/**
 * State bean used by the browse layer to communicate changes to the state of the repository browser.
 *
 * @type:<code>atg.remote.assetmanager.browse.model.BrowseChangeState</code>
 */
public class BrowseChangeState {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/model/BrowseChangeState.java#4 $$Change: 1179550 $";

    /**
     * boolean flag which indicates whether the entire tree should be discarded and replaced as part of the current
     * refresh.
     * 
     *
     */
    private boolean mNeedFullRefresh;

    /**
     * current state of the Browse tree
     * 
     *
     */
    private BrowseNavState mBrowseNavState;

    /**
     * boolean flag which indicates whether the ancestor list should be refreshed; if this flag is set, getAncestors() should return
     * the new set of nodes to use as the ancestors.
     * 
     *
     */
    private boolean mRefreshAncestorList;

    /**
     * List of ancestor nodes to use to replace the current list of ancestors
     * 
     *
     */
    private List<NodeState> mAncestors;

    /**
     * parent node to use to replace the current parent
     * 
     *
     */
    private NodeState mParentNode;

    /**
     * List of child nodes to use to replace the current list of children
     * 
     *
     */
    private List<NodeState> mChildren;

    //------------------------------------
    /**
     * Constructor
     */
    public BrowseChangeState() {
    }

    //------------------------------------
    /**
     * Set the flag indicating that the tree should be completely refreshed (i.e. the tree state should be discarded and replaced).
     * 
     * @param pNeedFullRefresh - boolean flag which indicates whether the current navigation state is invalid and should be refreshed
     */
    public void setNeedFullRefresh(boolean pNeedFullRefresh) {
        // The setters never affect one another, so setting this flag leaves the ancestors, parent
        // and children lists as they were.
        mNeedFullRefresh = pNeedFullRefresh;
    }

    //------------------------------------
    /**
     * Get the flag indicating that the tree should be completely refreshed (i.e. the tree state should be discarded and replaced).
     * 
     * @return boolean flag which indicates whether the current navigation state is invalid and should be refreshed
     */
    public boolean getNeedFullRefresh() {
        return mNeedFullRefresh;
    }

    //------------------------------------
    /**
     * Set the state of the browse tree.
     * 
     * @param pBrowseNavState - the new Browse navigator state
     */
    public void setBrowseNavState(BrowseNavState pBrowseNavState) {
        // Stored as given; null means no navigator state is carried.
        mBrowseNavState = pBrowseNavState;
    }

    //------------------------------------
    /**
     * Get the state of the browse tree.
     * 
     * @return the new Browse navigator state
     */
    public BrowseNavState getBrowseNavState() {
        return mBrowseNavState;
    }

    //------------------------------------
    /**
     * Set the flag indicating whether the ancestors set should replace the currently viewed ancestor nodes.
     * 
     * @param pRefreshAncestorList - boolean flag which indicates whether the ancestors set should be used as the new set of ancestors
     */
    public void setRefreshAncestorList(boolean pRefreshAncestorList) {
        // Independent of mAncestors. Neither setAncestors nor addAncestor sets this flag, so a
        // caller supplying new ancestors must set it as well.
        mRefreshAncestorList = pRefreshAncestorList;
    }

    //------------------------------------
    /**
     * get the flag indicating whether the ancestors set should replace the currently viewed ancestor nodes
     * 
     * @return boolean flag which indicates whether the ancestors set should be used as the new set of ancestors
     */
    public boolean getRefreshAncestorList() {
        return mRefreshAncestorList;
    }

    //------------------------------------
    /**
     * set the list of ancestors to use to replace the currently viewed ancestor nodes.
     * 
     * @param pAncestors - List of ancestor nodes to use to replace the current list of ancestors
     */
    public void setAncestors(List<NodeState> pAncestors) {
        // Stores the caller's list itself. A later addAncestor appends to that same list, and
        // throws UnsupportedOperationException if the list cannot be modified.
        mAncestors = pAncestors;
    }

    //------------------------------------
    /**
     * return the list of ancestors to use to replace the currently viewed ancestor nodes.
     * 
     * @return List of ancestor nodes to use to replace the current list of ancestors
     */
    public List<NodeState> getAncestors() {
        // Returns the stored list, not a copy. It is null until setAncestors or addAncestor is
        // called.
        return mAncestors;
    }

    //------------------------------------
    /**
     * Set the new parent node.
     * 
     * @param pParentNode - parent node to use to replace the current parent
     */
    public void setParentNode(NodeState pParentNode) {
        // Stored as given; null means no replacement parent.
        mParentNode = pParentNode;
    }

    //------------------------------------
    /**
     * Get the new parent node.
     * 
     * @return parent node to use to replace the current parent
     */
    public NodeState getParentNode() {
        return mParentNode;
    }

    //------------------------------------
    /**
     * Set the new set of children nodes to use to replace the currently viewed children.
     * 
     * @param pRefreshChildren - List of child nodes to use to replace the current list of children
     */
    public void setChildren(List<NodeState> pRefreshChildren) {
        // Stores the caller's list itself. A later addChild appends to it, so the caller's list
        // changes as well.
        mChildren = pRefreshChildren;
    }

    //------------------------------------
    /**
     * Get the new set of children nodes to use to replace the currently viewed children.
     * 
     * @return List of child nodes to use to replace the current list of children
     */
    public List<NodeState> getChildren() {
        // Returns the stored list, not a copy. It is null until setChildren or addChild is called.
        return mChildren;
    }

    //-------------------------------------
    /**
     * Add an ancestor to the ancestors list. Create the ancestors list if it doesn't already exist.
     * 
     * @param pAncestor - ancestor node to add to ancestor list
     */
    public void addAncestor(NodeState pAncestor) {
        // The list is created lazily, so a state that never received an ancestor reports null
        // rather than an empty list.
        if (mAncestors == null)
            mAncestors = new ArrayList<>();
        // Duplicates and null nodes are accepted, and insertion order is kept.
        mAncestors.add(pAncestor);
    }

    //-------------------------------------
    /**
     * Add an child to the children list. Create the children list if it doesn't already exist.
     * 
     * @param pChild - child to add to children list
     */
    public void addChild(NodeState pChild) {
        // Created lazily, as with ancestors; null means no child was ever added or set.
        if (mChildren == null)
            mChildren = new ArrayList<>();
        // Duplicates and null nodes are accepted, and insertion order is kept.
        mChildren.add(pChild);
    }
}
