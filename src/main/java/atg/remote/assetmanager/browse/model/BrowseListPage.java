package atg.remote.assetmanager.browse.model;

import java.util.List;

/**
 * State bean with all content for a paged listing of Asset Browse nodes.
 *
 * @type:<code>atg.remote.assetmanager.browse.model.BrowseListPage</code>
 */
public class BrowseListPage {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/model/BrowseListPage.java#4 $$Change: 1179550 $";

    /**
     * Total number of nodes in the item list.
     */
    private Integer mTotalCount;
    /**
     * Integer index into the child list for this page. This will be the index into the total set for content in the list.
     */
    private Integer mIndex;
    /**
     * List of nodes in the list - the actual page of child contents of the containing node.
     */
    private List<NodeState> mItems;

    //------------------------------------
    /**
     * Constructor
     */
    public BrowseListPage() {
    }

    //------------------------------------
    /**
     * Set the total number of nodes in the item list
     * 
     * @param pTotalCount - total number of nodes
     */
    public void setTotalCount(Integer pTotalCount) {
        // Boxed, so null means the total was never set, which is distinct from zero. Unboxing an
        // unset value into an int throws NullPointerException.
        mTotalCount = pTotalCount;
    }

    //------------------------------------
    /**
     * Get the total number of nodes in the item list
     * 
     * @return total number of nodes
     */
    public Integer getTotalCount() {
        return mTotalCount;
    }

    //------------------------------------
    /**
     * Set the integer index into the child list for this page. This will be the index into the total set for content in the list
     * 
     * @param pIndex - index of page
     */
    public void setIndex(Integer pIndex) {
        // A position within the full set of mTotalCount nodes, not a count of pages. It is null
        // until set.
        mIndex = pIndex;
    }

    //------------------------------------
    /**
     * Get the integer index into the child list for this page. This will be the index into the total set for content in the list
     * 
     * @return index of page
     */
    public Integer getIndex() {
        return mIndex;
    }

    //------------------------------------
    /**
     * Set the list of nodes in the list - the actual page of child contents of the containing node
     * 
     * @param pItems - List of page list items
     */
    public void setItems(List<NodeState> pItems) {
        // Holds only the current page, so its size can be smaller than the total count. The list
        // is stored as given, not copied.
        mItems = pItems;
    }

    //------------------------------------
    /**
     * Get the list of nodes in the list - the actual page of child contents of the containing node
     * 
     * @return List of page list items
     */
    public List<NodeState> getItems() {
        return mItems;
    }

}
