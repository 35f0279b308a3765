/*
 * Serves a repository asset tree browser whose shape comes from an XML definition file, parsed
 * into a BrowseConfiguration when the service starts and consulted by nearly every method
 * afterwards. A node is either a configured browse element, such as an item, folder, links block
 * or view, or an asset URI that may carry "_IN_LIST_" and "_CONTEXT_" suffixes naming its list
 * definition and drill-down parent. initializeListInfo counts constant children and each list
 * definition's members through pluggable retrievers into a ListInfo of global slot ranges.
 * getChildrenPage then walks that ListInfo to build one page of NodeState objects, including
 * sub-list headers. Node states also carry refresh property names, which refresh matches against
 * asset change details to choose between a full reload and per-node updates.
 */
package atg.remote.assetmanager.browse.service.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.multisite.SiteContextException;
import atg.multisite.SiteManager;
import atg.multisite.SiteMembershipManager;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.browse.model.BrowseChangeState;
import atg.remote.assetmanager.browse.model.BrowseListPage;
import atg.remote.assetmanager.browse.model.BrowseNavState;
import atg.remote.assetmanager.browse.model.NodeState;
import atg.remote.assetmanager.browse.service.BrowseContext;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseServiceProvider;
import atg.remote.assetmanager.browse.service.BrowseUtils;
import atg.remote.assetmanager.browse.service.ListInfo;
import atg.remote.assetmanager.browse.service.gsa.beans.BrowseElement;
import atg.remote.assetmanager.browse.service.gsa.beans.BrowseElementContainer;
import atg.remote.assetmanager.browse.service.gsa.beans.BrowseItem;
import atg.remote.assetmanager.browse.service.gsa.beans.Links;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.browse.service.gsa.beans.NodeRenderer;
import atg.remote.assetmanager.browse.service.gsa.beans.View;
import atg.remote.assetmanager.browse.service.gsa.beans.ViewToggle;
import atg.remote.assetmanager.browse.service.gsa.configuration.BrowseConfiguration;
import atg.remote.assetmanager.common.model.AssetChangeDetails;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.selector.service.AssetNavigatorException;
import atg.remote.assetmanager.selector.service.AssetNavigatorUtils;
import atg.remote.assetmanager.selector.service.DragAndDropInfoProvider;
import atg.remote.assetmanager.toolbar.model.CreatableTypeState;
import atg.remote.assetmanager.toolbar.model.SortMenuState;
import atg.remote.assetmanager.toolbar.model.ToolbarElementState;
import atg.remote.assetmanager.toolbar.service.ToolbarContingentContext;
import atg.remote.assetmanager.toolbar.service.ToolbarException;
import atg.remote.assetmanager.toolbar.service.ToolbarManager;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryView;
import atg.security.PermissionDeniedException;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.service.asset.RepositoryAssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.service.IconRegistry;
import atg.web.util.AssetUtil;
import atg.xml.XMLFile;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GSABrowseManager extends GenericService
  implements BrowseServiceProvider, GSABrowseConstants
{
  
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/GSABrowseManager.java#5 $$Change: 1181379 $";

  //---------------------------------------------------------------------------
  // PROPERTY: DefinitionFile
  //---------------------------------------------------------------------------

  XMLFile mDefinitionFile;

  /**
   * Within this class the definition file is read only by doStartService, so replacing it on a
   * running service does not rebuild the browse configuration.
   */
  public XMLFile getDefinitionFile() {
    return mDefinitionFile;
  }

  public void setDefinitionFile(XMLFile pDefinitionFile) {
    mDefinitionFile = pDefinitionFile;
  }

  //---------------------------------------------------------------------------
  // PROPERTY: BrowseConfiguration
  //---------------------------------------------------------------------------

  protected BrowseConfiguration mBrowseConfiguration;


  /**
   * Normally installed by doStartService once parsing has succeeded. The other methods fetch it
   * again on every call and keep no parts of it, with one exception: the resource formatter that
   * getResourceFormatter caches.
   */
  public void setBrowseConfiguration(BrowseConfiguration pBrowseConfiguration) {
    mBrowseConfiguration = pBrowseConfiguration;
  }

  public BrowseConfiguration getBrowseConfiguration() {
    return mBrowseConfiguration;
  }

  //---------------------------------------------------------------------------
  // PROPERTY: RetrieverRegistry
  //---------------------------------------------------------------------------

  private RetrieverRegistry mRetrieverRegistry;

  /**
   * Maps the retriever name held by each ListDefinition to the Retriever object that counts and
   * fetches that list's members for countListMembers, getListMembers, hasNeedyChildren and the
   * refresh-property calculations.
   */
  public void setRetrieverRegistry(RetrieverRegistry pRetrieverRegistry) {
    mRetrieverRegistry = pRetrieverRegistry;
  }

  public RetrieverRegistry getRetrieverRegistry() {
    return mRetrieverRegistry;
  }

  //---------------------------------------------------------------------------
  // PROPERTY: IconRegistry
  //---------------------------------------------------------------------------

  protected IconRegistry mIconRegistry = null;

  /**
   * Optional. When it is null, calculateIcon(RepositoryItem) skips the per-asset lookup and goes
   * straight to the "common.iconSmall" fallbacks.
   */
  public IconRegistry getIconRegistry() {
    return mIconRegistry;
  }

  public void setIconRegistry(IconRegistry pIconRegistry) {
    mIconRegistry = pIconRegistry;
  }

  //---------------------------------------------------------------------------
  // PROPERTY: MaxDisplayedCount
  //---------------------------------------------------------------------------

  protected int mMaxDisplayedCount = 999;

  /**
   * This is a limit for the number of items that will be counted when
   * initializing the ListInfo.
   */
  public int getMaxDisplayedCount() {
    // countChildren passes this value as pMaxCount to initializeListInfo, which checks it before
    // counting each list definition. The cap can therefore stop later lists from being counted,
    // but never trims a list part way, and a value of zero or less disables it.
    return mMaxDisplayedCount;
  }

  /**
   * Sets the MaxDisplayedCount.
   * 
   * @param pMaxDisplayedCount
   *          Value of property MaxDisplayedCount.
   */
  public void setMaxDisplayedCount(int pMaxDisplayedCount) {
    mMaxDisplayedCount = pMaxDisplayedCount;
  }

  /** The date format string (used for additionalPropertyValues) */
  private String mDateFormatString;

  /**
   * Returns the date format string.
   * 
   * @return the date format string. Default is "yyyy-MM-dd h:mm a"
   */
  public String getDateFormatString() {
    // The default is applied lazily on read and written back into the field, so a blank value set
    // later through the setter is replaced by "yyyy-MM-dd h:mm a" on the next read rather than
    // producing blank dates.
    if (StringUtils.isBlank(mDateFormatString)) mDateFormatString = "yyyy-MM-dd h:mm a";
    return mDateFormatString;
  }

  /**
   * Sets the date format string for use in additionalPropertyValues
   * 
   * @param pDateFormatString
   */
  public void setDateFormatString(String pDateFormatString) {
    mDateFormatString = pDateFormatString;
  }

  //---------------------------------------------------------------------------
  // PROPERTY: DragAndDropInfoProvider
  //---------------------------------------------------------------------------
  
  private DragAndDropInfoProvider mDragAndDropInfoProvider;
  
  public DragAndDropInfoProvider getDragAndDropInfoProvider() {
    return mDragAndDropInfoProvider;
  }

  public void setDragAndDropInfoProvider(
      DragAndDropInfoProvider dragAndDropInfoProvider) {
    mDragAndDropInfoProvider = dragAndDropInfoProvider;
  }

  
  //---------------------------------------------------------------------------
  // OVERRIDDEN METHOD: doStartService
  //---------------------------------------------------------------------------

  public void doStartService() throws ServiceException {
    // A fresh configuration is built on each start and installed only after init returns. A
    // parsing failure therefore leaves any configuration that was already present in place, and
    // only logs the error. Exceptions are not rethrown, so the service still starts without a new
    // configuration.
    try {
      BrowseConfiguration bc = new BrowseConfiguration();
      // We need to set this so the logging methods can be called
      bc.setLogger(this);
      // init must run before setBrowseConfiguration so that no caller can observe a half-parsed
      // configuration.
      bc.init(mDefinitionFile);
      setBrowseConfiguration(bc);
    } catch (Exception e) {
      if (isLoggingError()) {
        // With no definition file configured, the name stays null and the log message shows "null"
        // as the file name.
        String xmlFileName = null;
        if (mDefinitionFile != null) {
          xmlFileName = mDefinitionFile.getXMLFileName();
        }
        logError("Failed to initialize " + xmlFileName + " due to:", e);
      }
    }
  }

  //---------------------------------------------------------------------------
  // METHOD: getDefaultNodeRenderers
  //---------------------------------------------------------------------------

  public Map<String, String> getDefaultNodeRenderers(String pNodeType) {
    // Returns a map from location ("childList", "parentAsset", "ancestorList") to renderer class
    // for one node type such as "asset", "navigationItem" or "subListHeader". The result is null
    // when the configuration defines no defaults for that node type.
    return getBrowseConfiguration()
        .getProcessedDefaultNodeRenderers().get(pNodeType);

  }

  //---------------------------------------------------------------------------
  // METHOD: getResourceFormatter
  //---------------------------------------------------------------------------

  MultiBundleFormatter mFormatter = null;

  /**
   * The resolved formatter is cached in mFormatter after the first successful Nucleus lookup.
   * While the hierarchy template names no formatter, the field stays null and the lookup is
   * retried on every call, so callers must check for null.
   */
  public MultiBundleFormatter getResourceFormatter() {
    if (mFormatter == null) {
      String formatterPath = getBrowseConfiguration()
          .getBrowseHierarchyTemplate().getResourceFormatter();
      if (formatterPath != null) {
        mFormatter = (MultiBundleFormatter) Nucleus.getGlobalNucleus()
            .resolveName(formatterPath);
      }
    }
    return mFormatter;
  }

  //---------------------------------------------------------------------------
  // METHOD: getShowAncestors
  //---------------------------------------------------------------------------

  public boolean getShowAncestors() {
    return getBrowseConfiguration().getBrowseHierarchyTemplate()
        .getShowAncestors();
  }

  //---------------------------------------------------------------------------
  // METHOD: getPageSize
  //---------------------------------------------------------------------------

  public int getPageSize() {
    // getChildrenPage uses this as the capacity of one page, counting sub-list header rows as well
    // as item rows.
    return getBrowseConfiguration().getBrowseHierarchyTemplate().getPageSize();
  }

  //---------------------------------------------------------------------------
  // METHOD: getRootId
  //---------------------------------------------------------------------------

  public String getRootId(BrowseContext pContext) {

    // An asset selector that restricts the selectable types can move the root to the configured
    // root for the first selectable type. Only types[0] is consulted, and when it has no root item
    // of its own, the configuration's general root is used.
    BrowseItem root = null;

    // Check if there is an AssetSelectorState set in the context. If so,
    // check if the user set a specific type to be browsed.
    if (pContext.getAssetSelectorState() != null) {
      String[] types = pContext.getAssetSelectorState().getSelectableTypes();
      if (types != null && types.length > 0) {
        root = getBrowseConfiguration().getRootBrowseItemForType(types[0]);
      }
    }

    // If no root is found yet, set it to the browseConfiguration root.
    if (root == null) {
      root = getBrowseConfiguration().getRootBrowseItem();
    }

    return root.getId();
  }

  //---------------------------------------------------------------------------
  // METHOD: getRootNodeState
  //---------------------------------------------------------------------------

  NodeState getRootNodeState(BrowseContext pContext, String pLocation)
      throws BrowseException {
    // The root node is built with a null context and a null node id, so its id is the BrowseItem's
    // own id, and it gets no pickability or sort label from a context.
    String rootId = getRootId(pContext);
    BrowseItem rootElem = (BrowseItem) getBrowseConfiguration()
        .getBrowseElementForId(rootId);
    return createNodeStateForBrowseItem(rootElem, null, null, pLocation);

  }

  //---------------------------------------------------------------------------
  // METHOD: getChildrenPage
  //---------------------------------------------------------------------------

  /**
   * Return one page of the children of the parent node, starting at
   * pStartIndex.
   */
  public List<NodeState> getChildrenPage(BrowseContext pBrowseContext,
      int pStartIndex) throws BrowseException {
    // Slots form one global index space laid out by initializeListInfo: visible constant children
    // come first, then each list definition takes a header slot (when shown) followed by its
    // members. pStartIndex is a position in that space, and the loop below keeps currentIndex
    // pointing at the next unfilled slot.
    List<NodeState> result = new ArrayList<NodeState>();
    String parentId = pBrowseContext.getParentNodeId();
    parentId = GSABrowseUtils.trimElementId(parentId);
    // A blank parent means the tree is being opened, so the page holds just the root node,
    // whatever the start index is.
    if (StringUtils.isBlank(parentId)) {
      result.add(getRootNodeState(pBrowseContext, "childList"));
      return result;
    }
    BrowseElementContainer parent = (BrowseElementContainer) getBrowseElement(parentId);
    // An id that matches neither a configured element nor a linked asset type yields null, not an
    // empty page.
    if (parent == null) return null;
    // With a view toggle, the container is replaced by the currently selected view, and that
    // view's constant children and list definitions are used instead.
    parent = resolveToggle(parent, pBrowseContext);
    int currentIndex = pStartIndex;
    int totalCount = 0;
    // Without a ListInfo, totalCount stays 0, so only constant children can appear on the page.
    if (pBrowseContext.getListInfo() != null) {
      totalCount = pBrowseContext.getListInfo()
          .getTotalCount();
    }

    // First, add the constant children (those from the start index on: they take the first slots)
    BrowseItem[] constantChildren = parent.getChildItems();
    int constantIndex = 0;
    // constantIndex counts only shown children, which matches initializeListInfo counting only
    // shown ones. For example, with three visible constants and pStartIndex 1, the first one is
    // skipped and two are emitted, leaving currentIndex at 3.
    for (int ii = 0; ii < constantChildren.length; ii++) {
      BrowseItem item = constantChildren[ii];
      String ref = item.getReference();
      // A constant child with no id but with a reference points to an element defined elsewhere in
      // the configuration, and that element is used in its place.
      if (item.getId() == null && ref != null) {
        item = (BrowseItem) getBrowseConfiguration().getBrowseElementForId(
            ref);
      }
      if (!shouldShowItem(item, pBrowseContext)) continue;
      if (constantIndex++ < pStartIndex) continue;

      // currentIndex advances only for emitted children. If pStartIndex is past all constants (for
      // example 5 with three constants), it stays at 5 and list filling starts there.
      currentIndex++;

      NodeState ns = createNodeStateForBrowseItem(item, pBrowseContext, null,
          "childList");
      result.add(ns);

      // If we have reached the end of the page, return result.
      if (result.size() >= getPageSize()) return result;

    }


    // The rest of the page is filled from sub-lists until it is full or the global index reaches
    // the total counted by initializeListInfo.
    while (result.size() < getPageSize() && currentIndex < totalCount) {
      if (pBrowseContext.getListInfo() == null) continue;

      String listId = pBrowseContext.getListInfo()
          .getSubListIdForGlobalIndex(currentIndex);
      // A null list id means no sub-list owns this global index, so filling stops.
      if (listId == null) break;

      // This is the offset inside the owning sub-list where fetching starts; it is taken before
      // any header slot is consumed.
      int subListStartIndex = pBrowseContext.getListInfo()
          .getSubListStartIndex(currentIndex, listId);

      boolean showHeader = false;

      // A header is considered only when the page starts at the very beginning of a sub-list, and
      // only if the ListInfo recorded that this list shows its header.
      if (subListStartIndex == 0) {
        showHeader = pBrowseContext.getListInfo().getShowListHeader(listId);
      }


      ListDefinition currentListDef = null;

      // This is a linear scan of the resolved container's list definitions. The last definition
      // whose id matches wins, and currentListDef stays null when none matches.
      ListDefinition[] listDefs = parent.getListDefinitions();
      for (ListDefinition listDef : listDefs) {
        if (listDef.getId().equals(listId)) {
          currentListDef = listDef;
        }
      }

      if (showHeader) {
        // A header is not placed in the last free slot, so a page never ends on a header. With a
        // page size of 10 and 9 rows already filled, the page is returned and the next page begins
        // with the header.
        if (result.size() == getPageSize() - 1) return result; // can't fit the
                                                               // header

        NodeState nsHeader = createSubListHeaderNodeState(currentListDef,
            pBrowseContext);

        result.add(nsHeader);

        // The header takes one global slot, but subListStartIndex was read before it, so member
        // fetching still starts at the list's first member.
        currentIndex++;
      }


      // Only the remaining capacity is requested, so the retriever's answer cannot overflow the
      // page.
      int numToGet = getPageSize() - result.size();

      try {
        List<? extends Object> temp = getListMembers(currentListDef,
            pBrowseContext, subListStartIndex, numToGet);

        if (temp != null) {
          // The index moves forward by the number of members actually returned, keeping it aligned
          // with the slots that initializeListInfo assigned to this list.
          currentIndex += temp.size();

          for (Iterator iter = temp.iterator(); iter.hasNext();) {
            Object item = iter.next();
            NodeState ns = createNodeStateForAsset(item, currentListDef, 
                                             pBrowseContext, null, "childList");

            if (ns != null) result.add(ns);

          }
        }
        // A list that lost members since it was counted gives fewer: its remaining slots are passed over.
        if (temp == null || temp.isEmpty())
          currentIndex += pBrowseContext.getListInfo().getListSize(listId) - subListStartIndex;

        // If the user doesn't have security for the intermediate asset, we
        // skip over it and keep going.
      } catch (BrowseException e) {
        // If the retriever fails on repository security, the rest of this sub-list's slots are
        // skipped and filling continues with the next list. Any other browse failure reaches the
        // caller.
        if(e.getCause() instanceof RepositorySecurityException) {
          currentIndex += pBrowseContext.getListInfo().getListSize(listId) - subListStartIndex;
          continue;
        } else {
          throw e;
        }        
      }
    }
    return result;
  }


  /**
   * Collects the asset URIs of every member of the visible list definitions under a node, taking
   * the toggle into account. Constant children are not included, and there is no paging. A member
   * that cannot be turned into a URI aborts the whole call as a BrowseException.
   */
  public List<String> getChildrenURIs(String pParentNodeId,
      BrowseContext pBrowseContext) throws BrowseException {
    List<String> result = new ArrayList<String>();
    String parentId = GSABrowseUtils.trimElementId(pParentNodeId);
    BrowseElementContainer parent = (BrowseElementContainer) getBrowseElement(parentId);
    if (parent == null) return null;
    parent = resolveToggle(parent, pBrowseContext);


    ListDefinition[] listDefs = parent.getListDefinitions();

    // The retrievers read the parent from the context, so the lists are read in a context of this node.
    BrowseContext fake = new BrowseContext(FAKE_BROWSECONTEXT_ID, this);
    // The retrievers get this node as the parent through the context. Marking the context as fake
    // also stops initializeListInfo from adding headers if it is reused for counting.
    fake.setIsFake(true);
    fake.setParentNodeId(pParentNodeId);

    for (ListDefinition listDef : listDefs) {
      if (!listDef.getVisible()) continue;

      List<? extends Object> items = getListMembers(listDef, fake, 0, -1);

      for (Iterator iter = items.iterator(); iter.hasNext();) {
        Object item = iter.next();
        try {
          String uri = AssetUtils.createAssetURI(item);
          result.add(uri);
        } catch (AssetResolverException e) {
          throw new BrowseException(e);
        }
      }
    }

    return result;
  }

  /**
   * Returns the raw member objects of all visible lists under an element or asset URI. Unlike
   * getChildrenURIs, it does not trim the id and does not resolve a view toggle, and lists whose
   * retriever returns null are skipped.
   */
  public List<Object> getChildren(String pParentURI) throws BrowseException {
    List<Object> result = new ArrayList<Object>();

    BrowseElementContainer parent = (BrowseElementContainer) getBrowseElement(pParentURI);
    if (parent == null) return null;

    BrowseContext fake = new BrowseContext("___fakecontextId__", this);
    fake.setIsFake(true);
    fake.setParentNodeId(pParentURI);


    ListDefinition[] listDefs = parent.getListDefinitions();


    for (ListDefinition listDef : listDefs) {
      if (!listDef.getVisible()) continue;

      List<? extends Object> listmembers = getListMembers(listDef, fake,
          0, -1);

      if (listmembers != null) result.addAll(listmembers);
    }

    return result;
  }

  //---------------------------------------------------------------------------
  // METHOD: initializeListInfo
  //---------------------------------------------------------------------------

  public ListInfo initializeListInfo(BrowseContext pBrowseContext, int pMaxCount) throws BrowseException{
    // Worked layout with 2 visible constants, list A ("always" header, 0 members) and list B
    // ("conditionally" header, 3 members). The constants take slots 0 and 1. A is added at 2 with
    // its header, moving nextIndex to 3. B is added at 3 with its header, moving nextIndex to 7.
    // The total is 7.
    ListInfo listInfo = new ListInfo();
    BrowseElementContainer parent = (BrowseElementContainer) getParentBrowseElement(pBrowseContext);
    // A blank or unknown parent gives a ListInfo with total count 1 and no sub-lists, the single
    // slot that getChildrenPage fills with the root node.
    if (parent == null) {
      listInfo.setTotalCount(1);
      return listInfo;
    }
    int nextIndex = 0;
    parent = resolveToggle(parent, pBrowseContext);

    // Count the constant children
    BrowseItem[] constantChildren = parent.getChildItems();
    for (int ii = 0; ii < constantChildren.length; ii++) {
      BrowseItem item = constantChildren[ii];
      String ref = item.getReference();
      if (item.getId() == null && ref != null) {
        item = (BrowseItem) getBrowseConfiguration().getBrowseElementForId(
            ref);
      }
      if (!shouldShowItem(item, pBrowseContext)) continue;
      nextIndex += 1;
    }

    ListDefinition[] listDefs = parent.getListDefinitions();
    for (ListDefinition listDef : listDefs) {
      if (!listDef.getVisible()) continue;
      // Once the running asset count reaches a positive cap, the remaining list definitions are
      // left out entirely, and the total covers only what was counted.
      if (pMaxCount > 0 && listInfo.getAssetCount() >= pMaxCount) {
        // stop counting the queries if the max count is reached
        break;
      }

      try {
        // Initialize the ListInfo by counting the list members
        int size = countListMembers(listDef, pBrowseContext);
        boolean showHeader = false;
        // Fake contexts never get headers, so child-count badges built through countChildren are
        // plain asset counts. A header setting other than "always" or "conditionally" means no
        // header.
        if (!pBrowseContext.getIsFake()) {
          showHeader = "always".equals(listDef
              .getShowHeader())
              || (("conditionally".equals(listDef
                  .getShowHeader())) && size > 0);
        }
        listInfo.addSubList(listDef.getId(), nextIndex, showHeader, size);
        nextIndex += size;

        // Increase nextIndex to account for sub list header.
        if (showHeader) nextIndex += 1;
      } catch (RepositoryException e) {
        throw new BrowseException(e);
      }
    }

    listInfo.setTotalCount(nextIndex);
    return listInfo;
  }

  //---------------------------------------------------------------------------
  // METHOD: getFullyQualifiedTypes
  //---------------------------------------------------------------------------

  /*
   * Returns all types known to the browse configuration.
   */
  public Collection<String> getFullyQualifiedTypes()
      throws AssetNavigatorException {
    return getBrowseConfiguration().getAllTypes();
  }

  //---------------------------------------------------------------------------
  // METHOD: getVisibleProperties
  //---------------------------------------------------------------------------

  /**
   * Calculate the visible properties for an asset. This is a helper method that
   * builds the visible properties based on the nodeType, and location.
   */
  public List<String> getVisibleProperties(ListDefinition pListDef) {
    // The renderer's configured visible properties are used first. calculateNodeRenderer can add
    // entries to that per-renderer map as a side effect. If none are found, additional properties
    // plus the sort id and display name are used. A missing configuration gives an empty list.
    List<String> props = new ArrayList<String>();
    BrowseConfiguration bconfig = getBrowseConfiguration();
    if (bconfig == null) return props;
    if (bconfig.getVisiblePropertiesPerRenderer() != null) {
      String renderer = calculateNodeRenderer(pListDef,
          "asset", "childList");
      List<String> renderVisibleProps = bconfig
          .getVisiblePropertiesPerRenderer().get(renderer);
      if (renderVisibleProps != null) {
        props.addAll(renderVisibleProps);
      }
    }

    // If there was no visible properties defined, do the following:
    // Add the display name and the sort property for that.
    if (props.size() == 0) {
      if (pListDef.getAdditionalProperties() != null) {
        props.addAll(Arrays.asList(pListDef.getAdditionalProperties()));
      }
      props.add(ToolbarManager.SORT_PROP_ID);
      props.add(ToolbarManager.SORT_PROP_DISPLAYNAME);
    }
    return props;
  }

  //---------------------------------------------------------------------------
  // METHOD: canTypeBeRoot
  //---------------------------------------------------------------------------

  /**
   * This method determines if the specified type can be the root element.
   */
  public boolean canTypeBeRoot(String pType) {
    return getBrowseConfiguration().canTypeBeRoot(pType);
  }

  //---------------------------------------------------------------------------
  // METHOD: shouldShowItem
  //---------------------------------------------------------------------------

  /**
   * This method determines if the specified item should be shown.
   */
  boolean shouldShowItem(BrowseItem pItem, BrowseContext pBrowseContext)
      throws BrowseException {

    // The checks run in order: a missing item, a display flag of false, and the visibility of the
    // item's content each hide it before its multisite rule is consulted.
    if (pItem == null) return false;

    if (pItem.getDisplay() == false) return false;

    if (isBrowseItemVisible(pItem, pBrowseContext) == false) return false;

    // For the multisite attribute, "any" always shows the item, "disabled" shows it only without
    // multisite, and "enabled" shows it only with multisite. Any other value, including none,
    // shows it. Multisite counts as off when there is no SiteManager.
    if ("any".equals(pItem.getMultisite())) return true;

    boolean multisiteEnabled = SiteManager.getSiteManager() != null
        && SiteManager.getSiteManager().isMultisiteEnabled();
    if ("disabled".equals(pItem.getMultisite()))
      return !multisiteEnabled;

    if ("enabled".equals(pItem.getMultisite()))
      return multisiteEnabled;

    return true;
  }

  /**
   * 
   * The purpose of the method is to determine if we should display the folder
   * (parent) at all. This is done to hide folders that the user would have no
   * or minimal access to see/display/browse.
   * 
   */
  boolean isBrowseItemVisible(BrowseItem pItem, BrowseContext pBrowseContext)
      throws BrowseException {


    // The result is decided in order. An empty folder counts as visible, and any shown constant
    // child makes it visible. Otherwise the first list definition whose child type the user can
    // see decides the result alone: the folder is visible if that type has no possible child types
    // or has at least one visible one. If every list's child type is invisible, the folder is
    // hidden.
    boolean isVisible = false;

    BrowseElementContainer parent = pItem;
    if (parent == null) return false;
    // The toggle is resolved first, so visibility follows the currently selected view rather than
    // the toggle holder itself.
    parent = resolveToggle(parent, pBrowseContext);


    // Treat a folder with neither a listdefinition nor a constant child as
    // visible
    if (parent.getListDefinitions().length == 0
        && parent.getChildItems().length == 0) return true;

    // Check constant children
    if (parent.getChildItems().length > 0) {
      BrowseItem[] children = parent.getChildItems();
      for (BrowseItem childItem : children) {
        String ref = childItem.getReference();
        if (childItem.getId() == null && ref != null) {
          childItem = (BrowseItem) getBrowseConfiguration()
              .getBrowseElementForId(ref);
        }
        // This recurses through shouldShowItem, so visibility is decided down the configured tree
        // of constant children.
        boolean isChildVisible = shouldShowItem(childItem, pBrowseContext);
        if (isChildVisible) return true;
        // If the loop completes without finding a child that's visible, we'll
        // continue on to the ListDefinitions
      }
    }


    ListDefinition[] listDefs = parent.getListDefinitions();

    OUTER: for (ListDefinition listDef : listDefs) {
      RepositoryItemDescriptor itemDesc;
      try {
        itemDesc = ServiceUtils.getItemDescriptor(listDef.getChildType());
        // Skip list definitions whose child type is invisible to the user.
        if (SecurityUtils.isInvisibleType(itemDesc)) continue;

        // Only types the user can see are returned here, because the second argument asks for
        // visible types only.
        Collection<String> possibleChildTypes = getBrowseConfiguration()
            .getPossibleChildTypes(listDef.getChildType(), true);
        // The folder has no possible child types, so it wouldn't make
        // sense to treat
        // it as empty. So we'll display it in that case.
        if (possibleChildTypes == null || possibleChildTypes.isEmpty()) {
          return true;
        }
        for (Iterator iter = possibleChildTypes.iterator(); iter.hasNext();) {
          String childType = (String) iter.next();
          itemDesc = ServiceUtils.getItemDescriptor(childType);
          if (!SecurityUtils.isInvisibleType(itemDesc)) {
            isVisible = true;
            break OUTER;
          }
        }
        // If the user doesn't have a specific role for any of the possible
        // child types, we should never show this folder.
        break OUTER;
      } catch (RepositoryException e) {
        throw new BrowseException(e);
      }
    }
    // isVisible becomes true only in the loop over possible child types; every other route has
    // already returned.
    if (!isVisible) return false;

    return isVisible;
  }

  //---------------------------------------------------------------------------
  // METHOD: countListMembers
  //---------------------------------------------------------------------------

  int countListMembers(ListDefinition pListDefinition,
      BrowseContext pContext) throws BrowseException, RepositoryException {
    // An invisible child type counts as 0 without consulting the retriever, which is what keeps
    // hidden lists empty in initializeListInfo.
    RepositoryItemDescriptor itemDesc = ServiceUtils
        .getItemDescriptor(pListDefinition.getChildType());
    if (SecurityUtils.isInvisibleType(itemDesc)) return 0;

    if (isLoggingDebug())
      logDebug("countListMembers pContext = " + pContext
          + " pListDefinition = " + pListDefinition);
    // The retriever is chosen by the name stored on the list definition, and the count is whatever
    // that retriever reports for the context's parent.
    Retriever ret = getRetrieverRegistry().getRetriever(
        pListDefinition.getRetriever());
    return ret.countItems(pListDefinition, pContext);

  }

  //---------------------------------------------------------------------------
  // METHOD: getListMembers
  //---------------------------------------------------------------------------

  List<? extends Object> getListMembers(ListDefinition pListDefinition,
      BrowseContext pContext, int pStartIndex, int pCount)
      throws BrowseException {

    // Paging is delegated as is: pStartIndex is an offset within this list, and pCount is the
    // number of members wanted. Callers here pass -1 with start 0 when they want the whole list.
    Retriever ret = getRetrieverRegistry().getRetriever(
        pListDefinition.getRetriever());

    return ret.retrieveItems(pListDefinition, pContext, pStartIndex, pCount);

  }

  //---------------------------------------------------------------------------
  // METHOD: isNodeValid
  //---------------------------------------------------------------------------

  /**
   * Verify that the node id refers to an existing browse element or asset.
   */
  public boolean isNodeValid(String pNodeId) throws BrowseException {

    // The node is valid if it is a configured element, an asset URI whose type or supertype has a
    // links block, or a node id that GSABrowseUtils can resolve to an asset.
    if (StringUtils.isBlank(pNodeId)) return false;

    BrowseElement be = getBrowseElement(pNodeId);
    if (be != null) return true;

    AssetWrapper aw = GSABrowseUtils.getAssetForNodeId(pNodeId);
    if (aw != null) return true;
    return false;
  }

  //---------------------------------------------------------------------------
  // METHOD: getNode
  //---------------------------------------------------------------------------

  public NodeState getNode(String pNodeId, BrowseContext pContext,
      String pLocation) throws BrowseException {
    // A configured BrowseItem is looked up by the untrimmed id. If none is found, the trimmed id
    // is tried as an asset URI, and the "_IN_LIST_" part of the original id selects the list
    // definition used for the renderer, drill-down rules and additional properties.
    if (StringUtils.isBlank(pNodeId)) return null;
    // get the ids
    String elementId = GSABrowseUtils.trimElementId(pNodeId);
    String listId = getParentListFromElementId(pNodeId);

    BrowseElement be = getBrowseConfiguration()
        .getBrowseElementForId(pNodeId);

    if (be != null && be instanceof BrowseItem) {
      return createNodeStateForBrowseItem((BrowseItem) be, pContext,
          pNodeId, pLocation);
    } else if (AssetUtil.isAssetURI(elementId)) {
      try {
        AssetWrapper aw = AssetUtils.getAssetResolver().resolveAsset(
            elementId);
        // An asset that no longer resolves gives a null node. refresh relies on this to drop
        // nodes.
        if (aw == null) return null;

        ListDefinition listDef = null;
        // Without an "_IN_LIST_" part, listDef stays null and the asset is rendered with defaults:
        // allowLoad is false and there are no additional properties or count badges.
        if (!StringUtils.isBlank(listId)) {
          listDef = (ListDefinition) getBrowseConfiguration()
              .getBrowseElementForId(listId);
        }

        return createNodeStateForAsset(aw, listDef, pContext, pNodeId, 
                                       pLocation);

      } catch (AssetResolverException e) {
        throw new BrowseException(e);
      }
    }
    return null;
  }

  /**
   * Reverses createNodeId. For example, "u_IN_LIST_kids_CONTEXT_p" gives "kids", "u_IN_LIST_kids"
   * gives "kids", and "u" or "u_IN_LIST_" gives null.
   */
  public String getParentListFromElementId(String pElementId) {
    // not that elegant, checking for the contextid after the listid
    String[] parts = StringUtils.splitStringAtString(pElementId, "_IN_LIST_");
    if (parts.length >= 2 && !StringUtils.isBlank(parts[1])) {
      String listid = parts[1];
      if (listid.contains("_CONTEXT_")) {
        // chop off what is after the context marker
        return listid.substring(0, listid.indexOf("_CONTEXT_"));
      }
      return listid;
    }

    return null;
  }

  /**
   * Every NodeState in this class is created here, so a subclass can override this method to
   * supply a richer node type.
   */
  protected NodeState createNodeState() {
    return new NodeState();
  }

  /**
   * The header node takes the list definition's id as its node id, and is not selectable and is a
   * leaf. For the label, a header resource wins over a literal header, and the plural display name
   * of the child type is used only when neither is set.
   */
  public NodeState createSubListHeaderNodeState(ListDefinition pListDef,
      BrowseContext pBrowseContext) throws BrowseException {
    NodeState ns = createNodeState();
    ns.setNodeId(pListDef.getId());
    ns.setIsSelectable(false);
    String label = null;
    if (!StringUtils.isBlank(pListDef.getHeader())) {
      label = pListDef.getHeader();
    }
    if (!StringUtils.isBlank(pListDef.getHeaderResource())) {
      label = getResourceFormatter().format(pListDef.getHeaderResource(),
          ServletUtil.getCurrentRequest());
    } else if (label == null) {
      try {
        label = AssetUtil.getPluralTypeDisplayNameForFullyQualifiedType(pListDef.getChildType());
      } catch (RepositoryException e) {
        throw new BrowseException(e);
      }      
    }
    ns.setLabel(label);
    ns.setNodeRenderer(calculateNodeRenderer(pListDef, "subListHeader", "childList"));
    ns.setIsLeaf(true);
    ns.setReadOnly(false);
    // The count comes from the context's ListInfo, so a ListInfo must be present whenever
    // showCountOnHeader is set.
    if (pListDef.getShowCountOnHeader()) {
      ns.setChildCount(pBrowseContext.getListInfo()
          .getListSize(pListDef.getId()));
    }
    return ns;
  }

  /**
   * Builds a node for a configured element. The label comes from the literal label or its
   * resource, the renderer comes from "navigationItem" defaults or overrides, and bins get the
   * asset type name "bin". What the context and location add is described next.
   */
  public NodeState createNodeStateForBrowseItem(BrowseItem pBrowseItem,
      BrowseContext pContext, String pNodeId, String pLocation)
      throws BrowseException {
    NodeState ns = createNodeState();
    if (pNodeId != null) {
      ns.setNodeId(pNodeId);
    } else {
      ns.setNodeId(pBrowseItem.getId());
    }

    String label = pBrowseItem.getLabel();

    // The label resource is used only when the literal label is blank and a formatter is
    // configured; otherwise the label may stay blank.
    if (StringUtils.isBlank(label) && getResourceFormatter() != null) {
      label = getResourceFormatter().format(pBrowseItem.getLabelResource(),
          ServletUtil.getCurrentRequest());
    }

    ns.setReadOnly(false);
    ns.setLabel(label);
    ns.setIcon(calculateIcon(pBrowseItem));
    ns.setNodeRenderer(calculateNodeRenderer(pBrowseItem,
        "navigationItem", pLocation));
    ns.setIsLeaf(isLeaf(ns));
    if (pBrowseItem.getBin()) {
      ns.setAssetTypeName("bin");
    }

    // When the selector restricts types, folder nodes are made unpickable so that only matching
    // assets can be chosen.
    if (pContext != null && pContext.getAssetSelectorState() != null) {
      String[] selectableTypes = pContext.getAssetSelectorState()
          .getSelectableTypes();
      if (selectableTypes != null && selectableTypes.length != 0)
        ns.setPickable(false);
    }


    // pLocation must not be null. Callers here pass "childList", "parentAsset" or "ancestorList".
    if (pLocation.equals("parentAsset")) {
      calculateListRefreshProperties(ns, pContext);
    }

    if (pBrowseItem.getShowCount()
        && pLocation.equals("childList")) {
      // The badge is counted through a fake context using the node's own id, so counting does not
      // disturb the caller's ListInfo.
      countChildren(ns, ns.getNodeId(), pContext);
    }

    // Ancestor nodes skip this step. For the others, only possible child types that are not
    // themselves configured element ids are kept, which leaves real asset types rather than
    // folders.
    if (!pLocation.equals("ancestorList")) {
      Collection<String> possibleChildTypes = getBrowseConfiguration()
          .getPossibleChildTypes(pBrowseItem.getId(), true);

      List<String> childAssetTypes = new ArrayList<String>();

      for (String childType : possibleChildTypes) {
        BrowseElement containedBrowseElement = getBrowseConfiguration()
            .getBrowseElementForId(childType);

        if (containedBrowseElement == null) childAssetTypes.add(childType);
      }

      ns.setPossibleChildTypes(childAssetTypes);

    }
    // The root node state is created without a context
    if (pContext != null) {
      ns.setSortLabel(pContext.getCurrentSortLabel());
    }
    
    return ns;

  }

  /**
   * Accepts a RepositoryAssetWrapper or a RepositoryItem. For any other object, the returned node
   * has only its renderer set. pContext is dereferenced unconditionally near the end, so it must
   * be non-null when an item is present.
   */
  public NodeState createNodeStateForAsset(Object pObject,
     ListDefinition pListDef, BrowseContext pContext, String pNodeId, 
                                           String pLocation)
      throws BrowseException {
    NodeState ns = createNodeState();
    RepositoryItem repItem = null;
    if (pObject instanceof RepositoryAssetWrapper) {
      repItem = (RepositoryItem) ((AssetWrapper) pObject).getAsset();
    } else if (pObject instanceof RepositoryItem) {
      repItem = (RepositoryItem) pObject;
    }
    ns.setNodeRenderer(calculateNodeRenderer(pListDef,
        "asset", pLocation));
    if (repItem != null) {
      try {
        ns.setAssetURI(AssetUtils.createAssetURI(null, repItem, null, null,
            null, null, null));
        if (pNodeId != null) {
          ns.setNodeId(pNodeId);
        } else {
          // Without an explicit id, the node id is derived from the URI, the list and possibly the
          // parent, so the same asset shown in two lists gets two distinct ids.
          ns.setNodeId(createNodeId(ns.getAssetURI(), pListDef, pContext));
        }
        ns.setAssetId(repItem.getRepositoryId());
        ns.setLabel(repItem.getItemDisplayName());
        // Leaf status is decided in this order: site-context drill-down makes the node expandable,
        // a drill-down ban makes it a leaf, and otherwise the configuration decides through
        // isLeaf.
        if (pListDef != null && pListDef.getSetSiteContextOnDrilldown()) {
          // This node can be expanded if it is clicked even though
          // it seems to be a leaf node.
          ns.setIsLeaf(false);
        } else if (pListDef != null && !pListDef.getAllowDrilldown()) {
          // Drilldown should be disabled for this ListDefinition
          ns.setIsLeaf(true);
        } else {
          ns.setIsLeaf(isLeaf(ns));
        }
        ns.setPreviewImageURL(ServiceUtils
            .getPreviewImageURL(repItem));
        ns.setIcon(calculateIcon(repItem));
        ns.setAllowLoad(pListDef == null ? false : pListDef
            .getAllowLoad());

        // Add in additional property values to map based on names from
        // listDefinition. Also, normalize date properties from
        // additionalPropertyValues if present.
        String[] addProps = pListDef == null ? null : pListDef
            .getAdditionalProperties();
        // Only properties that actually exist on the item are copied, and date values are
        // normalized with getDateFormatString, so an absent property is missing from the map
        // rather than mapped to null.
        if (addProps != null && addProps.length > 0) {
          Map<String, Object> addPropVals = new HashMap<String, Object>();
          for (String propName : addProps) {
            if (ServiceUtils.propertyExists(repItem, propName)) {
              addPropVals.put(propName, ServiceUtils
                  .normalizeDatePropertyValues(ServiceUtils
                      .getPropertyValue(repItem, propName), 
                  getDateFormatString()));
            }
          }
          ns.setPropertyMap(addPropVals);
        }


        AssetWrapper aw = null;

        // A wrapper that was passed in is reused; otherwise one is resolved from the URI so that
        // status and read-only checks have an AssetWrapper to work on.
        if (pObject instanceof AssetWrapper) {
          aw = (AssetWrapper) pObject;
        } else {
          aw = ServiceUtils.getAsset(ns.getAssetURI());
        }

        ns.setStatus(ServiceUtils.getAssetStatus(aw));

        ns.setReadOnly(SecurityUtils
            .isReadonlyAsset(aw));
        
        if (pContext != null && pContext.getAssetSelectorState() != null) {
          String[] selectableTypes = pContext.getAssetSelectorState()
              .getSelectableTypes();
          // The loop sets pickable to false on each mismatch and to true on the first match. The
          // final value is therefore true exactly when the asset is of at least one selectable
          // type. Without selectable types, the NodeState default is kept.
          if (selectableTypes != null && selectableTypes.length != 0) {
            // Check if the nodes type is selectable or not
            for (String selType : selectableTypes) {
              if (AssetUtil.isAssetOfType(aw, ServiceUtils
                  .getTypeFromFullType(selType))) {
                ns.setPickable(true);
                break;
              } else
                ns.setPickable(false);
            }
          }
        }

        // Add in child counts if needed.
        if (pListDef != null && pListDef.getShowCountOnChildren()) {
          countChildren(ns, ns.getNodeId(), pContext);
        }


        if (pLocation.equals("parentAsset")) {
          calculateListRefreshProperties(ns, pContext);

        }

        // Add in RepositoryInformation
        ns.setRepositoryName(repItem
            .getRepository().getRepositoryName());
        // The repository is unwrapped before its Nucleus absolute name is read, so the path names
        // the underlying repository component.
        ns.setRepositoryPath(((GenericService)ServiceUtils.getUnwrappedRepository(repItem.getRepository())).getAbsoluteName());

        ns.setAssetTypeName(repItem.getItemDescriptor()
            .getItemDescriptorName());
        ns.setAssetTypeDisplayName(AssetUtils
            .getRepositoryItemDescriptorDisplayName(repItem
                .getItemDescriptor()));

        // Add possible child types
        String fullyQualifiedType = ns.getRepositoryName() + ":"
            + ns.getAssetTypeName();
        Collection<String> possibleChildTypes = getBrowseConfiguration()
            .getPossibleChildTypes(fullyQualifiedType, true);
        ns.setPossibleChildTypes(possibleChildTypes);

        // Add possible parent types
        Collection<String> possibleParentTypes = getBrowseConfiguration()
            .getPossibleParentTypes(fullyQualifiedType, true);
        ns.setPossibleParentTypes(possibleParentTypes);
        
        ns.setSortLabel(pContext.getCurrentSortLabel());
        
      } catch (AssetResolverException e) {
        throw new BrowseException(e);
      } catch (RepositoryException e) {
        throw new BrowseException(e);
      } catch (IntrospectionException e) {
        throw new BrowseException(e);
      }
    }
    return ns;
  }

  /**
   * createNodeId("u", list "kids", ctx) gives "u_IN_LIST_kids". If the list sets site context on
   * drill-down and the parent is "p", the result is "u_IN_LIST_kids_CONTEXT_p". Without a list,
   * the bare URI is returned.
   */
  public String createNodeId(String pAssetURI, ListDefinition pListDef,
      BrowseContext pContext) {
    if (pListDef == null) return pAssetURI;
    String nid = pAssetURI + "_IN_LIST_" + pListDef.getId();
    if (pListDef.getSetSiteContextOnDrilldown()) {
      nid += "_CONTEXT_" + pContext.getParentNodeId();
    }

    return nid;
  }

  /**
   * Both sets are replaced before filling, so stale names never survive. Any error is logged, and
   * whatever was gathered up to that point is kept. Unlike calculateListRefreshProperties, this
   * variant adds no filter-as-you-type properties.
   */
  public void calculateCountBadgeRefreshProperties(NodeState pNodeState,
      BrowseContext pContext) {
    try {
      pNodeState.setGeneralRefreshPropertyNames(new HashSet<String>());
      pNodeState.setListRefreshPropertyNames(new HashSet<String>());

      // Without a ListInfo the node keeps two empty sets, not null, which refresh and
      // refreshNodeIfNeeded treat as nothing to watch.
      if (pContext.getListInfo() == null) return;
      for (String listId : pContext.getListInfo()
          .getListIds()) {
        ListDefinition listDef = (ListDefinition) getBrowseConfiguration().getBrowseElementForId(
            listId);
        if (listDef == null) {
          if (isLoggingWarning()) {
            logWarning("no listdefinition found for id " + listId);
          }
          continue;
        }

        Retriever ret = getRetrieverRegistry().getRetriever(
            listDef.getRetriever());
        if (ret == null) {
          if (isLoggingWarning()) {
            logWarning("no retriever found for id " + listDef.getRetriever());
          }
          continue;
        }

        // General names use the form "normalizedType.property", which refresh and
        // refreshNodeIfNeeded later split at the dot.
        String normalizedChildType = ServiceUtils
            .normalizeTypeName(listDef.getChildType());
        Collection<String> childRefPropNames = ret
            .getChildRefreshPropertyNames(listDef, pContext);
        if (childRefPropNames != null) {
          for (String childRefProp : childRefPropNames) {
            pNodeState.getGeneralRefreshPropertyNames().add(
                normalizedChildType + "." + childRefProp);
          }
        }

        Collection<String> parentRefPropNames = ret.getParentRefreshPropertyNames(listDef, pContext);
        if (parentRefPropNames != null)
          pNodeState.getListRefreshPropertyNames().addAll(
              parentRefPropNames);

        pNodeState.getGeneralRefreshPropertyNames().addAll(
            ret.getListRefreshFullPropertyNames(listDef, pContext));
      }

      // for models we need to add all supertypes of the types that we need to
      // check for property changes
      Set<String> addGrpns = new HashSet<String>();
      // For example, "folder.name" with subtypes {a, b} adds "a.name" and "b.name". Entries that
      // do not split into exactly two parts are skipped. New names are collected in a separate set
      // because adding to the set being iterated would fail.
      for (String grpn : pNodeState.getGeneralRefreshPropertyNames()) {
        String[] arr = StringUtils.splitStringAtCharacter(grpn, '.');
        if (arr.length != 2) continue;


        HashSet<String> subtypes = getBrowseConfiguration().getSubTypeMap().get(
            arr[0]);
        if (subtypes != null) {
          for (String subtype : subtypes) {
            addGrpns.add(subtype + "." + arr[1]);
          }
        }
      }
      pNodeState.getGeneralRefreshPropertyNames().addAll(addGrpns);

    } catch (Exception e) {
      if (isLoggingError()) logError(
          "Error while getting refresh properties for asset : "
              + pNodeState.getAssetURI(), e);
    }
  }

  /**
   * Called for a node in "parentAsset" position. It gathers the same list-derived refresh names as
   * the count-badge variant and, while filter-as-you-type text is present, also watches the
   * properties each list's renderer shows, because edits to them can change which children match
   * the filter.
   */
  public void calculateListRefreshProperties(NodeState pNodeState,
      BrowseContext pContext) {
    try {
      pNodeState.setGeneralRefreshPropertyNames(new HashSet<String>());
      pNodeState.setListRefreshPropertyNames(new HashSet<String>());

      if (pContext.getListInfo() == null) return;
      for (String listId : pContext.getListInfo()
          .getListIds()) {
        ListDefinition listDef = (ListDefinition) getBrowseConfiguration().getBrowseElementForId(
            listId);
        if (listDef == null) {
          if (isLoggingWarning()) {
            logWarning("no listdefinition found for id " + listId);
          }
          continue;
        }

        Retriever ret = getRetrieverRegistry().getRetriever(
            listDef.getRetriever());
        if (ret == null) {
          if (isLoggingWarning()) {
            logWarning("no retriever found for id " + listDef.getRetriever());
          }
          continue;
        }

        String normalizedChildType = ServiceUtils
            .normalizeTypeName(listDef.getChildType());
        Collection<String> childRefPropNames = ret
            .getChildRefreshPropertyNames(listDef, pContext);
        if (childRefPropNames != null) {
          for (String childRefProp : childRefPropNames) {
            pNodeState.getGeneralRefreshPropertyNames().add(
                normalizedChildType + "." + childRefProp);
          }
        }

        Collection<String> parentRefPropNames = ret.getParentRefreshPropertyNames(listDef, pContext);
        if (parentRefPropNames != null)
          pNodeState.getListRefreshPropertyNames().addAll(
              parentRefPropNames);

        pNodeState.getGeneralRefreshPropertyNames().addAll(
            ret.getListRefreshFullPropertyNames(listDef, pContext));


        // adding all the visibleproperty refreshpropertynames
        if (!StringUtils.isBlank(pContext.getFilterAsYouTypeText())) {
          String nr = calculateNodeRenderer(listDef,
              "asset", "childList");
          List<String> visibleprops = getBrowseConfiguration().getVisiblePropertiesPerRenderer().get(
              nr);
          if (visibleprops != null) {
            for (String visprop : visibleprops) {
              // Each visible property is mapped to its sort property on the child item descriptor,
              // so the watched name is the repository property that actually changes.
              String prop = ToolbarUtils.getSortPropertyName(
                  visprop, ServiceUtils.getItemDescriptor(normalizedChildType));
              String propToAdd = normalizedChildType + "." + prop;
              pNodeState.getGeneralRefreshPropertyNames().add(
                  propToAdd);
            }
          }
        }
      }

      // for models we need to add all supertypes of the types that we need to
      // check for property changes
      Set<String> addGrpns = new HashSet<String>();
      // This uses the same subtype expansion as the count-badge variant, so exact type comparisons
      // in refreshNodeIfNeeded also match changes to subtypes.
      for (String grpn : pNodeState.getGeneralRefreshPropertyNames()) {
        String[] arr = StringUtils.splitStringAtCharacter(grpn, '.');
        if (arr.length != 2) continue;


        HashSet<String> subtypes = getBrowseConfiguration().getSubTypeMap().get(
            arr[0]);
        if (subtypes != null) {
          for (String subtype : subtypes) {
            addGrpns.add(subtype + "." + arr[1]);
          }
        }
      }
      pNodeState.getGeneralRefreshPropertyNames().addAll(addGrpns);

    } catch (Exception e) {
      if (isLoggingError()) logError(
          "Error while getting refresh properties for asset : "
              + pNodeState.getAssetURI(), e);
    }
  }

  //---------------------------------------------------------------------------
  // METHOD: calculateNodeRenderer
  //---------------------------------------------------------------------------

  public String calculateNodeRenderer(BrowseElement pBrowseElem, String pNodeType, String pLocation) {
    // The default for this node type and location is looked up first. The element's first override
    // that matches the location (trimmed) and the node type then wins. Applying an override also
    // records its refresh properties in the shared per-renderer map, under its class name, which
    // getVisibleProperties and calculateListRefreshProperties read.
    String nr = null;
    if (pBrowseElem == null) return null;

    // find the default one
    Map<String, String> nrs = getDefaultNodeRenderers(pNodeType);
    if (nrs != null) {
      nr = nrs.get(pLocation);

    }

    if (pBrowseElem.getNodeRenderers() != null
        && pBrowseElem.getNodeRenderers().length > 0) {
      nrs = new HashMap<String, String>();
      NodeRenderer[] nrArray = pBrowseElem.getNodeRenderers();
      for (NodeRenderer overrideNr : nrArray) {
        if (overrideNr.getContext().trim().equals(pLocation)
            && overrideNr.getNodeType().equals(pNodeType)) {
          nr = overrideNr.getClassName();
          getBrowseConfiguration().getVisiblePropertiesPerRenderer().put(nr, Arrays.asList(overrideNr.getRefreshProperties()));
          return nr;
        }
      }
    }
    return nr;
  }

  //---------------------------------------------------------------------------
  // METHOD: calculateIcon
  //---------------------------------------------------------------------------

  public String calculateIcon(BrowseItem pBrowseItem) {
    // The icon is chosen in order: the literal icon, then the icon resource, then the formatter's
    // "common.iconSmall", then the bundled "common.iconSmall", so a blank path is replaced by a
    // generic icon.
    String iconPath = pBrowseItem.getIcon();

    if (StringUtils.isBlank(iconPath)) {
      String iconResource = pBrowseItem.getIconResource();
      if (!StringUtils.isBlank(iconResource)
          && getResourceFormatter() != null) {
        iconPath = getResourceFormatter().format(iconResource,
            ServletUtil.getCurrentRequest());
      }
    }

    if (StringUtils.isBlank(iconPath) && getResourceFormatter() != null) {
      iconPath = getResourceFormatter().format(
          "common.iconSmall", ServletUtil.getCurrentRequest());
    }

    if (StringUtils.isBlank(iconPath)) {
      iconPath = AssetManagerResources.format("common.iconSmall");
    }

    return iconPath;
  }

  /**
   * The registry is asked by asset wrapper when the item resolves, or else by repository path,
   * type and "RepositoryItem". A resolver failure is logged and skips the fallbacks, in which case
   * the result is null.
   */
  public String calculateIcon(RepositoryItem pRepItem)
      throws RepositoryException {

    String icon = null;
    try {
      if (getIconRegistry() != null) {
        AssetWrapper assetwrapper = AssetUtils.getAssetResolver()
            .resolveAsset(AssetUtils.createAssetURI(pRepItem));

        IconRegistry.IconUrl iconurl = null;
        if (assetwrapper != null) {
          iconurl = getIconRegistry().getIconUrlForAsset(assetwrapper);
        } else {
          String reppath = ((GenericService) pRepItem.getRepository())
              .getAbsoluteName();
          String type = pRepItem.getItemDescriptor().getItemDescriptorName();
          iconurl = getIconRegistry().getIconUrl(reppath, type,
              "RepositoryItem");
        }
        icon = iconurl.getRelativeUrl();
      }

      if (StringUtils.isBlank(icon) && getResourceFormatter() != null) {
        icon = getResourceFormatter().format(
            "common.iconSmall",
            ServletUtil.getCurrentRequest());
      }

      if (StringUtils.isBlank(icon)) {
        icon = AssetManagerResources.format("common.iconSmall");
      }


    } catch (AssetResolverException e) {
      logError(e);
    }

    return icon;
  }

  //---------------------------------------------------------------------------
  // METHOD: getBrowseElement
  //---------------------------------------------------------------------------

  public BrowseElement getBrowseElement(String pElementId)
      throws BrowseException {
    // For an asset URI, the first links block in the template whose normalized parent type equals
    // the asset's type or one of its supertypes is returned. A permission denial gives null, so
    // the node looks like it has no children. Other ids are looked up as configured elements after
    // trimming.
    if (StringUtils.isBlank(pElementId)) return null;
    BrowseElementContainer result = null;
    String elementId = GSABrowseUtils.trimElementId(pElementId);

    if (AssetUtil.isAssetURI(elementId)) {
      try {
        List<String> parentTypeAndSuperTypes = AssetUtil.getTypeAndSuperTypes(elementId);
        for (Links links : getBrowseConfiguration().getBrowseHierarchyTemplate().getLinks()) {          
          String pt = AssetUtil.normalizeItemTypeName(links.getParentType());
          if (parentTypeAndSuperTypes.contains(pt)) {
            result = links;
            break;
          }
        }
      } catch (AssetResolverException e) {
        if(e.getCause() instanceof RepositorySecurityException &&
           e.getCause().getCause() instanceof PermissionDeniedException) {
          return null;
        } else {
          throw new BrowseException(e);
        }
      } catch (RepositoryException e) {
        throw new BrowseException(e);
      }
    } else {
      result = (BrowseElementContainer)getBrowseConfiguration()
          .getBrowseElementForId(elementId);
    }
    return result;
  }

  //---------------------------------------------------------------------------
  // METHOD: resolveToggle
  //---------------------------------------------------------------------------

  BrowseElementContainer resolveToggle(BrowseElementContainer pItem,
      BrowseContext pContext) {
    // The container is returned unchanged when it has no toggle. Otherwise the view whose id
    // matches the context's current selection is returned, or null when no view matches.
    ViewToggle toggle = pItem.getViewToggle();
    if (toggle == null) return pItem;

    String currentViewId = getToggledView(toggle.getId(), pContext);
    
    View[] views = toggle.getViews();
    for (View view : views) {
      if (currentViewId.equals(view.getId())) {
        return view;
      }
    }
    return null;

  }

  //---------------------------------------------------------------------------
  // METHOD: getToggledView
  //---------------------------------------------------------------------------

  /**
   * Utility method to get the current view for the toggle specified by
   * pViewToggleId from a given context. If the view for the toggle id isn't
   * already set, it will be set to the initial view for that toggle.
   */
  public String getToggledView(String pViewToggleId,
      BrowseContext pContext) {
    // The toggle state is filled lazily with the toggle's initial view, so later calls see a
    // stable selection. An unknown toggle id stores nothing and gives null.
    if(!pContext.getViewToggleStates().containsKey(pViewToggleId)) {
      ViewToggle vt = getBrowseConfiguration().getViewToggleForId(pViewToggleId);
      if(vt != null) {
        String initialView = vt.getInitialView();
        pContext.getViewToggleStates().put(pViewToggleId, initialView);
      }     
    }
    return pContext.getViewToggleStates().get(pViewToggleId);
  }
  
  /**
   * The input format is "toggleId:viewId". For example, with "t:v2" while t shows v1, the view
   * switches to v2 and the context's parent moves to the node configured for v2. A null taxonomy,
   * or one that names the current view, changes nothing.
   */
  public void setTaxonomy (String pTaxonomy, BrowseContext pContext) {
    if (pTaxonomy != null) {
      String[] elements = StringUtils.splitStringAtCharacter(pTaxonomy, ':');
      if (elements[1] != null
          && !elements[1].equals(getToggledView(elements[0], pContext))) {
        pContext.setToggledView(elements[0], elements[1]);
        String parentid = getBrowseConfiguration().getViewToggleParentMap()
            .get(elements[1]);
        pContext.setParentNodeId(parentid);
      }
    }
  }


  //---------------------------------------------------------------------------
  // METHOD: saveTaxonomy
  //---------------------------------------------------------------------------
  
  public void saveTaxonomy(SortMenuState pSortMenuState, 
                           BrowseContext pContext) {
    // The selected option's data is expected to hold the "toggleId:viewId" string. An index that
    // is out of range leaves the taxonomy null, which setTaxonomy treats as no change.
    String taxonomy = null;
    if (pSortMenuState.getTaxonomyOptionsState() != null) {
      int taxonomyIndex = 
          pSortMenuState.getTaxonomyOptionsState().getCurrentTaxonomyIndex();
      List<ToolbarElementState> taxonomyList = 
          pSortMenuState.getTaxonomyOptionsState().getTaxonomyOptionStates();
      if (taxonomyList != null && 
          taxonomyList.size() > taxonomyIndex) {
        taxonomy = (String)taxonomyList.get(taxonomyIndex).getData();
      }
    }
    setTaxonomy(taxonomy, pContext);
  }
  
  //---------------------------------------------------------------------------
  // METHOD: getPossibleChildTypes
  //---------------------------------------------------------------------------

  public Collection<String> getPossibleChildTypes(String pType,
      boolean pVisibleTypesOnly) throws BrowseException {
    return getBrowseConfiguration().getPossibleChildTypes(pType, pVisibleTypesOnly);
  }

  //---------------------------------------------------------------------------
  // METHOD: getPossibleParentTypes
  //---------------------------------------------------------------------------

  public Collection<String> getPossibleParentTypes(String pType,
      boolean pVisibleTypesOnly) throws BrowseException {
    return getBrowseConfiguration().getPossibleParentTypes(pType, pVisibleTypesOnly);
  }

  /**
   * Returns true when some list under the asset is a reverse-link property list without
   * site-context drill-down, whose link property on the child type is required, and which
   * currently has at least one member when counted through a fake context.
   */
  public boolean hasNeedyChildren(String pAssetURI) throws BrowseException {
    try {
      BrowseElementContainer parent = (BrowseElementContainer) getBrowseElement(pAssetURI);
      if (parent == null) return false;


      ListDefinition[] listDefs = parent.getListDefinitions();

      for (ListDefinition listDef : listDefs) {
        if (!listDef.getSetSiteContextOnDrilldown()
            && getBrowseConfiguration().isPropertyRetriever(listDef)
            && PropertyValueRetriever.getReverseLink(listDef)) {
          String linkPropName = PropertyValueRetriever
              .getPropertyName(listDef);
          String childType = listDef.getChildType();
          RepositoryItemDescriptor itemDesc = ServiceUtils
              .getItemDescriptor(childType);
          RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) itemDesc
              .getPropertyDescriptor(linkPropName);
          if (rpd.isRequired()) {
            Retriever ret = getRetrieverRegistry().getRetriever(
                listDef.getRetriever());

            BrowseContext fake = new BrowseContext("___fakecontextId__", this);
            fake.setIsFake(true);
            fake.setParentNodeId(pAssetURI);

            if (ret.countItems(listDef, fake) > 0) return true;
          }
        }
      }
      return false;

    } catch (RepositoryException e) {
      throw new BrowseException(e);
    }
  }

  /**
   * This is decided from configuration, not from actual member counts. Constant children, any
   * visible list whose child type the user can see, or a view toggle make a node expandable even
   * when its lists are empty. A blank id counts as expandable, and an id with no element counts as
   * a leaf.
   */
  public boolean isLeaf(NodeState pNodeState) throws BrowseException {
    String nodeId = pNodeState.getNodeId();
    if (StringUtils.isBlank(nodeId)) return false;
    nodeId = GSABrowseUtils.trimElementId(nodeId);

    BrowseElementContainer browseElemContainer = (BrowseElementContainer) getBrowseElement(nodeId);

    if (browseElemContainer == null) return true;

    if (browseElemContainer.getChildItems() != null
        && browseElemContainer.getChildItems().length > 0) {
      return false;
    }

    if (browseElemContainer.getListDefinitions() != null
        && browseElemContainer.getListDefinitions().length > 0) {
      ListDefinition[] lds = browseElemContainer.getListDefinitions();
      for (ListDefinition ld : lds) {
        if (ld.getVisible()) {
          {
            try {
              RepositoryItemDescriptor desc = ServiceUtils
                  .getItemDescriptor(ld.getChildType(), false);
              if (SecurityUtils.isInvisibleType(desc)) continue;
            } catch (RepositoryException e) {
              throw new BrowseException(e);
            }

            return false;
          }
        }
      }
    }

    if (browseElemContainer.getViewToggle() != null) {
      return false;
    }

    return true;

  }

  /**
   * Counts through a fake context, which has no headers, capped by MaxDisplayedCount, and filters
   * as the asset selector of the context does. The badge refresh properties are then taken from
   * that context's lists.
   */
  public void countChildren(NodeState pNodeState, String pNodeId,
      BrowseContext pBrowseContext) throws BrowseException {
    BrowseContext fake = new BrowseContext("___fakecontextId__", this);
    fake.setIsFake(true);
    fake.setParentNodeId(pNodeId);
    // The selector state is copied so that counts honour the same type filtering as the visible
    // list.
    if (pBrowseContext != null)
      fake.setAssetSelectorState(pBrowseContext.getAssetSelectorState());
    ListInfo li = initializeListInfo(fake, getMaxDisplayedCount());
    pNodeState.setChildCount(li.getTotalCount());
    // The ListInfo must be attached before calculateCountBadgeRefreshProperties runs, because that
    // method reads the list ids from the context's ListInfo.
    fake.setListInfo(li);
    calculateCountBadgeRefreshProperties(pNodeState, fake);
  }

  /**
   * The parent node is used when it is a site asset. Otherwise every ancestor is scanned without
   * stopping, so the last site in the ancestor list order wins. Lookup failures are logged and
   * give null.
   */
  public String getCurrentSiteId(BrowseContext pContext) {
    String currentSiteId = null;

    try {
      if (AssetUtil.isAssetURI(pContext.getParentNodeId())
          && ServiceUtils.isItemSite(pContext.getParentNodeId()))
        currentSiteId = GSABrowseUtils.getAssetIdForNodeId(pContext
            .getParentNodeId());
      else {
        for (String ancestorId : pContext.getAncestorIds()) {
          if (AssetUtil.isAssetURI(ancestorId)
              && ServiceUtils.isItemSite(ancestorId)) {
            currentSiteId = GSABrowseUtils.getAssetIdForNodeId(ancestorId);
          }
        }
      }
    } catch (RepositoryException e) {
      logError(e);
    } catch (AssetResolverException e) {
      logError(e);
    }

    return currentSiteId;
  }

  //---------------------------------------------------------------------------
  // METHOD: isAssetNavigatorPossible
  //---------------------------------------------------------------------------

  public boolean isAssetNavigatorPossible(AssetSelectorState pSelectorState) {
    return true;
  }

  //---------------------------------------------------------------------------
  // METHOD: getAssetNavigatorState
  //---------------------------------------------------------------------------

  public BrowseNavState getAssetNavigatorState(AssetSelectorState pSelectorState, 
                                               ToolbarConfiguration pToolbarConfig) {
    try {     
      // Initialization is delegated to the shared browse service with this manager as the
      // provider. Selector or toolbar failures are logged and give null.
      return BrowseUtils.getBrowseService().initialize(this, pSelectorState, pToolbarConfig);
    } catch (AssetNavigatorException e) {
      if (isLoggingError()) {
        logError ("Problem occurred while initializing the BrowseService", e);
      }
    } catch (ToolbarException e) {
      if (isLoggingError()) {
        logError ("Problem occurred while initializing the Toolbar", e);
      }
    }
    return null;
  }

  /**
   * For a repository item, every possible parent type, including invisible ones, is checked
   * against its configured relationships, and only those whose child type the item belongs to are
   * used. A reverse link reads parents from the item's own property. A forward link queries the
   * parent type for items whose property points at this item. Duplicates are dropped before sites
   * that are only indirect parents are removed. Non-repository input gives an empty list.
   */
  public List<Object> getParents(Object pItem, boolean pIsCircularReferenceCheck) throws BrowseException {
    ArrayList<RepositoryItem> parents = new ArrayList<RepositoryItem>();
    ArrayList<Object> parentObjects = new ArrayList<Object>();
    if( pItem == null || !(pItem instanceof RepositoryItem)) {
      return parentObjects;
    } else {
      try {
        RepositoryItem repItem = (RepositoryItem)pItem;
        String type = ServiceUtils.getNormalizedType(repItem);
        Collection<String> parentTypes = getPossibleParentTypes(type, false);
        for( String parentType : parentTypes) {
          Map<String, BrowseConfiguration.ParentChildPropertyRelationship> childRelationships = 
            getBrowseConfiguration()
                .getParentChildPropertyNameMappings().get(parentType);
          if( childRelationships == null) continue;
          RepositoryItemDescriptor parentDesc = ServiceUtils.getItemDescriptor(parentType, true);
          for ( String childPropertyType : childRelationships.keySet()) {
            // In a circular-reference check, relationships that explicitly allow circular
            // references are ignored, so they cannot be reported as parents.
            if(pIsCircularReferenceCheck &&  
                childRelationships.get(childPropertyType).isAllowCircularReference()) {
              continue;
            }
            RepositoryItemDescriptor childDesc = 
                    ServiceUtils.getItemDescriptor(childPropertyType, true);
            if(!ServiceUtils.isItemOfType(repItem, childDesc)) {
              continue;
            } 
            if(childRelationships.get(childPropertyType).isReverseLink()) {
              String parentPropName = 
                  childRelationships.get(childPropertyType).getPropertyName();
              if( StringUtils.isBlank(parentPropName)) continue;
              Object parentObj = repItem.getPropertyValue(parentPropName);
              // A stored string id is converted to the referenced item here, so both single and
              // multi-valued branches below work with repository items.
              parentObj = ServiceUtils.convertStringIdPropertyValue(parentObj, 
                                                                    repItem, 
                                                                    parentPropName);
              if (parentObj == null) continue;
              if( parentObj instanceof RepositoryItem) {
                RepositoryItem parentToAdd =  (RepositoryItem)parentObj;
                if(parentToAdd != null && !parents.contains(parentToAdd)) {
                  parents.add(parentToAdd); 
                }
              } else {
                RepositoryItemDescriptor itemdesc = repItem.getItemDescriptor();
                DynamicPropertyDescriptor propDesc = itemdesc.getPropertyDescriptor(parentPropName);
                if(propDesc != null && propDesc.isMultiValued()) {
                  Iterable<RepositoryItem> parentIter = null;
                  if (parentObj instanceof Collection) {
                    parentIter = (Iterable)parentObj;
                  } else if (parentObj.getClass().isArray()) {
                    parentIter = (Iterable)Arrays.asList((Object[])parentObj);
                  } else if(parentObj instanceof Map) {
                    parentIter = ((Map)parentObj).values();
                  } 
                  if(parentIter != null) {
                    for(RepositoryItem parentToAdd : parentIter) {
                      if(parentToAdd != null && !parents.contains(parentToAdd)) {
                        parents.add(parentToAdd); 
                      }
                    }
                  }
                }  
              }
            } else {
              String childPropertyName = 
                  childRelationships.get(childPropertyType).getPropertyName();
              DynamicPropertyDescriptor dpd = null;
              try {
                dpd = ServiceUtils.getPropertyDescriptor(parentType, childPropertyName);
              } catch (IntrospectionException e) {
                if(isLoggingError()) { logError(e); }
              }
              if(isLoggingDebug()) {
                if(dpd != null) { 
                  logDebug("dpd = " + dpd + " class is " + dpd.getClass().getName());
                }
              }
              RepositoryItemDescriptor testChildType = null;
              // Only queryable repository properties can be queried. For them, the element type
              // (multi-valued) or item type (single) must match the item before a query is run.
              if(dpd instanceof RepositoryPropertyDescriptor && 
                 ((RepositoryPropertyDescriptor)dpd).isQueryable()) {
                if(dpd.isMultiValued()) {
                  testChildType = 
                          ((RepositoryPropertyDescriptor)dpd).getComponentItemDescriptor();
                } else {
                  testChildType = 
                     ((RepositoryPropertyDescriptor)dpd).getPropertyItemDescriptor();
                }
                testChildType = ServiceUtils.getUnwrappedItemDescriptor(testChildType);
                if(ServiceUtils.isItemOfType(repItem, testChildType)) {
                  RepositoryView view = parentDesc.getRepositoryView();
                  QueryBuilder b = view.getQueryBuilder();
                  QueryExpression propexp = b.createPropertyQueryExpression(childPropertyName);
                  QueryExpression itemexp = b.createConstantQueryExpression(pItem);
                  Query parentQuery = null;
                  // A multi-valued property uses an includes query, and a single one uses an
                  // equality comparison against the item itself.
                  if (dpd.isMultiValued()) {
                    parentQuery = b.createIncludesQuery(propexp, itemexp);
                  } else {
                    parentQuery = b.createComparisonQuery(propexp, itemexp, QueryBuilder.EQUALS);
                  }
                  // Start 0 and end -1 ask the view for every match.
                  RepositoryItem[] results = view.executeQuery(parentQuery, 0,-1);
                  if(results != null) {
                    for(int jj = 0; jj < results.length; jj++) {
                      if(!parents.contains(results[jj])) {
                        parents.add(results[jj]);
                      }
                    }
                  }
                }  
              }
            }   
          }
        }
        removeSitesThatAreNotDirectParents(parents);   
      } catch(RepositoryException e) {
        throw new BrowseException(e);
      }
      parentObjects.addAll(parents);
      return parentObjects;
    }
  }
  
  /**
   * This applies only with multisite enabled. A site in the list is removed when any listed item
   * names that site in its context memberships. For example, with [folder F, site S] where F
   * belongs to S, S is dropped and F is kept.
   */
  private void removeSitesThatAreNotDirectParents(List<RepositoryItem> pItems) 
      throws RepositoryException {
    if (pItems == null) return;
    if( !ServiceUtils.isMultisiteEnabled()) return;

    List<RepositoryItem> sites = new ArrayList<RepositoryItem>();
    for(RepositoryItem item:pItems) {
      if(ServiceUtils.isItemSite(item)) {
        sites.add(item);
      }
    }
    
    List<RepositoryItem> sitesToRemove = new ArrayList<RepositoryItem>();
    for(RepositoryItem item:pItems) {
      try {   
        Collection<String> siteMemberships = item.getContextMemberships();
        Collection<String> siteIds = 
            SiteMembershipManager.getSiteMembershipManager().getSiteIds(siteMemberships);
        for(RepositoryItem site:sites) {
          if(siteIds.contains(site.getRepositoryId())) {
            sitesToRemove.add(site);         
          } 
        }
      } catch (SiteContextException se) {
        // A site membership failure is rethrown as a RepositoryException so getParents can turn it
        // into a BrowseException.
        throw new RepositoryException(se);
      } catch (RepositoryException e) {
        throw e;
      }
    }
    pItems.removeAll(sitesToRemove);
  }
  
/**
 * Determines whether the list of children of the given type under the
 * current parent is ordered by a property of the parent.
 */
  public boolean isOrderedList(String pAssetType, BrowseContext pBrowseContext) {
    // The list definition for the asset type is the first one in the ListInfo whose child type
    // matches exactly. Only forward "property" lists on an asset parent can be ordered, and the
    // answer comes from whether the parent's link property is ordered.
    ListInfo listInfo = pBrowseContext.getListInfo();
    if (listInfo == null) return false;

    BrowseConfiguration config = getBrowseConfiguration();
    ListDefinition listDef = null;

    // Look for the list definition whose child type matches the asset type
    for (String listId : listInfo.getListIds()) {
      ListDefinition candidate = (ListDefinition) config.getBrowseElementForId(listId);
      if (candidate != null && candidate.getChildType().equals(pAssetType)) {
        listDef = candidate;
        break;
      }
    }

    if (listDef == null || !listDef.getRetriever().equals("property"))
      return false;

    // Checks to see if the link property is a reverse link
    if (PropertyValueRetriever.getReverseLink(listDef)) return false;

    String parentId = pBrowseContext.getParentNodeId();
    parentId = GSABrowseUtils.trimElementId(parentId);
    if (!AssetUtil.isAssetURI(parentId)) return false;

    try {
      String parentTypeName = ServiceUtils.getFullTypeFromURI(parentId);
      RepositoryItemDescriptor parentDesc = ServiceUtils
          .getItemDescriptor(parentTypeName);
      String childPropName = PropertyValueRetriever.getPropertyName(listDef);
      return ServiceUtils.isOrderedProperty(parentDesc, childPropName);
    } catch (RepositoryException e) {
      logError(e);
      return false;
    }
  }

  
  /**
   * Returns the child types of the current lists. With pActualTypesOnly, empty lists are skipped.
   * "bin" is appended in every case, and a type shared by two lists appears twice. A missing
   * ListInfo or list id set gives null.
   */
  public List<String> getAssetTypes(boolean pActualTypesOnly,
                                    BrowseContext pBrowseContext) {
    ListInfo listInfo = pBrowseContext.getListInfo();
    if (listInfo == null) return null;
    Set<String> listIds = listInfo.getListIds();
    if (listIds == null) return null;
    List<String> types = new ArrayList<String>();
    BrowseConfiguration bconfig = getBrowseConfiguration();
    for(String listId:listIds) {
      if(listInfo.getListSize(listId) <= 0 && pActualTypesOnly) continue;
      BrowseElement elem = bconfig.getBrowseElementForId(listId);
      String childType = getChildTypeFromListDefinition((ListDefinition)elem);
      if(StringUtils.isBlank(childType)) continue;      
      types.add(childType);
    }
    types.add("bin");
    return types;
  }
  
  /**
   * Hook through which a subclass can report a different type for a list definition.
   */
  protected String getChildTypeFromListDefinition(ListDefinition pListDefn) {
    return pListDefn.getChildType();
  }

  /**
   * Only configured BrowseItems flagged as root count; assets and unknown ids give false.
   */
  public boolean isRoot(String pNodeId) {
    BrowseElement elem = getBrowseConfiguration().getBrowseElementForId(pNodeId);
    return elem instanceof BrowseItem && ((BrowseItem)elem).getIsRoot();
  }

  /**
   * Returning true asks the caller to reload completely. Returning false means pBrowseChangeState
   * now holds whatever nodes needed replacing. A missing RefreshInfo or an explicit full-refresh
   * flag forces a reload, while a context with no previous nav state has nothing to patch.
   */
  public boolean refresh(RefreshInfo pRefreshInfo,
                         BrowseContext pContext,
                         BrowseChangeState pBrowseChangeState) throws BrowseException {

    if(pRefreshInfo == null) return true;

    if(pRefreshInfo.getNeedFullRefresh()) return true;
    
    BrowseNavState oldBns = pContext.getBrowseNavState();
    if (oldBns == null) return false;

    Collection<String> types = pContext.getAssetTypes(false);

    // If there is something new added to a specific type, then we
    // need to refresh
    if (types != null) {
      for (AssetChangeDetails acd : pRefreshInfo.getAssetChangeDetailsMap()
          .values()) {
        // Any created or deleted asset whose type relates through isChildType to a type shown
        // under the parent forces a full reload, because insertions and removals shift the slot
        // layout.
        if (acd.getIsCreated() || acd.getIsDeleted()) {
          for (String refreshType : types) {
            try {
              if (ServiceUtils
                  .isChildType(acd.getType(), refreshType)) {
                return true;
              }
            } catch (RepositoryException e) {
              throw new BrowseException(e);
            }
          }
        }
      }
    }

    NodeState parentNode = oldBns.getParentNode();

    if (parentNode != null) {
      Collection<String> generalRefreshPropertyNames = parentNode
          .getGeneralRefreshPropertyNames();
      Collection<String> listRefreshPropertyNames = parentNode
          .getListRefreshPropertyNames();

      for (String uri : pRefreshInfo.getAssetChangeDetailsMap().keySet()) {
        AssetChangeDetails acd = pRefreshInfo.getAssetChangeDetailsMap().get(uri);

        // A change to the parent asset itself reloads everything if it touches a property that
        // defines its lists.
        if (uri.equals(parentNode.getAssetURI())) {
          // refresh if any of the parent's list refresh properties changed
          if (listRefreshPropertyNames != null && acd.getPropertiesChanged() != null) {
            for (String propName : acd.getPropertiesChanged()) {
              if (listRefreshPropertyNames.contains(propName)) return true;
            }
          }
        }

        if (generalRefreshPropertyNames != null) {
          for (String generalRefreshProp : generalRefreshPropertyNames) {
            String[] parts = StringUtils.splitStringAtCharacter(
                generalRefreshProp, '.');
            try {
              // A changed asset of the watched type (or a subtype) forces a reload when the
              // watched property changed. An empty changed-property set is read as "anything may
              // have changed".
              if (ServiceUtils.isItemOfType(uri,
                  parts[0])
                  && (acd != null
                      && acd.getPropertiesChanged() != null &&
                      (acd.getPropertiesChanged().contains(parts[1]) || 
                       acd.getPropertiesChanged().isEmpty() ))) return true;
            } catch (RepositoryException e) {
              throw new BrowseException(e);
            }
          }
        }
      }
    }
    // in case an asset is deleted, we need to know in which ancestor list the
    // asset is located so we can refresh that list.
    // whereas for all the other lists, this info can be queried from the
    // according lists, for the ancestor tree, we need that information before
    // querying for the new content
    for (String uri : pRefreshInfo.getAssetChangeDetailsMap().keySet()) {
      AssetChangeDetails acd = pRefreshInfo.getAssetChangeDetailsMap().get(uri);
      // Deleting an asset that appears in the ancestor path marks the ancestor list for
      // rebuilding, because its nodes cannot be refreshed one by one.
      if (acd.getIsDeleted()) {
        List<NodeState> ancestors = oldBns.getAncestors();
        if (ancestors != null) {
          for (NodeState anc : ancestors) {
            if (uri.equals(anc.getAssetURI())) {
              // a component of the ancestor tree was deleted, so lets recalc the tree
              pBrowseChangeState.setRefreshAncestorList(true);
              break;
            }
          }
        }
      }
    }

    if (pBrowseChangeState.getRefreshAncestorList()) {
      List<NodeState> ancestors = new ArrayList<NodeState>();
      // Ancestors are rebuilt from the context's ancestor ids through the provider, and ids that
      // no longer resolve are dropped.
      for (String id : pContext.getAncestorIds()) {
        NodeState anc = pContext.getBrowseServiceProvider().getNode(
            id, pContext, "ancestorList");
        if (anc != null) ancestors.add(anc);
      }
      pBrowseChangeState.setAncestors(ancestors);
    }

    for (String uri : pRefreshInfo.getAssetChangeDetailsMap().keySet()) {
      AssetChangeDetails acd = pRefreshInfo.getAssetChangeDetailsMap().get(uri);

      if (!pBrowseChangeState.getRefreshAncestorList()) {
        // When ancestors are not rebuilt, only the first ancestor node that needs refreshing for
        // this change is replaced.
        List<NodeState> ancestors = oldBns.getAncestors();
        if (ancestors != null) {
          for (Iterator iter = ancestors.iterator(); iter.hasNext();) {
            NodeState anc = (NodeState) iter.next();
            NodeState node = refreshNodeIfNeeded(uri, anc,
                "ancestorList", acd, pContext);
            if (node != null) {
              pBrowseChangeState.addAncestor(node);
              break;
            }
          }
        }
      }
      // Update the parent node if needed
      if (parentNode != null) {
        NodeState node = refreshNodeIfNeeded(uri, parentNode,
            "parentAsset", acd, pContext);
        if (node != null) {
          pBrowseChangeState.setParentNode(node);
        }
      }

      // Update any child nodes that were changed.
      List<BrowseListPage> childLists = pContext.getChildLists();
      if (childLists != null) {
        // For each child list page, at most one node per change is replaced: the first that
        // refreshNodeIfNeeded reports.
        for (BrowseListPage childList : childLists) {
          for (NodeState childNode : childList.getItems()) {
            NodeState node = refreshNodeIfNeeded(uri, childNode,
                "childList", acd, pContext);
            if (node != null) {
              pBrowseChangeState.addChild(node);
              break;
            }
          }
        }
      }

      // If this this an update of the currently selected asset, we need to
      // rebuild the list of children.
      if (uri != null && parentNode != null
          && uri.equals(parentNode.getAssetURI())) {
        // When the parent asset itself changed, every existing child node is fetched again by its
        // old id and location, and children that no longer resolve are left out.
        if (childLists != null) {
          pBrowseChangeState.setChildren(new ArrayList<NodeState>());
          for (BrowseListPage childList : childLists) {
            for (NodeState childNode : childList.getItems()) {
              NodeState node = pContext.getBrowseServiceProvider()
                  .getNode(childNode.getNodeId(), pContext,
                      "childList");
              if (node == null) continue;
              pBrowseChangeState.getChildren().add(node);
            }
          }
        }
      }
    }
      // Reaching this point means incremental updates were enough.
      return false;
  }
  
  /**
   * An asset node is refreshed only for a change to its own URI. A non-asset node such as a folder
   * or header is refreshed when its asset is added to a project, or when the changed type exactly
   * equals a watched "type.property" prefix and that property changed (or no properties are
   * listed). Exact matching relies on the subtype names added when the refresh sets were built.
   */
  private NodeState refreshNodeIfNeeded(String pUri, NodeState pNodeState,
       String pLocation, AssetChangeDetails pAssetChangeDetails,
       BrowseContext pContext) throws BrowseException {
    boolean refreshNode = false;
    if (pNodeState.getAssetURI() != null) {
      if (!pUri.equals(pNodeState.getAssetURI())) return null;
      else          refreshNode = true;
    } else {
      if (pAssetChangeDetails.getIsAddToProject()) refreshNode = true;
      if (!refreshNode) {
        Collection<String> refPropNames = 
            (Collection<String>) pNodeState.getGeneralRefreshPropertyNames();
        if (refPropNames != null) {
          for (String refProp : refPropNames) {
            String[] parts = StringUtils.splitStringAtCharacter(refProp, '.');
            if (pAssetChangeDetails.getType() != null
                && pAssetChangeDetails.getType().equals(parts[0])
                && pAssetChangeDetails.getPropertiesChanged() != null
                && (pAssetChangeDetails.getPropertiesChanged().contains(parts[1])
                    ||  pAssetChangeDetails.getPropertiesChanged().isEmpty())) {
              refreshNode = true;
              break;
            }
          }
        }
      }
    }
    if (refreshNode) {
      BrowseServiceProvider manager = pContext.getBrowseServiceProvider();
      return manager.getNode(pNodeState.getNodeId(), pContext, pLocation);
    }
    return null;
  }
  
  private BrowseElement getParentBrowseElement(BrowseContext pBrowseContext) 
      throws BrowseException {
    // A null context gives no parent element, which initializeListInfo treats as the root case.
    if(pBrowseContext == null) return null;
    return getBrowseElement(pBrowseContext.getParentNodeId());
  }
  
  /**
   * The parent node id is returned when it is a root BrowseItem. Otherwise ancestor ids are
   * checked in list order and the first root found is returned, or null when there is none.
   */
  public String getAssetFamilyId(BrowseContext pContext){
    BrowseConfiguration browseConfig = getBrowseConfiguration();
    BrowseElement be = browseConfig.getBrowseElementForId(pContext.getParentNodeId());
    if (be != null && be instanceof BrowseItem) {
      BrowseItem bi = (BrowseItem)be;
      if (bi.getIsRoot()) {
        return bi.getId();
      }
    } 
    
    List<String> ancestorIds = pContext.getAncestorIds();
    
    for (int ii = 0; ii < ancestorIds.size(); ii++) {
      String id = ancestorIds.get(ii);
      be = browseConfig.getBrowseElementForId(id);
      if (be != null && be instanceof BrowseItem) {
        BrowseItem bi = (BrowseItem)be;
        if (bi.getIsRoot()) {
          return bi.getId();
        }
      } 
    }
    return null;    
    
  }

  /**
   * Offers the child type of each current list, with its subtypes as returned by getSubTypes, as
   * creatable, together with the link property, direction and parent URI to connect a new asset.
   * Each item type is offered once, by the first list that yields it. Errors are logged and the
   * partial list is returned, and a missing ListInfo gives null.
   */
  @Override
  public List<CreatableTypeState> getCreatableAssetTypes(ToolbarContingentContext pContext)  {
    BrowseContext browseContext = (BrowseContext)pContext;
    List<CreatableTypeState> typeStates = new ArrayList<CreatableTypeState>();
    List<String> tempTypeNames = new ArrayList<String>();
    try {
      ListInfo listInfo = browseContext.getListInfo();
      if (listInfo == null) return null;
      Set<String> listIds = listInfo.getListIds();
      if (listIds == null) return null;
      BrowseConfiguration bconfig = getBrowseConfiguration();
      for(String listId:listIds) {
        BrowseElement elem = bconfig.getBrowseElementForId(listId);
        ListDefinition listDef = (ListDefinition)elem;
        String type = listDef.getChildType();
        RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(type, false);
        
        String linkPropName = null;
        boolean reverseLink = false;
        // Only "property" lists say which parent property links new children and whether the link
        // is stored on the child.
        if (listDef.getRetriever().equals("property")) {
          linkPropName = PropertyValueRetriever.getPropertyName(listDef);
          reverseLink = PropertyValueRetriever.getReverseLink(listDef);
        }
        
        String parentAssetURI = null;
        String parentNodeId = browseContext.getParentNodeId();
        if (parentNodeId != null) {
          // The parent URI is kept only when the trimmed node id is an asset URI; folders give
          // null.
          parentAssetURI = GSABrowseUtils.trimElementId(parentNodeId);
          if (!AssetUtil.isAssetURI(parentAssetURI)) {
            parentAssetURI = null;
          }
          // We need to check to see if the selected node is the site 
          // so that we can set the reverseLink and linkPropertyName 
          // to be the context membership based on the definition in 
          // getContextMembershipProperty().
          if (isContextSettingNode(parentNodeId)) {
            RepositoryPropertyDescriptor propDesc = 
                desc.getContextMembershipProperty();
            if (propDesc != null) {
              linkPropName = propDesc.getName();
              reverseLink = true;
            }  
          }
        }
        
        // Check to see if we can create more children by filtering out 
        // readonly properties and assets. 
        if (parentAssetURI != null && !reverseLink) {
          // For a forward link the new child is written into the parent. A read-only parent, or a
          // link property made read-only by security, therefore removes this list's types from the
          // offer.
          AssetWrapper parentWrapper =
                AssetUtils.getAssetResolver().resolveAsset(parentAssetURI);
          if (SecurityUtils.isReadonlyAsset(parentWrapper)
             || (!StringUtils.isBlank(linkPropName) 
                 && SecurityUtils.isReadonlyPropertyBySecurityOnly(parentWrapper,
                                                                   linkPropName))) {
            continue;
          }
        }
        
        
        List<TypeDescriptor> typeDescs = ServiceUtils.getSubTypes(desc, true);
        for(TypeDescriptor typeDesc:typeDescs) {
          RepositoryItemDescriptor childDesc = 
              ServiceUtils.getItemDescriptor(typeDesc);
          // For a reverse link the child holds the link, so subtypes whose link property is
          // read-only by security are skipped. Names already offered are skipped too.
          if( (reverseLink && 
               SecurityUtils.isReadonlyPropertyBySecurityOnly(childDesc,
                                                            linkPropName)) || 
              tempTypeNames.contains(typeDesc.getItemType())) {
            continue;
          }
          CreatableTypeState typeState = 
            AssetNavigatorUtils.typeDescToCreatableType(typeDesc);
          typeState.setLinkPropertyName(linkPropName);
          typeState.setReverseLink(reverseLink);
          typeState.setParentAssetURI(parentAssetURI);
          typeStates.add(typeState);
          tempTypeNames.add(typeDesc.getItemType());
        }
      }
    } catch (RepositoryException e) {
      logError(e);
    } catch (AssetResolverException e) {
      logError(e);
    }  
    return typeStates;  
  }
  
  /**
   * The bin's id is returned when the current parent is a configured bin item; anything else gives
   * null.
   */
  public String getSpecialContext(ToolbarContingentContext pContext)  {
    BrowseContext browseContext = (BrowseContext)pContext;
    BrowseElement be = getBrowseConfiguration().getBrowseElementForId(
        browseContext.getParentNodeId());
    if (be != null && be instanceof BrowseItem) {
      BrowseItem bi = (BrowseItem)be;
      if (bi.getBin()) {
        return bi.getId();
      }
    } 
    return null;
  }  
  
  /**
   * Returns "toggleId:viewId" for the first toggle state whose selected view maps to the current
   * parent or to one of its ancestors, which is the reverse of setTaxonomy. No toggle states or no
   * match gives null.
   */
  public String getTaxonomy(ToolbarContingentContext pContext)  {
    BrowseContext browseContext = (BrowseContext)pContext;
    Map<String, String> viewToggleStates = 
      browseContext.getViewToggleStates();
    if (viewToggleStates == null || viewToggleStates.size() == 0) { 
      return null;
    } 
    
    List<String> ancs = browseContext.getAncestorIds();
    
    Map<String,String> viewToggleParentMap = 
      getBrowseConfiguration().getViewToggleParentMap();
    String toggleParent;
    for (Map.Entry<String, String> entry : viewToggleStates.entrySet()) {
      
      // The view-to-parent map gives the node that setTaxonomy navigates to for a view, so a match
      // means the user is inside that view's part of the tree.
      toggleParent =
        viewToggleParentMap.get(entry.getValue());
      if(browseContext.getParentNodeId() != null 
         && browseContext.getParentNodeId().equals(toggleParent)) {
        return entry.getKey() + ":" + entry.getValue();
      }  
        
      if (ancs == null) continue;
      for (String id:ancs) {
        if(id.equals(toggleParent)) {
          return entry.getKey() + ":" + entry.getValue();  
        }
      }
    }
    return null;
  }  

  public Collection<String> getAllTypes(ToolbarContingentContext pContext)  {
    return getBrowseConfiguration().getAllTypes();
  }

  /**
   * Creation is refused only for a bin item whose createAllowed flag is false, or when the parent
   * lookup fails. Non-bin items, assets and unknown ids allow it.
   */
  public boolean isCreateAllowed(BrowseContext pContext) {
    try {
      BrowseElement be = getBrowseElement(pContext.getParentNodeId());
      if (be == null || !(be instanceof BrowseItem)) return true;
      BrowseItem bi = (BrowseItem)be;
      if (!bi.getBin()) return true;
      if (!bi.getCreateAllowed()) return false;   
    } catch (BrowseException e) {
      if (isLoggingError()) {
        logError(e);
      }
      return false;
    }
    return true;  
  }  
  
  /**
   * The "_CONTEXT_" marker is added by createNodeId for lists that set site context on drill-down,
   * so its presence identifies a node reached through such a list.
   */
  private boolean isContextSettingNode(String pElementId) {
    if (StringUtils.isBlank(pElementId)) return false;
    
    if (pElementId.contains("_CONTEXT_")) return true;
    return false; 
  }  
}
