package atg.remote.assetmanager.workbench.service;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseUtils;
import atg.remote.assetmanager.common.model.DetailMessageState;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.AssetState;
import atg.remote.assetmanager.toolbar.model.OperationState;
import atg.remote.assetmanager.toolbar.service.ToolbarException;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.remote.assetmanager.workbench.model.WorkbenchAssetWrapper;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.remote.assetmanager.workbench.model.WorkbenchTileState;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkbenchUtils
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/WorkbenchUtils.java#4 $$Change: 1179550 $";

  /**
   * Compared with equals against OperationState ids in removeLinkOperation.
   */
  public static final String LINK_OPERATION_ID = "link";

  /**
   * Digits count as separators here, so indexes are dropped from the path: "categories.0.products"
   * splits into [categories, products].
   */
  public static final String SPLIT_IN_WORDS_PATTERN = "\\s*[^a-zA-Z]+\\s*";
  /**
   * Digits are kept as tokens here, so "categories.0.products" splits into [categories, 0,
   * products]. The indexes are paired with names from these tokens.
   */
  public static final String SPLIT_IN_PROPS_WITH_INDEXES =
      "\\s*[^a-zA-Z0-9]+\\s*";

  //-------------------------------------
  /*
   * Creates and adds a "success type" message to the changeState
   */
  public static void addSuccessMessage(WorkbenchChangeState pWorkbenchChangeState,
                                       String pMessage,
                                       String pDetails)
  {
    addMessage(pWorkbenchChangeState,
               pMessage,
               pDetails,
               DetailMessageState.MESSAGE_TYPE_SUCCESS);
  }
  
  //-------------------------------------
  /*
   * Creates and adds a "info type" message to the changeState
   */
  public static void addInfoMessage(WorkbenchChangeState pWorkbenchChangeState,
                                    String pMessage,
                                    String pDetails)
  {
    addMessage(pWorkbenchChangeState,
               pMessage,
               pDetails,
               DetailMessageState.MESSAGE_TYPE_INFO);
  }
  
  //-------------------------------------
  /*
   * Creates and adds a "warning type" message to the changeState
   */
  public static void addWarningMessage(WorkbenchChangeState pWorkbenchChangeState,
                                    String pMessage,
                                    String pDetails)
  {
    addMessage(pWorkbenchChangeState,
               pMessage,
               pDetails,
               DetailMessageState.MESSAGE_TYPE_WARNING);
  }
  
  //-------------------------------------
  /*
   * Creates and adds a "error type" message to the changeState
   */
  /**
   * adds error message to the pWorkbenchChangeState.
   * 
   * @param pWorkbenchChangeState
   * @param pMessage
   * @param pDetails
   */
  public static void addErrorMessage(WorkbenchChangeState pWorkbenchChangeState,
                                    String pMessage,
                                    String pDetails)
  {
    addMessage(pWorkbenchChangeState, 
              pMessage,
              pDetails,
              DetailMessageState.MESSAGE_TYPE_ERROR);
  }
  
  
  //-------------------------------------
  /*
   * Creates and adds a message to the changeState based on the type
   * @param pType one of the DetailMessageState.MESSAGE_TYPE_* constants
   */
  private static void addMessage(WorkbenchChangeState pWorkbenchChangeState,
                                 String pMessage,
                                 String pDetails,
                                 int pType)
  {
    DetailMessageState msg = new DetailMessageState();
    msg.setMessageType(pType);
    msg.setMessage(pMessage);
    msg.setDetails(pDetails);
    // The list is created lazily, and messages keep the order of the calls.
    if(pWorkbenchChangeState.getMessages()==null)
    {
      pWorkbenchChangeState.setMessages(new ArrayList<DetailMessageState>());
    }
    pWorkbenchChangeState.getMessages().add(msg);
  }
  
  
  //-------------------------------------
  /*
   * Merges changes from pMerge to Dest
   */
  /**
   * merges created/updated/deleted tiles and messages from pMerge changestate to pDest changestate
   * 
   * 
   * @param pDest
   * @param pMerge
   */
  public static void mergeChanges(WorkbenchChangeState pDest,
                                  WorkbenchChangeState pMerge)
  {
    // Entries are appended in order and never deduplicated, and pDest shares the same objects as
    // pMerge. A destination list is created only when pMerge holds at least one entry, so an empty
    // pMerge list leaves a null pDest list as it was.
    if(pMerge.getCreatedTiles()!=null)
    {
      for(WorkbenchTileState tile:pMerge.getCreatedTiles())
      {
        if(pDest.getCreatedTiles()==null)
        {
          pDest.setCreatedTiles(new ArrayList<WorkbenchTileState>());
          
        }
        pDest.getCreatedTiles().add(tile);
      }
    }
    
    
    if(pMerge.getUpdatedTiles()!=null)
    {
      for(WorkbenchTileState tile:pMerge.getUpdatedTiles())
      {
        if(pDest.getUpdatedTiles()==null)
        {
          pDest.setUpdatedTiles(new ArrayList<WorkbenchTileState>());
        }
        pDest.getUpdatedTiles().add(tile);
        
      }
      
    }
    
    if(pMerge.getDeletedTileIds()!=null)
    {
      for(String id:pMerge.getDeletedTileIds())
      {
        if(pDest.getDeletedTileIds()==null)
        {
          pDest.setDeletedTileIds(new ArrayList<String>());
        }
        pDest.getDeletedTileIds().add(id);
      }
    }
    
    if(pMerge.getMessages()!=null)
    {
      for(DetailMessageState msg:pMerge.getMessages())
      {
        if(pDest.getMessages()==null)
        {
          pDest.setMessages(new ArrayList<DetailMessageState>());
        }
        pDest.getMessages().add(msg);
      }
    }
    
  }
  
  //-------------------------------------
  /*
   * Returns a SimpleAsset given a URI.
   */
  /**
   * Returns null if the pAssetURI cannot be resolved,
   * otherwise the SimpleAsset object corresponding to pAssetURI is returned. <br>
   * <ul>
   * <li>calls ServiceUtils.getAsset(pAssetURI) </li>
   * <li>AssetState.assetURI is set to pAssetURI </li>
   * <li>AssetState.displayName is set to the asset wrapper displayName </li>
   * <li>AssetState.id is set to the asset wrapper id </li>
   * <li>AssetState.possibleParentTypes is set to return value of
   * getPossibleParentTypes(AssetWrapper) </li>
   * <li>AssetState.possibleChildTypes is set to return value of
   * getPossibleChildTypes(AssetWrapper)</li>
   * <li>AssetState.possibleOperations  is set to return value of
   * ToolbarUtils.getOperationsForAsset(aw) </li>
   * </ul>
   * @param pAssetURI
   */
  public static SimpleAsset getSimpleAssetForURI(String pAssetURI) 
    throws WorkbenchException
  {
    try
    {
      AssetWrapper aw = ServiceUtils.getAsset(pAssetURI);
      // An unresolvable URI gives null here, while isAssetUnsited(String) throws for the same
      // case.
      if(aw==null)
      {
        return null;
      }
      final AssetState result = new AssetState();
      result.setAssetURI(pAssetURI);
      result.setDisplayName(aw.getDisplayName());
      result.setId(aw.getId());
      result.setPossibleParentTypes(getPossibleParentTypes(aw));
      result.setPossibleChildTypes(getPossibleChildTypes(aw));
      result.setPossibleOperations(ToolbarUtils.getOperationsForAsset(aw));
 
      return result;
     
    }
    catch (AssetResolverException are)
    {
      throw new WorkbenchException(are);
      
    }
    catch (ToolbarException te)
    {
      throw new WorkbenchException(te);
    }
  
  }
  
  //-------------------------------------
  /*
   * Get possible children types for item acting as owner in BrowseService
   */
  /**
   * Returns the possible  types that can be added as a child of pAssetWrapper.uri.
   * 
   * <p>if the asset is not unsited then the possible types are the logical children defined
   * in the browse context. Returns null if the asset is unsited.
   * 
   * @param pAssetWrapper asset object whose possible child types have to be determined.
   */
  public static Collection<String> getPossibleChildTypes(AssetWrapper pAssetWrapper)
   throws WorkbenchException
  {
    // Unsited assets get null rather than an empty collection, so callers must handle null.
    if(!WorkbenchUtils.isAssetUnsited(pAssetWrapper))
    {
      // Siteless items can't have children in the browse context
      final String type = 
       ServiceUtils.getNormalizedTypeFromURI(pAssetWrapper.geturi());
      try
      {
        return BrowseUtils.getPossibleChildTypes(type);
      }
      catch(BrowseException be)
      {
        throw new WorkbenchException(be);
      }
      
    }
    else
    {
      return null;
    }
  }
  

  /**
   * Site items are never unsited. With multisite enabled and a context membership property on the
   * descriptor, an item is unsited when it has no site memberships. Otherwise it is unsited when
   * its browse provider finds no parents. Non-browsable types are never unsited.
   */
  public static boolean isAssetUnsited(AssetWrapper pAssetWrapper) throws WorkbenchException
  {
    // This initial value is always overwritten before it is read.
    boolean siteSpecific = true;
    try
    {
      final RepositoryItem item = ServiceUtils.getAssetRepositoryItem(pAssetWrapper);
      if(ServiceUtils.isItemSite(item))
      {
        return false;
      }
      
      if(ServiceUtils.isMultisiteEnabled() &&
         item.getItemDescriptor().getContextMembershipProperty() != null)
      {
        siteSpecific = true;
      }
      else
      {
        siteSpecific = false;
      }
  
      if(siteSpecific)
      {
        // Multisite
        final Collection<String> siteIds = item.getContextMemberships();
        if(siteIds==null || siteIds.size()==0)
        {
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        // Non-multisite
        final String type = 
         ServiceUtils.getNormalizedTypeFromURI(pAssetWrapper.geturi());
        List<Object> parents = null;
        if (BrowseUtils.getBrowseServiceProvider(null, type)==null)
        {
          // Since type is not browsable,asset cannot be unsited
          return false;
        }
        
        parents = BrowseUtils.getBrowseServiceProvider(null, type).getParents(item, false);
        if(parents==null || parents.size()==0)
        {
          return true;
        }
        else
        {
          return false;
        }
          
      }
    }
    
    catch(RepositoryException re)
    {
      throw new WorkbenchException(re);
      
    }
    catch(BrowseException be)
    {
      throw new WorkbenchException(be);
    }
    
    
    
  }
  
  public static Collection<String> getPossibleParentTypes(AssetWrapper pAssetWrapper)
    throws WorkbenchException
  {
    final String type = 
      ServiceUtils.getNormalizedTypeFromURI(pAssetWrapper.geturi());
    
    try
    {
      String[] parentTypes = BrowseUtils.getParentTypes(new String[]{type},true);
      // Arrays.asList returns a fixed-size list, so callers cannot add to it or remove from it.
      return Arrays.asList(parentTypes);
    }
    catch(BrowseException e)
    {
      throw new WorkbenchException(e);
    }
  }
  
  public static void removeLinkOperation(List<WorkbenchTileState> pTileStates)
  {
    if(pTileStates==null)
    {
      return;
    }
    for(WorkbenchTileState tileState:pTileStates)
    {
      if(tileState.getPossibleOperations()==null)
      {
        continue;
      }
      
      for(OperationState opState : tileState.getPossibleOperations())
      {
        if(opState.getId().equals(LINK_OPERATION_ID))
        {
          // Removing while iterating is allowed only because the loop breaks right after. Going on
          // iterating after a remove would fail. At most one "link" operation is removed per tile,
          // and each operation id must be non-null.
          tileState.getPossibleOperations().remove(opState);
          break;
        }
      }
    }
  }
  //-------------------------------------
  /*
   * Determines if asset is unsited or not
   */
  /**
   * returns if the asset corresponding to pAssetURI is unsited.
   * 
   * @param pAssetURI
   * @throws WorkbenchException if the asset cannot be resolved
   */
  public static boolean isAssetUnsited( String pAssetURI)
    throws WorkbenchException
  {
    try
    {
      AssetWrapper aw = ServiceUtils.getAsset(pAssetURI);
      if(aw==null)
      {
        // Unlike getSimpleAssetForURI, an unresolvable URI is an error here.
        throw new WorkbenchException(
          "Unable to resolve asset with URI " + pAssetURI);
      }
      return isAssetUnsited(aw);
    }
    catch(AssetResolverException are)
    {
      throw new WorkbenchException(are);
    }
  }
  
  /* 
   * Returns a wrapped workbench asset wrapper after marking it unsited if needed
   */
  /**
   * returns workbench asset wrapper for a SimpleAsset.
   * <ul>
   * <li>WorkbenchAsset.unsited : whether asset corresponding to SimpleAsset is 
   * unsited or not</li>
   * <li> WorkbenchAsset. previewImageURL: preview image path is determined using
   * ServiceUtils.getPreviewImageURL</li>
   * </ul>
   *  
   * @param pSimpleAsset
   * @throws WorkbenchException
   */
  public static WorkbenchAssetWrapper wrapAsset(SimpleAsset pSimpleAsset)
    throws WorkbenchException
  {
    WorkbenchAssetWrapper result = new WorkbenchAssetWrapper(pSimpleAsset);
    // The asset is resolved again from its URI. If the URI no longer resolves, wrapping fails with
    // a WorkbenchException.
    result.setUnsited(
      isAssetUnsited(pSimpleAsset.getAssetURI()));
    result.setPreviewImageURL(
      ServiceUtils.getPreviewImageURL(pSimpleAsset.getAssetURI()));
    
     return result;
  }
  
  

  /*
   * Provides all the item descriptor whose add/remove must be cared of
   * based on pPreviewImagePropertyName
   */
  /**
   * returns a list of  RepositoryItemDescriptor for which eventlisteners must be added.
   * 
   * <p>The input to this method is the property name used to get the preview image url.<br>
   * the pPreviewImagePropertyName could be like<br>
   * <ul>
   * <li>relatedProducts</li>
   * <li>category.multisites</li>
   * <li>categories.products.multisites</li>
   * </ul>
   * 
   * Before invoking this method , we should also ensure that the first name in
   * pPreviewImagePropertyName corresponds to a property of pRid.
   * <br></br>
   * The property path is walked starting at pRid; for each item valued property
   * on the path the item descriptor of its value is added to the returned list.<br>
   * eg. for "categories.products.multisites"
   * <ul>
   * <li>the first element of the returned list is the item descriptor of the
   * "categories" property of pRid</li>
   * <li>The second element of the returned list is the item descriptor of the
   * "products" property of "categories"</li>
   * <li>Third element of the returned list is the item descriptor of the
   * "multisites" property of "products"</li> </ul>
   * 
   * @param pPreviewImagePropertyName
   * @param pRid
   * @return the bound item descriptors, or null if pPreviewImagePropertyName is empty
   */
  public static List<RepositoryItemDescriptor> getTypesToAddListenersFor(
  		String pPreviewImagePropertyName,
  		RepositoryItemDescriptor pRid)
 {
    if(StringUtils.isEmpty(pPreviewImagePropertyName))
    {
      // Empty input gives null. A path whose first property is not item valued gives an empty list
      // instead.
      return null;
    }
    
    List<RepositoryItemDescriptor> boundTypes = new ArrayList<RepositoryItemDescriptor>();
    String[] propertyNames = pPreviewImagePropertyName.split(SPLIT_IN_WORDS_PATTERN);
    addTypeToBound(propertyNames, 0, pRid, boundTypes);
    
    return boundTypes;
  
 }
  
  private static void addTypeToBound(
                              String[] pPropertyNames,
                              int index, 
                              RepositoryItemDescriptor pRid,
                              List<RepositoryItemDescriptor> pBoundTypes)
  {
    
    // An unknown name gives a null descriptor, and a non-GSA descriptor is skipped too. Either one
    // ends the walk without adding anything.
    final DynamicPropertyDescriptor desc = pRid.getPropertyDescriptor(
    		pPropertyNames[index]);
    
    if(desc instanceof GSAPropertyDescriptor)
    {
      final GSAPropertyDescriptor gsaDesc = 
        (GSAPropertyDescriptor) desc;
      
      // The component descriptor covers collection-valued properties. The property item descriptor
      // covers single item properties.
      RepositoryItemDescriptor rid = gsaDesc.getComponentItemDescriptor();
      if(rid==null)
      {
        rid = gsaDesc.getPropertyItemDescriptor();
      }
      
      if(rid==null)
      {
        // Property is not item valued
        return;
      }
      // Entries follow the path order, and the walk stops at the first property that is not item
      // valued.
      pBoundTypes.add(rid);
      if(index + 1<pPropertyNames.length)
      {
        addTypeToBound(pPropertyNames,
                       index+1,
                       rid,
                       pBoundTypes);
      }
    }
    
  }
  
  
  /**
   * Checks if pChangedItemId is the repository id of an item reached along the
   * property path pPreviewImagePropertyName starting at pRepItem. For collection
   * properties the element index must follow the property name in
   * pPreviewImagePropertyName.
   * 
   * @param pChangedItemId
   * @param pRepItem
   * @param pPreviewImagePropertyName
   */
  public static boolean isBoundPropertyUpdated(
                  String pChangedItemId, 
                  RepositoryItem pRepItem,
                  String pPreviewImagePropertyName)
  {
    
    if(StringUtils.isEmpty(pPreviewImagePropertyName))
    {
      return false;
    }

    final String[] propertyNames = pPreviewImagePropertyName.split(SPLIT_IN_WORDS_PATTERN);
    final String[] propsWithIndexes  = pPreviewImagePropertyName.split(SPLIT_IN_PROPS_WITH_INDEXES);
    
    final Map<String,Integer> propertyIndexes = new HashMap<String,Integer>();
    // Indexes are read only at odd positions of the token list, so a name counts as indexed only
    // when every earlier name also carries an index. For "categories.0.products.2.multisites" the
    // tokens are [categories, 0, products, 2, multisites], giving categories→0 and products→2. For
    // "category.products.1" no index is recorded. A repeated name keeps its last index.
    for(int i=1;i<propsWithIndexes.length;i+=2)
    {
      if(propsWithIndexes[i].matches("[0-9]+"))
      {
        // propsWithIndexes[i-1] is the property name
        propertyIndexes.put(propsWithIndexes[i-1], Integer.parseInt(propsWithIndexes[i]));
      }
    }

    return isBoundPropertyUpdated(pChangedItemId,
                                  propertyNames,
                                  0,
                                  pRepItem,
                                  propertyIndexes); 
  }
  
  private static boolean isBoundPropertyUpdated(String pChangedItemId,
                                                 String[] pPropertyNames,
                                                 int index,
                                                 RepositoryItem pRepItem,
                                                 Map<String,Integer> pPropertyIndexes)
  {
    // A null item at any level, including an unindexed collection, ends the walk with no match.
    if(pRepItem==null)
    {
      return false;
    }
    
    final String propName = pPropertyNames[index];
    final Object propValue = pRepItem.getPropertyValue(propName);
    
    RepositoryItem childItem = null;
    // An empty collection falls through to the final else and ends the walk. A non-empty
    // collection with no recorded index leaves childItem null, so deeper levels can never match.
    if(propValue instanceof Collection && ((Collection)propValue).size()>0)
    {
      if(pPropertyIndexes.containsKey(propName))
      {
        // The element is taken by position in the collection's iteration order, so the index must
        // be less than the collection size. Each element must be a RepositoryItem.
        childItem =  (RepositoryItem) ((Collection)propValue).toArray()[(int)pPropertyIndexes.get(propName)];
      }
      
    }
    else if(propValue instanceof RepositoryItem)
    {
      childItem = (RepositoryItem)propValue;
    }
    else
    {
      return false;
    }
    
    // Have child , see if we match
    if(childItem != null && pChangedItemId.equals(childItem.getRepositoryId()))
    {
      // Yes we found it
      return true;
    }
    // no not yet found
    if(index + 1<pPropertyNames.length)
    {
        return isBoundPropertyUpdated(pChangedItemId,
                                      pPropertyNames,
                                      index+1,
                                      childItem,
                                      pPropertyIndexes); 
    }
    
    // Have reached the end and we don't match
    return false;

  }

}
