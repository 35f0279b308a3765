package atg.remote.assetmanager.browse.model;

import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.toolbar.model.OperationState;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Bean representation of a AssetManager Browse node for the Browse layer. Represents the state for nodes representing any class of
 * repository, site, versionable or non-versioned objects in the tree.
 *
 * @type:<code>atg.remote.assetmanager.browse.model.NodeState</code>
 */
public class NodeState implements SimpleAsset {
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/model/NodeState.java#4 $$Change: 1179550 $";
    // unique id of the node within the tree
    private String mNodeId = null;
    // Id of the asset backing this node
    private String mAssetId = null;
    // URI for the node as used by DAF to look it up
    private String mAssetURI = null;
    // Label to use in the various navigation views.
    private String mLabel = null;
    // Workflow status if the node is an asset or null otherwise
    private String mStatus = null;
    // The renderer class used to render this node
    private String mNodeRenderer = null;
    // Asset Icon for this node. May be null if there is no icon
    private Object mIcon = null;
    // The default type-specific attributes for this node. If this is an
    // instance of DAFAsset, may be null if not specified
    private Map<String, Object> mPropertyMap = null;
    // Number of children of this node
    private int mChildCount = -1;
    // True if this node is a leaf and thus not drillable
    private boolean mIsLeaf = false;
    // True if this node is selectable for preview/open
    private boolean mIsSelectable = true;
    // True if the browse context changes when this node is drilled into
    private boolean mChangeContextOnDrillDown = false;
    // Set of property names that need to reload.
    private Set<String> mNodeRefreshPropertyNames = null;
    // Set of property names that, when changed, must cause the list view to
    // refresh. May be null if the set is the same as the
    // refreshPropertyNames for the overall renderer
    private Set<String> mListRefreshPropertyNames = null;
    // Property names that may be changed via a beanbox dialog
    private Set<String> mGeneralRefreshPropertyNames = null;
    // Repository Path of the asset within its repository. Null if this isn't an asset
    private String mRepositoryPath = null;
    /**
     * Like mRepositoryPath, this is null when the node is not an asset.
     */
    private String mRepositoryName = null;
    // Type of the node if an asset. Null if not an asset.
    private String mAssetTypeName = null;
    /**
     * The display form of mAssetTypeName. The two are set separately and are not kept in step.
     */
    private String mAssetTypeDisplayName = null;
    // Possible types of objects which can be created in this node
    private Collection<String> mPossibleChildTypes = null;
    // Possible types of objects which can hold instances of this node
    private Collection<String> mPossibleParentTypes = null;
    // The label to use in sorting this node
    private String mSortLabel;
    // Whether to allow load (open) on this node
    private boolean mAllowLoad = true;
    // Whether this node is read-only
    private boolean mReadOnly = true;
    // Possible operations for this node
    private Collection<OperationState> mPossibleOperations;

    // Whether this node can be picked, with respect to the
    // pickable types of a selection dialog.
    private boolean mPickable = true;

    /**
     * Null until set; no default image is supplied.
     */
    private String mPreviewImageURL;

    //------------------------------------
    /**
     * Constructor
     */
    public NodeState() {
    }

    //------------------------------------
    /**
     * Set the unique id of the node within the tree
     * 
     * @param pNodeId - unique id of the node
     */
    public void setNodeId(String pNodeId) {
        // Separate from the asset id. Setting one never changes the other, so a node can have a
        // node id and no asset id.
        mNodeId = pNodeId;
    }

    //------------------------------------
    /**
     * get the unique id of the node within the tree
     * 
     * @return unique id of the node
     */
    public String getNodeId() {
        return mNodeId;
    }

    //------------------------------------
    /**
     * Set the unique asset id for the nodestate
     * 
     * @param pId - unique id for the nodestate
     */
    @Override
    public void setId(String pId) {
        // setId and setAssetId write the same field, so the SimpleAsset id and the asset id are
        // always equal, and whichever call comes last wins.
        mAssetId = pId;
    }

    //------------------------------------
    /**
     * get the unique asset id for the nodestate
     * 
     * @return - unique id for the nodestate
     */
    @Override
    public String getId() {
        // Reads the same field as getAssetId.
        return mAssetId;
    }

    //------------------------------------
    /**
     * Set the unique asset id for the nodestate
     * 
     * @param pAssetId - unique id for the nodestate
     */
    public void setAssetId(String pAssetId) {
        // Alias of setId, so the value is also exposed as the assetId bean property.
        mAssetId = pAssetId;
    }

    //------------------------------------
    /**
     * get the unique asset id for the nodestate
     * 
     * @return - unique id for the nodestate
     */
    public String getAssetId() {
        return mAssetId;
    }

    //-------------------------------------
    /**
     * <p>
     * Transient row URI of the asset. Use this property only in transient state, for example while passing information between pages.
     * </p>
     * 
     * <p>
     * URI for the node as used by DAF to look it up
     * </p>
     * 
     * @param pAssetURI the URI of the asset
     */
    @Override
    public void setAssetURI(String pAssetURI) {
        // Stored as given; nothing here checks that it agrees with mAssetId or mRepositoryPath.
        mAssetURI = pAssetURI;
    }

    //-------------------------------------
    /**
     * <p>
     * Transient row URI of the asset. Use this property only in transient state, for example while passing information between pages.
     * </p>
     * 
     * <p>
     * URI for the node as used by DAF to look it up
     * </p>
     * 
     * @return the URI of the asset
     */
    @Override
    public String getAssetURI() {
        return mAssetURI;
    }

    //------------------------------------
    /**
     * Set the label to use in the various navigation views
     * 
     * @param pLabel - label to use in views
     */
    public void setLabel(String pLabel) {
        // Shares its field with setDisplayName, so setting the label also changes the display
        // name, and the other way round. It leaves mSortLabel unchanged.
        mLabel = pLabel;
    }

    //------------------------------------
    /**
     * Get the label to use in the various navigation views
     * 
     * @return label to use in views
     */
    public String getLabel() {
        return mLabel;
    }

    //------------------------------------
    /**
     * Set the workflow status if the node is an asset or null otherwise
     * 
     * @param pStatus - workflow status string
     */
    public void setStatus(String pStatus) {
        mStatus = pStatus;
    }

    //------------------------------------
    /**
     * Get the workflow status if the node is an asset or null otherwise
     * 
     * @return workflow status string
     */
    public String getStatus() {
        return mStatus;
    }

    //------------------------------------
    /**
     * Set the renderer class used to render this node
     * 
     * @param pNodeRenderer - renderer class used to render this node
     */
    public void setNodeRenderer(String pNodeRenderer) {
        mNodeRenderer = pNodeRenderer;
    }

    //------------------------------------
    /**
     * Get the renderer class used to render this node
     * 
     * @return renderer class used to render this node
     */
    public String getNodeRenderer() {
        return mNodeRenderer;
    }

    //------------------------------------
    /**
     * <p>
     * Transient icon for the node. Use this property only in transient state, for example while passing information between pages.
     * </p>
     * 
     * <p>
     * Asset Icon for this node. May be null if there is no icon
     * </p>
     * 
     * @param pIcon the icon
     */
    @Override
    public void setIcon(Object pIcon) {
        // Typed as Object, so any icon representation can be carried; null means no icon.
        mIcon = pIcon;
    }

    //-------------------------------------
    /**
     * <p>
     * Transient icon for the node. Use this property only in transient state, for example while passing information between pages.
     * </p>
     * 
     * <p>
     * Asset Icon for this node. May be null if there is no icon
     * </p>
     * 
     * @return the icon
     */
    @Override
    public Object getIcon() {
        return mIcon;
    }

    //------------------------------------
    /**
     * The default type-specific attributes for this node. If this is an instance of DAFAsset, may be null if not specified
     * 
     * @param pProperties - default type-specific attributes for this node
     */
    public void setPropertyMap(Map<String, Object> pProperties) {
        // Stores the caller's map itself, so later changes to that map show through
        // getPropertyMap.
        mPropertyMap = pProperties;
    }

    //------------------------------------
    /**
     * get the default type-specific attributes for this node. If this is an instance of DAFAsset, may be null if not specified
     * 
     * @return default type-specific attributes for this node
     */
    public Map<String, Object> getPropertyMap() {
        return mPropertyMap;
    }

    //------------------------------------
    /**
     * set the number of children of this node.
     * 
     * @param pChildCount - number of children
     */
    public void setChildCount(int pChildCount) {
        // The field starts at -1, which no real count can equal, so -1 marks a count that was
        // never set, distinct from a node with zero children.
        mChildCount = pChildCount;
    }

    //------------------------------------
    /**
     * get the number of children of this node.
     * 
     * @return number of children
     */
    public int getChildCount() {
        return mChildCount;
    }

    //------------------------------------
    /**
     * sets the flag indicating whether this node is a leaf and thus not drillable
     * 
     * @param pIsLeaf - flag indicating whether this node is a leaf
     */
    public void setIsLeaf(boolean pIsLeaf) {
        // Independent of mChildCount; neither setter touches the other, so the two values may
        // disagree.
        mIsLeaf = pIsLeaf;
    }

    //------------------------------------
    /**
     * get the flag indicating whether this node is a leaf and thus not drillable
     * 
     * @return flag indicating whether this node is a leaf
     */
    public boolean getIsLeaf() {
        return mIsLeaf;
    }

    //------------------------------------
    /**
     * Set True if this node is selectable for preview/open
     * 
     * @param pIsSelectable - boolean indicating whether this node is selectable
     */
    public void setIsSelectable(boolean pIsSelectable) {
        // Defaults to true, so every node is selectable unless this is called with false.
        mIsSelectable = pIsSelectable;
    }

    //------------------------------------
    /**
     * return True if this node is selectable for preview/open
     * 
     * @return true if this node is selectable
     */
    public boolean getIsSelectable() {
        return mIsSelectable;
    }

    //------------------------------------
    /**
     * set the flag indicating whether the browse context changes when this node is drilled into.
     * 
     * @param pChangeContextOnDrillDown - boolean which should be true if the browse context changes after drilling down
     */
    public void setChangeContextOnDrillDown(boolean pChangeContextOnDrillDown) {
        // Defaults to false, so drilling into a node keeps the current context unless this is set.
        mChangeContextOnDrillDown = pChangeContextOnDrillDown;
    }

    //------------------------------------
    /**
     * Return true if the browse context changes when this node is drilled into.
     * 
     * @return true if drilling down will change the browse context
     */
    public boolean getChangeContextOnDrillDown() {
        return mChangeContextOnDrillDown;
    }

    //------------------------------------
    /**
     * set the set of property names that, when changed, must cause the list view to refresh. Null if the set is the same as the
     * refreshPropertyNames for the overall renderer
     * 
     * @param pListRefreshPropertyNames - set of property names that force a navigation refresh of the list page
     */
    public void setListRefreshPropertyNames(Set<String> pListRefreshPropertyNames) {
        // Stores the caller's set itself; null is kept, not replaced by an empty set.
        mListRefreshPropertyNames = pListRefreshPropertyNames;
    }

    //------------------------------------
    /**
     * get the set of property names that, when changed, must cause the list view to refresh. Null if the set is the same as the
     * refreshPropertyNames for the overall renderer
     * 
     * @return set of property names that force a navigation refresh of the list page
     */
    public Set<String> getListRefreshPropertyNames() {
        return mListRefreshPropertyNames;
    }

    //----------------------------
    /**
     * set the names of the properties that might be updated by the beanbox dialog.
     * 
     * @param pGeneralRefreshPropertyNames - names of the properties that might be updated by the beanbox dialog
     */
    public void setGeneralRefreshPropertyNames(Set<String> pGeneralRefreshPropertyNames) {
        // Stored as given and null by default; no empty set is substituted.
        mGeneralRefreshPropertyNames = pGeneralRefreshPropertyNames;
    }

    //----------------------------
    /**
     * get the names of the properties that might be updated by the beanbox dialog.
     * 
     * @return names of the properties that might be updated by the beanbox dialog
     */
    public Set<String> getGeneralRefreshPropertyNames() {
        return mGeneralRefreshPropertyNames;
    }

    //------------------------------------
    /**
     * Set the repository path of the asset within its repository. Null if this isn't an asset
     * 
     * @param pRepositoryPath the repository path of the node.
     */
    public void setRepositoryPath(String pRepositoryPath) {
        // Null marks a node that is not an asset, so callers test for null rather than for an
        // empty path.
        mRepositoryPath = pRepositoryPath;
    }

    //------------------------------------
    /**
     * Return the repository path of the asset within its repository. Null if this isn't an asset
     * 
     * @return the repository path of the node.
     */
    public String getRepositoryPath() {
        return mRepositoryPath;
    }

    //------------------------------------
    /**
     * Set the repository name of the asset within its parent repository. Null if this isn't an asset
     * 
     * @param pRepositoryName the repository name.
     */
    public void setRepositoryName(String pRepositoryName) {
        mRepositoryName = pRepositoryName;
    }

    //------------------------------------
    /**
     * Get the repository name of the asset within its parent repository. Null if this isn't an asset
     * 
     * @return repository name of the node.
     */
    public String getRepositoryName() {
        return mRepositoryName;
    }

    //------------------------------------
    /**
     * Set the type of the node if an asset. Null if not an asset.
     * 
     * @param pAssetTypeName the name of the asset type for the node.
     */
    public void setAssetTypeName(String pAssetTypeName) {
        mAssetTypeName = pAssetTypeName;
    }

    //------------------------------------
    /**
     * Get the type of the node if an asset. Null if not an asset.
     * 
     * @return the name of the asset type for the node.
     */
    public String getAssetTypeName() {
        return mAssetTypeName;
    }

    //------------------------------------
    /**
     * Set the display name of the node's type if an asset.
     * 
     * @param pAssetTypeDisplayName the display name of the asset type for the node.
     */
    public void setAssetTypeDisplayName(String pAssetTypeDisplayName) {
        mAssetTypeDisplayName = pAssetTypeDisplayName;
    }

    //------------------------------------
    /**
     * Get the display name of the node's type if an asset.
     * 
     * @return the display name of the asset type for the node.
     */
    public String getAssetTypeDisplayName() {
        return mAssetTypeDisplayName;
    }

    //------------------------------------
    /**
     * Set the set of possible child types for this node.
     * 
     * @param pPossibleChildTypes possible classes which can be instantiated in the body of this node
     */
    @Override
    public void setPossibleChildTypes(Collection<String> pPossibleChildTypes) {
        // Stored as given, with no copy or de-duplication; null stays null.
        mPossibleChildTypes = pPossibleChildTypes;
    }

    //------------------------------------
    /**
     * Get the set of possible child types for this node.
     * 
     * @return possible classes which can be instantiated in the body of this node
     */
    @Override
    public Collection<String> getPossibleChildTypes() {
        return mPossibleChildTypes;
    }

    //------------------------------------
    /**
     * Set the set of possible parent types for this node.
     * 
     * @param pPossibleParentTypes possible classes which house this object
     */
    @Override
    public void setPossibleParentTypes(Collection<String> pPossibleParentTypes) {
        mPossibleParentTypes = pPossibleParentTypes;
    }

    //------------------------------------
    /**
     * Get the set of possible parent types for this node.
     * 
     * @return possible classes which house this object
     */
    @Override
    public Collection<String> getPossibleParentTypes() {
        return mPossibleParentTypes;
    }

    //------------------------------------
    /**
     * set the sort label to be used on this object.
     * 
     * @param pSortLabel the sort label
     */
    public void setSortLabel(String pSortLabel) {
        // Kept apart from mLabel. setLabel and setDisplayName leave it alone, so it stays null
        // unless set here.
        mSortLabel = pSortLabel;
    }

    //------------------------------------
    /**
     * get the sort label to be used on this object.
     * 
     * @return the sort label
     */
    public String getSortLabel() {
        return mSortLabel;
    }

    //------------------------------------
    /**
     * Set flag for whether the node may be opened. Defaults to true.
     * 
     * @param pAllowLoad whether to allow opening of an object
     */
    public void setAllowLoad(boolean pAllowLoad) {
        // Defaults to true, so a node can be opened unless this is called with false.
        mAllowLoad = pAllowLoad;
    }

    //------------------------------------
    /**
     * get flag for whether the node may be opened. Defaults to true.
     * 
     * @return whether to allow opening of an object
     */
    public boolean getAllowLoad() {
        return mAllowLoad;
    }

    //------------------------------------
    /**
     * set flag for whether the node is read-only. Defaults to true.
     * 
     * @param pReadOnly whether the object is read-only
     */
    public void setReadOnly(boolean pReadOnly) {
        // Defaults to true, so a new node is read-only until this is called with false.
        mReadOnly = pReadOnly;
    }

    //------------------------------------
    /**
     * get flag for whether the node is read-only. Defaults to true.
     * 
     * @return whether the object is read-only
     */
    public boolean getReadOnly() {
        return mReadOnly;
    }

    //-------------------------------------
    /**
     * Set the display name for the asset.
     * 
     * @param pDisplayName - the name to use the UI
     */
    @Override
    public void setDisplayName(String pDisplayName) {
        // Writes mLabel, the same field as setLabel; there is no separate display-name field.
        mLabel = pDisplayName;
    }

    //-------------------------------------
    /**
     * Return the display name for the asset.
     * 
     * @return the name to use the UI
     */
    @Override
    public String getDisplayName() {
        // Always returns the same value as getLabel.
        return mLabel;
    }

    //-------------------------------------
    /**
     * Set the operations that can be performed on this asset.
     * 
     * @param pPossibleOperations the operations to report as possible for the asset
     */
    @Override
    public void setPossibleOperations(Collection<OperationState> pPossibleOperations) {
        // Stored as given and null until set; null is not replaced by an empty collection.
        mPossibleOperations = pPossibleOperations;
    }

    //-------------------------------------
    /**
     * Return the operations that can be performed on this asset.
     * 
     * @return the operations to report as possible for the asset
     */
    @Override
    public Collection<OperationState> getPossibleOperations() {
        return mPossibleOperations;
    }

    /**
     * Returns true if the NodeState is to be treated as pickable with respect to a selection dialog's pickable types. Defaults to
     * true.
     *
     * @see #setPickable
     */
    public boolean isPickable() {
        // Uses the is prefix, so under JavaBeans naming the property is pickable. Flags like
        // getIsLeaf instead give property names that begin with is. Defaults to true.
        return mPickable;
    }

    /**
     * Sets whether the NodeState is treated as pickable with respect to a selection dialog's pickable types.
     *
     * @see #isPickable
     */
    public void setPickable(boolean pPickable) {
        mPickable = pPickable;
    }

    //------------------------------------
    /**
     * Set Preview Image URL
     * 
     * @param pPreviewImageURL the preview image URL
     */
    public void setPreviewImageURL(String pPreviewImageURL) {
        mPreviewImageURL = pPreviewImageURL;
    }

    //-------------------------------------
    /**
     * Get Preview Image URL
     * 
     * @return preview image URL
     */
    public String getPreviewImageURL() {
        return mPreviewImageURL;
    }

}
