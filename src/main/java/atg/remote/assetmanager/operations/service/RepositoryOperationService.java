package atg.remote.assetmanager.operations.service;

import atg.adapter.gsa.GSAItem;
import atg.adapter.version.ConcurrentCheckoutException;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.flex.service.RemoteOperationException;
import atg.flex.service.TransactionalService;
import atg.multisite.SiteContextException;
import atg.multisite.SiteMembershipManager;
import atg.nucleus.ServiceMap;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseServiceProvider;
import atg.remote.assetmanager.browse.service.BrowseUtils;
import atg.remote.assetmanager.browse.service.gsa.GSABrowseManager;
import atg.remote.assetmanager.browse.service.gsa.configuration.BrowseConfiguration.ParentChildPropertyRelationship;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.service.ContentPropertyChangeUtility;
import atg.remote.assetmanager.common.service.RefreshUtils;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.remote.assetmanager.operations.model.ConfirmationState;
import atg.remote.assetmanager.operations.model.RepositoryOperationInvocationState;
import atg.remote.assetmanager.operations.model.RepositoryOperationResultState;
import atg.remote.assetmanager.workbench.service.WorkbenchException;
import atg.remote.assetmanager.workbench.service.WorkbenchUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.service.asset.AssetInfo;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.repository.RepositoryItemCloner;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryOperationService extends TransactionalService {

  //-------------------------------------
  // constants
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/RepositoryOperationService.java#4 $$Change: 1179550 $";

  public static String STATUS_SUCCESS = "success";
  public static String STATUS_PARTIAL_SUCCESS = "partial_success";
  public static String STATUS_NO_SUCCESS = "no_success";

  public static String FAILURE_UNEXPECTED = "operation.general.failure.unexpected";
  public static String FAILURE_NO_ACCESS = "operation.general.failure.noAccess";
  public static String FAILURE_DELETE_ITEM_HAS_REFERENCES_NO_ACCESS = "operation.delete.failure.hasReferences.noAccess";
  public static String FAILURE_HAS_REFERENCES = "operation.general.failure.hasReferences";
  public static String FAILURE_ITEM_NOT_FOUND = "operation.general.failure.notFound";
  public static String FAILURE_PROPERTY_NOT_FOUND = "operation.general.failure.propertyNotFound";
  public static String FAILURE_CONCURRENT_CHECKOUT = "propEditorAssetViewService.checkoutException";

  public static String FAILURE_DELETE_ITEM_NOT_FOUND = "operation.delete.failure.itemNotFound";
  public static String FAILURE_DELETE_ITEM_HAS_CHILDREN = "operation.delete.failure.hasChildren";
  public static String FAILURE_UNLINK_NO_PARENT = "operation.unlink.failure.noParent";

  public static String INFO_ALREADY_LINKED = "operation.link.alreadylinked";
  public static String INFO_ALREADY_UNLINKED = "operation.link.alreadyunlinked";

  public static String FAILURE_CANNOT_LINK_TO_SELF = "operation.link.cannotLinkToSelf";
  public static String FAILURE_CANNOT_LINK_TO_ROOT = "operation.link.cannotLinkToRoot";
  public static String FAILURE_CANNOT_LINK_FROM_ROOT = "operation.link.cannotLinkFromRoot";
  public static String FAILURE_CANNOT_LINK_TO_UNSITED = "operation.link.cannotLinkToUnsited";
  public static String FAILURE_LINK_MAKES_CIRCULAR_REFERENCE = "operation.link.cannotMakeCircularReference";

  public static String FAILURE_CANNOT_MOVE_TO_CURRENT_LOCATION = "operation.move.cannotMoveToCurrentLocation";
  public static String FAILURE_CANNOT_MOVE_TO_SELF = "operation.move.cannotMoveToSelf";
  public static String FAILURE_MOVE_MAKES_CIRCULAR_REFERENCE = "operation.move.cannotMakeCircularReference";

  public static String FAILURE_NO_ACCESS_ON_NEW_PARENT_FOR_DUPLICATE = "operation.duplicate.noAccessOnNewParent";

  public static String GENERIC_ERROR = "operation.generic.serverError";
  
  private static String CLONER_PATH = "/atg/remote/assetmanager/operations/service/DefaultItemCloner";
  

  //-------------------------------------
  // property: delaySeconds
  //-------------------------------------

  private int mDelaySeconds = 0;

  public void setDelaySeconds(int pDelaySeconds) {
    mDelaySeconds = pDelaySeconds;
  }

  public int getDelaySeconds() {
    return mDelaySeconds;
  }
  
  //-------------------------------------
  // property: repositoryItemCloner
  //-------------------------------------
  private RepositoryItemCloner mRepositoryItemCloner = null;
  public RepositoryItemCloner getRepositoryItemCloner() {
    if (mRepositoryItemCloner == null) {
      // The cloner is resolved lazily from the current request, so the first call must be made
      // within a request unless a cloner was set.
      mRepositoryItemCloner = (RepositoryItemCloner) ServletUtil.getCurrentRequest().resolveName(CLONER_PATH); 
    }
    return mRepositoryItemCloner;
  }
  public void setRepositoryItemCloner(RepositoryItemCloner pRepositoryItemCloner) {
    mRepositoryItemCloner = pRepositoryItemCloner;
  }

  /**
   * With the default empty set, the delete confirmation never asks for extra attention.
   */
  private Set<String> mWarnRemovalForTypes = Collections.emptySet();

  //-------------------------------------
  // property: warnRemovalForTypes
  //-------------------------------------
  /**
   * The list of types for which we want to warn the user when we remove a child from a parent.
   */
  public Set<String> getWarnRemovalForTypes() {
    return mWarnRemovalForTypes;
  }

  public void setWarnRemovalForTypes(Set<String> pWarnRemovalForTypes) {
    mWarnRemovalForTypes = pWarnRemovalForTypes;
  }

  //-------------------------------------
  // property: serviceHelpers
  //-------------------------------------
  /**
   * Map of repository type name to the service helper to be used for that
   * type.
   */
  public ServiceMap mServiceHelpers;
  public ServiceMap getServiceHelpers() {
    return mServiceHelpers;
  }
  public void setServiceHelpers(ServiceMap pServiceHelpers) {
    mServiceHelpers = pServiceHelpers;
  }

  //-------------------------------------
  // public methods
  //-------------------------------------

  /**
   * Performs a custom operation on a batch of items identified by AssetURIs.
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return  The result of this operation.
   * @throws RemoteOperationException 
   */

   public RepositoryOperationResultState customOperation(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {

     try {

       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           // The delay is in seconds, so 3 sleeps 3000 ms. An interrupt only cuts the wait short,
           // and its status is cleared.
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       
       // create new result object
       RepositoryOperationResultState result = new RepositoryOperationResultState();
       Map<String, List<String>> failures = new HashMap<String, List<String>>();
       List<String> successes = new ArrayList<String>();
       
       String beforeFailureCode = beforeCustomOperation(pInvocationState);
       if (beforeFailureCode != null) {
         // A before-hook code is stored with an empty URI list. It is still formatted into a
         // message, with a count of 0.
         failures.put(beforeFailureCode, new ArrayList<String>());
         
       } else {
       
         int transactionCount = 0;
         for (String uri : pInvocationState.getSubjectAssetURIs()) {
             // Each URI is offered to the helpers in turn, and the first non-blank code counts as
             // the failure. With no helpers configured, every URI succeeds.
             String failureCode = customOperation(uri, pInvocationState, result);
           if (StringUtils.isBlank(failureCode)) {
             successes.add(uri);
             // If the service helper has not already added this uri to the changeDetailsMap,
             // add plain change details for it
             if (result.getRefreshInfo().getAssetChangeDetailsMap().get(uri) == null) {
               RefreshUtils.addChangeDetails(result.getRefreshInfo(), uri, false, false, false);
             }
             transactionCount++;
             // Successful URIs are committed in groups. For example, with a batch size of 50, the
             // 50th success triggers batchTransaction and the count restarts.
             if (transactionCount >= getTransactionBatchSize()) {
               batchTransaction();
               transactionCount = 0;
             }
           } else {
             if (!failures.containsKey(failureCode)) {
               failures.put(failureCode, new ArrayList<String>());
             }
             List<String> temp = failures.get(failureCode);
             temp.add(uri);
           } 
         }
       }
       
       // The custom operation builds no messages itself. Helpers receive the successes and
       // failures and must fill the result.
       afterCustomOperation(pInvocationState, result, successes, failures);
       
       return result;
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }

  /**
   * Deletes a batch of items identified by AssetURIs.
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return  The result of this operation.
   */
   public RepositoryOperationResultState deleteItems(RepositoryOperationInvocationState pInvocationState) {
     
     try {
       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       
       // create new result object
       RepositoryOperationResultState result = new RepositoryOperationResultState();
       Map<String, List<String>> failures = new HashMap<String, List<String>>();
       List<String> successes = new ArrayList<String>();
       
       if (pInvocationState == null || pInvocationState.getSubjectAssetURIs() == null) {
         return result;
       }
       
       String beforeDeleteFailureCode = beforeDeleteItems(pInvocationState);
       if (beforeDeleteFailureCode != null) {
         failures.put(beforeDeleteFailureCode, new ArrayList<String>());
         
       } 
       else {
         
         List<String> subjectURIs = pInvocationState.getSubjectAssetURIs();
         
         if (subjectURIs != null && subjectURIs.size() > 0) {
           int subjectCount = subjectURIs.size();
           // loop over subjects and do a pre-delete unlink of all parents
           AssetWrapper[] subjectWrappers = AssetUtils.getAssetResolver().resolveAssets(subjectURIs.toArray(new String[subjectCount]));
           List<OperationDetail> opDetails = new ArrayList<OperationDetail>();
           for (final AssetWrapper subjectWrapper : subjectWrappers) {
             // Unresolved or non-deletable subjects get no pre-delete unlink. The second loop
             // still reports them as not found or no access.
             if (subjectWrapper == null || !SecurityUtils.isDeletableAsset(subjectWrapper)) {
               continue;
             }
             RepositoryItem subjectItem = ServiceUtils.getAssetRepositoryItem(subjectWrapper);
             if (subjectItem != null) {
               // Only items whose descriptor has context membership enabled are unlinked from
               // their parents before deletion.
               if (subjectItem.getItemDescriptor().isContextMembershipEnabled()) {
                 
                 // Each detail made here has the subject URI as its op group id. The second loop
                 // relies on this to find the unlink errors for each URI.
                 List<OperationDetail> opDetail = createOperationDetailForUnlinkFromAllParents(subjectItem, subjectWrapper.geturi(), pInvocationState.getBrowseContextId());
                 opDetails.addAll(opDetail);
               }
             }     
             
             // Every caller in this class passes null for the project URI set. The added-items
             // step in assembleAssetChangeDetails is therefore skipped.
             Set<String> urisInProjectBeforeOperation = null;
             
             executeOperationDetails(opDetails);
             assembleAssetChangeDetails(opDetails, result.getRefreshInfo(), urisInProjectBeforeOperation, pInvocationState.getParentAssetURI(), pInvocationState);
           }
           // end of code loop over subjects and do a pre-delete unlink of all parents
                     
           Map<String, List<OperationDetail>> opDetailsByGroup = organizeOpDetailsByGroup(opDetails);
           int transactionCount = 0;
           for (String uri : subjectURIs) {
             String failureCode = null;
             // If any unlink detail for this URI has an error, the item is not deleted. When
             // several details have errors, the last one's code is reported.
             if (opDetailsByGroup != null && opDetailsByGroup.containsKey(uri)) {
               List<OperationDetail> opDetailGroup = opDetailsByGroup.get(uri);
               if (opDetailGroup != null && opDetailGroup.size() > 0) {
                 for (OperationDetail opDetail : opDetailGroup) {
                   if (!StringUtils.isBlank(opDetail.getErrorCode())) {
                     failureCode = opDetail.getErrorCode();
                   }
                 }
               }
             }
             if (StringUtils.isBlank(failureCode)) {
               // check whether the repository item can be deleted
               
               RepositoryItem itemToDelete = null;
               AssetWrapper aw = null;
               try {
                 aw = AssetUtils.getAssetResolver().resolveAsset(uri);
                 itemToDelete = ServiceUtils.getAssetRepositoryItem(aw);
               }
               catch (Throwable e) {
                 // NOOP
               }
               if (itemToDelete == null) {
                 failureCode = FAILURE_DELETE_ITEM_NOT_FOUND;
               } 
               if (StringUtils.isBlank(failureCode)) {
                 try {
                   // first check to see if this item can be deleted based on security and
                   // the delete constraints
                   if (!SecurityUtils.isDeletableAsset(aw)) {
                     failureCode = FAILURE_NO_ACCESS;
                   }          
                   if (StringUtils.isBlank(failureCode)) {
                     failureCode = checkDeleteConstraints(uri);
                     if (StringUtils.isBlank(failureCode)) {
                       // Only an exception from this check affects the outcome. A
                       // RepositorySecurityException becomes the hasReferences.noAccess code, and
                       // other repository or browse errors become FAILURE_UNEXPECTED.
                       RepositoryUtils.anyReferencesToItem(itemToDelete);
                     }
                   }
                 }
                 catch (RepositorySecurityException e) {
                   if (isLoggingDebug()) {
                     logDebug("Security Exception when deleting item: "+uri, e);
                   }
                   failureCode = FAILURE_DELETE_ITEM_HAS_REFERENCES_NO_ACCESS;
                 }
                 catch (RepositoryException e) {
                   if (isLoggingDebug()) {
                     logDebug("Exception when deleting item: "+uri, e);
                   }
                   failureCode = FAILURE_UNEXPECTED;
                 }
                 catch (BrowseException e) {
                   if (isLoggingDebug()) {
                     logDebug("Exception when deleting item: "+uri, e);
                   }
                   failureCode = FAILURE_UNEXPECTED;
                 }
               }
             }
             // now try to delete the item
             if (StringUtils.isBlank(failureCode)) {
               // Helpers can veto a single delete. The first helper that returns a non-blank code
               // stops the delete.
               failureCode = beforeDeleteItem(uri);
             }
             if (StringUtils.isBlank(failureCode)) {
               // deleteItem resolves the item and checks security and constraints again on its
               // own, so an override can be called on its own.
               failureCode = deleteItem(uri);
             }
             // The after hook runs for every URI, including those that failed or were vetoed.
             afterDeleteItem(uri);
             if (StringUtils.isBlank(failureCode)) {
               successes.add(uri);
               RefreshUtils.addChangeDetails(result.getRefreshInfo(), uri, false, true, false);
               transactionCount++;
               if (transactionCount >= getTransactionBatchSize()) {
                 batchTransaction();
                 transactionCount = 0;
               }
             } else {
               if (!failures.containsKey(failureCode)) {
                 failures.put(failureCode, new ArrayList<String>());
               }
               List<String> temp = failures.get(failureCode);
               temp.add(uri);
             }
           }
         }
       }
       
       assembleResult(result, failures, successes, "operation.delete.success");
       
       return result;
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
  }

  /**
   * Duplicates a batch of items identified by AssetURIs. The item type must 
   * be vim:creatable.
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return  The result of this operation.
   * @throws RemoteOperationException 
   */
   public RepositoryOperationResultState duplicateItems(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {
     
     try {
       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       
       Set<String> urisInProjectBeforeOperation = null;
       
       // create new result object
       RepositoryOperationResultState result = new RepositoryOperationResultState();
       Map<String, Object> postOperationInstructions = new HashMap<String, Object>();
       result.setPostRepositoryOperationInstructions(postOperationInstructions);
       
       Map<String, List<String>> failures = new HashMap<String, List<String>>();
       List<String> successes = new ArrayList<String>();
       
       String newParentURI = null;
       // The first object URI, if any, is the new parent. Otherwise the invocation's parent URI is
       // used. A null value means the clones are not linked anywhere.
       List<String> objectURIs = pInvocationState.getObjectAssetURIs();
       if (objectURIs != null && objectURIs.size() > 0) {
         newParentURI = objectURIs.get(0);
       } else {
         newParentURI = pInvocationState.getParentAssetURI();
       }
       
       // Bail if putting duplicate in readonly asset
       if (newParentURI != null && SecurityUtils.isReadonlyAsset(AssetUtils.getAssetResolver().resolveAsset(newParentURI))) {
         String message = AssetManagerResources.format(FAILURE_NO_ACCESS_ON_NEW_PARENT_FOR_DUPLICATE, ServletUtil.getCurrentRequest());
         result.addErrorMessage(message, null);
         return result;
       }
       
       List<OperationDetail> linkOperationDetails = new ArrayList<OperationDetail>();

       int transactionCount = 0;
       for (String uri : pInvocationState.getSubjectAssetURIs()) {
         String failureCode = null;
         if (!SecurityUtils.isDuplicatableAsset(AssetUtils.getAssetResolver().resolveAsset(uri))) {
           failureCode = FAILURE_NO_ACCESS;
         }
         if (StringUtils.isBlank(failureCode)) {
           // Link details are only collected here. They run after all clones exist, so a failed
           // link does not stop later duplications.
           failureCode = duplicateItem(uri, newParentURI, pInvocationState, result.getRefreshInfo(), result.getPostRepositoryOperationInstructions(), linkOperationDetails);
         }
         if (StringUtils.isBlank(failureCode)) {
           successes.add(uri);
           transactionCount++;
           if (transactionCount >= getTransactionBatchSize()) {
             batchTransaction();
             transactionCount = 0;
           }
         } else {
           if (!failures.containsKey(failureCode)) {
             failures.put(failureCode, new ArrayList<String>());
           }
           List<String> temp = failures.get(failureCode);
           temp.add(uri);
         } 
       }

       // handle any link operations that must happen as a result of the 
       // duplication. 
       if (linkOperationDetails.size() > 0) {
         executeOperationDetails(linkOperationDetails);
         // A clone can end up already present in the parent. Clearing that warning lets
         // assembleAssetChangeDetails record the property as changed.
         ignoreAlreadyLinkedWarningCode(linkOperationDetails);
         assembleAssetChangeDetails(linkOperationDetails, result.getRefreshInfo(), urisInProjectBeforeOperation, newParentURI, pInvocationState);
       }
       
       assembleResult(result, failures, successes, "operation.duplicate.success");
       

       
       return result;
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }
  
  private void ignoreAlreadyLinkedWarningCode(List<OperationDetail> pLinkOperationDetails) {
    for (final OperationDetail operationDetail : pLinkOperationDetails) {
      if (INFO_ALREADY_LINKED.equalsIgnoreCase(operationDetail.getWarningCode())) {
        operationDetail.setWarningCode("");
      }
    }
  }

  /**
   * Builds the message shown to the user before deleting items: the number of items
   * to delete, counted by type, plus any special messages from the service helpers.
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return  A message appropriate for user confirmation.
   */
   public ConfirmationState getDeleteConfirmationMessage(RepositoryOperationInvocationState pInvocationState) {
       
     try {
       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       
       Map<String, Integer> typeCounts = new HashMap<String, Integer>();
       Map<String, String> typeNames = new HashMap<String, String>();
       // count the items to delete by type
       List<String> assetUrisToDelete = pInvocationState.getSubjectAssetURIs();
       for (String assetURI : assetUrisToDelete) {
         AssetInfo ai = ServiceUtils.getAssetInfo(assetURI);
         // Types are keyed as container name, a colon, then type. Entries in warnRemovalForTypes
         // must use the same form for the attention flag to match.
         String key = ai.getContainerName() + ":" + ai.getType();
         Integer count = typeCounts.get(key);
         if (count == null) {
           count = new Integer(0);
         }
         // For example, two items of one type and one of another give a header count of 3,
         // followed by lines for 2 and 1. Lines come out in HashMap order.
         count = new Integer(count.intValue() + 1);
         typeCounts.put(key, count);
         if (! typeNames.containsKey(key)) {
           typeNames.put(key, ai.getTypeDisplayName());
         }
       }

       StringBuffer msg = new StringBuffer();
       msg.append(AssetManagerResources.format("operation.delete.confirmMessage", pInvocationState.getSubjectAssetURIs().size(), ServletUtil.getCurrentRequest()));
       msg.append("\n");
       for (String type : typeCounts.keySet()) {
         msg.append("\n\t");
         Object[] params = { typeCounts.get(type), typeNames.get(type) };
         msg.append(AssetManagerResources.format("operation.generic.countAssetsOfTypeMessage", params, ServletUtil.getCurrentRequest()));
       }

       if (getServiceHelpers() != null && !getServiceHelpers().isEmpty()) {
         for (Object obj : getServiceHelpers().values()) {
           RepositoryOperationServiceHelper helper = (RepositoryOperationServiceHelper) obj;
           // Each helper sees the type keys and display names and may append its own paragraph. A
           // null return adds nothing.
           String specialMessage = helper.getSpecialDeleteConfirmationMessage(typeNames);
           if (specialMessage != null) {
             msg.append("\n\n").append(specialMessage);
           }
         }
       }
       
       // Attention is flagged when any type being deleted is in warnRemovalForTypes. The default
       // empty set never flags.
       boolean userAttentionRequired = (!Collections.disjoint(getWarnRemovalForTypes(), typeNames.keySet()));
       return new ConfirmationState(msg.toString(), userAttentionRequired);
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }
   
   /**
    * Returns the family tree paths of the items to unlink.
    * 
    * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
    * @return   the family tree paths of all subject items
    * @throws RemoteOperationException 
    */
   public List<String> getUnlinkAllPaths(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {
     
     try {
       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       
       List<String> assetsToUnlink = pInvocationState.getSubjectAssetURIs();
       
       List<String> pathList = new ArrayList<String>();
       for (String assetURI : assetsToUnlink) {
         RepositoryItem itemToUnlink = null;
         itemToUnlink = getRepositoryItem(assetURI);
         // Items with no family tree path add nothing, so the list can be shorter than the subject
         // list.
         List<String> temp = BrowseUtils.getFamilyTreePaths(itemToUnlink, pInvocationState.getBrowseContextId());
         if (temp != null) {
           pathList.addAll(temp);
         }
       }
       
       return pathList;
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }

  /**
   * Given a set of items to unlink, describe where each item is going to be unlinked from.
   * This does not check whether or not it can be unlinked.
   * <p>
   * For each item and each family tree path of the parent, a path made of the parent path
   * and the item's display name is returned.
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return   the paths the items will be unlinked from
   * @throws RemoteOperationException 
   */
   public List<String> getUnlinkPaths(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {
     
     try {
       List<String> assetsToUnlink = pInvocationState.getSubjectAssetURIs();
       String unlinkParentURI = pInvocationState.getParentAssetURI();
       if (unlinkParentURI == null) {
         return new ArrayList<String>();
       }
       List<String> parentPathList = new ArrayList<String>();
       RepositoryItem parentItem = null;
       parentItem = getRepositoryItem(unlinkParentURI);
       List<String> familyTreePaths = BrowseUtils.getFamilyTreePaths(parentItem, pInvocationState.getBrowseContextId());
       if(familyTreePaths != null) {
         parentPathList.addAll(familyTreePaths);
       }
       else {
         parentPathList.add(parentItem.getItemDisplayName());
       }
       List<String> pathList = new ArrayList<String>();
       // The result is the product of subjects and parent paths. For example, two subjects under a
       // parent reachable by three paths give six entries.
       for (String assetURI : assetsToUnlink) {
         for(String parentPath: parentPathList) {
           RepositoryItem unlinkAsset = null;
           unlinkAsset = getRepositoryItem(assetURI);
           pathList.add(parentPath+ "/" + unlinkAsset.getItemDisplayName());
         }
       }
       
       return pathList;
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }

  /**
   * Given a list of subject items (passed in as operation state) and the items selected
   * as objects, link all the subject items into the appropriate property of each object.
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return  The result of this operation.
   * @throws RemoteOperationException 
   */
   public RepositoryOperationResultState linkItems(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {
     
     try {
       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       
       // create new result object
       RepositoryOperationResultState result = new RepositoryOperationResultState();
       Set<String> urisInProjectBefore = null;
       
       List<OperationDetail> preProcessOpDetails = new ArrayList<OperationDetail>();
       // Helpers may add details during pre-processing, such as unsited warnings. These are only
       // merged for messages after execution, so they are never executed.
       preProcessLinkOperationInvocationState(pInvocationState, preProcessOpDetails);
       
       // Before creating a value for a property to change, we need to know whether it is a
       // list (multi-value) or a single-value property.  Some sets should be treated like
       // lists, depending on rules.  We'll be creating an OperationDetail for each item to 
       // link.

       List<String> subjectURIs = pInvocationState.getSubjectAssetURIs();
       int subjectCount = subjectURIs.size();
       AssetWrapper[] subjectAssetsWrappers = AssetUtils.getAssetResolver().resolveAssets(subjectURIs.toArray(new String[subjectCount]));
       List<AssetWrapper> subjectWrappers = new ArrayList<AssetWrapper>();
       int deletedAssetsCount = 0;
       // Subjects that no longer resolve are counted and reported once with that count. The rest
       // are processed as usual.
       for (int i = 0; i < subjectCount; i++) {
            if (subjectAssetsWrappers[i] == null) {
              deletedAssetsCount++; 
            } else {
              subjectWrappers.add(subjectAssetsWrappers[i]);
            }
       }        
       if (deletedAssetsCount > 0) {
         result.addErrorMessage(AssetManagerResources.format(FAILURE_ITEM_NOT_FOUND, deletedAssetsCount, ServletUtil.getCurrentRequest()), null);
       }
       // The whole call is empty only when every subject is gone. In that case just the not-found
       // message is returned.
       if (deletedAssetsCount == subjectCount) {
         return result;// all subject asset were deleted so there is nothing for us to do
       }

       List<String> objectURIs = pInvocationState.getObjectAssetURIs();
       int objectCount = objectURIs.size();
       AssetWrapper[] objectWrappers = AssetUtils.getAssetResolver().resolveAssets(objectURIs.toArray(new String[objectCount]));
       
       List<OperationDetail> opDetails = new ArrayList<OperationDetail>();
       
       // items that are both subjects and objects would be linked into each other
       List<String> intersectionURIs = new ArrayList<String>(subjectURIs);
       intersectionURIs.retainAll(objectURIs);
       
       for(AssetWrapper objectWrapper : objectWrappers) {
         RepositoryItem objectItem = ServiceUtils.getAssetRepositoryItem(objectWrapper);
         // If the subject is an ancestor of the target, linking it would close a cycle.
         List<String> destAncestors = BrowseUtils.getAncestorURIs(objectItem, null, true);

         for(AssetWrapper subjectWrapper : subjectWrappers) {
           if (subjectWrapper.geturi().equals(objectWrapper.geturi())) {
             OperationDetail od = new OperationDetail();
             od.setErrorCode(FAILURE_CANNOT_LINK_TO_SELF);
             opDetails.add(od);
             continue;
           }
           
           boolean circ = destAncestors.contains(subjectWrapper.geturi());
           if (circ) {
             OperationDetail od = new OperationDetail();
             od.setErrorCode(FAILURE_LINK_MAKES_CIRCULAR_REFERENCE);
             opDetails.add(od);
             continue;
           }
           
           // A pair of items that are both subjects and objects would be linked into each other.
           // This is reported as circular even when no cycle exists yet.
           if (intersectionURIs.contains(objectWrapper.geturi()) && intersectionURIs.contains(subjectWrapper.geturi())) {
               OperationDetail od = new OperationDetail();
               od.setErrorCode(FAILURE_LINK_MAKES_CIRCULAR_REFERENCE);
               opDetails.add(od);           
           }
           else {
             RepositoryItem subjectItem = ServiceUtils.getAssetRepositoryItem(subjectWrapper);
             boolean customLinkOperationShouldBeUsed = false;
             // Unlike the before and after hooks, this path reads serviceHelpers without a null
             // check. A missing map ends in the generic error from the outer catch.
             Collection<RepositoryOperationServiceHelper> helpers = getServiceHelpers().values();
              for (RepositoryOperationServiceHelper helper : helpers) {
                if (helper.implementsCustomLinkOperation(subjectItem, objectItem)) {
                  customLinkOperationShouldBeUsed = helper.createOperationDetailForLink(subjectItem, subjectWrapper.geturi(), objectItem, objectWrapper.geturi(), pInvocationState.getBrowseContextId(), this, opDetails, result);
                  // Helpers are asked in map order. The first one that both claims the pair and
                  // returns true takes over, and the default link detail is skipped.
                  if (customLinkOperationShouldBeUsed) break;
                }
              }
              
              if(!customLinkOperationShouldBeUsed) {
                try {
                  if (WorkbenchUtils.isAssetUnsited(objectWrapper.geturi())) {
                    // linking to unsited container
                    if (opDetails != null) { 
                      OperationDetail opDetail = new OperationDetail();
                      opDetail.setWarningCode(FAILURE_CANNOT_LINK_TO_UNSITED);
                      opDetails.add(opDetail);                      
                    } 
                    // The break leaves the subject loop for this object. An unsited object gets
                    // one warning, and its remaining subjects are not linked.
                    break; 
                  }
                  opDetails.add(createOperationDetailForLink(subjectItem, subjectWrapper.geturi(), objectItem, objectWrapper.geturi(), pInvocationState.getBrowseContextId()));
                }
                catch (WorkbenchException e) {
                  if (isLoggingError()) {
                    logError(e);
                  }
                  if (opDetails != null) { 
                    OperationDetail opDetail = new OperationDetail();
                    opDetail.setErrorCode(FAILURE_UNEXPECTED);
                    opDetails.add(opDetail);                      
                  }
                }
              }
           }
         }
       }
       
       executeOperationDetails(opDetails);
       assembleAssetChangeDetails(opDetails, result.getRefreshInfo(), urisInProjectBefore, pInvocationState.getParentAssetURI(), pInvocationState);
       
       // Pre-processing details are added only after execution and change tracking. They affect
       // messages only.
       opDetails.addAll(preProcessOpDetails);
       assembleResultMessages(opDetails, result, "operation.link.success");
       
       return result;
     }
     catch (Throwable t) {
       if (isLoggingError()) {
         logError(t);
       }
       // display a specific error message when a concurrent checkout happened
       if (t instanceof ConcurrentCheckoutException || t.getCause() instanceof ConcurrentCheckoutException) {
         throw new RemoteOperationException(AssetManagerResources.format(FAILURE_CONCURRENT_CHECKOUT, ServletUtil.getCurrentRequest()));
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }

  /**
   * Move a batch of items.
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return  The result of this operation.
   * @throws RemoteOperationException 
   */
   public RepositoryOperationResultState moveItems(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {
     try {
       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       // stop is reset for each subject. Once a subject is rejected, no further details are
       // added for that subject.
       boolean stop = false;
       
       // create new result object
       RepositoryOperationResultState result = new RepositoryOperationResultState();
       Set<String> urisInProjectBefore = null;

       // Before creating a value for a property to change, we need to know whether it is a
       // list (multi-value) or a single-value property.  Some sets should be treated like
       // lists, depending on rules.  We'll be creating an OperationDetail for each item to 
       // move.
       
       List<String> subjectURIs = pInvocationState.getSubjectAssetURIs();
       int subjectCount = subjectURIs.size();
       AssetWrapper[] subjectWrappers = AssetUtils.getAssetResolver().resolveAssets(subjectURIs.toArray(new String[subjectCount]));
       List<OperationDetail> opDetails = new ArrayList<OperationDetail>();
       for(AssetWrapper subjectWrapper : subjectWrappers) {
         if (subjectWrapper != null) {
           stop = false;

           List<String> objectURIs = pInvocationState.getObjectAssetURIs();
           String objectURI = null;
           RepositoryItem objectItem = null;
           
           if (objectURIs != null && objectURIs.size() > 0) {
             // Only the first object URI is used as the destination. Any further objects are
             // ignored.
             objectURI = objectURIs.get(0);
           }
           
           if(!StringUtils.isBlank(objectURI)) {
             AssetWrapper objectWrapper = AssetUtils.getAssetResolver().resolveAsset(objectURI);
             if(objectWrapper != null) {
               objectItem = ServiceUtils.getAssetRepositoryItem(objectWrapper);
             }
           }

           String oldParentURI = pInvocationState.getParentAssetURI();
           // Without a parent URI, the last entry of the subject's ancestor list is used as the
           // old parent. If the list is empty, the old parent stays null.
           if (oldParentURI == null) {
             // if oldParentURI == null then we suppose , that we deal with root item, so oldParentURI will be the 
             // same as it's ancestor URI
             RepositoryItem subjectItem = ServiceUtils.getAssetRepositoryItem(subjectWrapper);
             List<String> subjectAncestors = BrowseUtils.getAncestorURIs(subjectItem, null, true);
             if (!subjectAncestors.isEmpty()) {
               oldParentURI = subjectAncestors.get(subjectAncestors.size() - 1);             
             }
           } 
           
           // Both ends being null means a move from no parent to no parent. Equal URIs mean a move
           // to the same parent. Both cases are rejected.
           if ((oldParentURI == null && objectURI == null) || (oldParentURI != null && objectURI != null && oldParentURI.equals(objectURI))) {
             OperationDetail od = new OperationDetail();
             od.setErrorCode(FAILURE_CANNOT_MOVE_TO_CURRENT_LOCATION);
             opDetails.add(od);
             stop = true;
           }
           if (!stop) {
             // disallow move operation if the old parent or the new folder are read-only 
             boolean noAccess = false;
             // A read-only destination or old parent blocks the move for this subject before any
             // detail is built.
             if (objectItem != null && SecurityUtils.isReadonlyItem(objectItem)) {
               noAccess = true; 
             }
             if (oldParentURI != null && SecurityUtils.isReadonlyAsset(AssetUtils.getAssetResolver().resolveAsset(oldParentURI))) {
               noAccess = true;
             }
             if (noAccess) {
             // Bail
              OperationDetail noAccessOpDetail = new OperationDetail();
              noAccessOpDetail.setErrorCode(FAILURE_NO_ACCESS);
              opDetails.add(noAccessOpDetail);
              stop = true; 
             }
           }
           if (!stop) {
             // A move to the root has no destination, so it has no ancestors either.
             List<String> destAncestors = objectItem == null ? Collections.<String>emptyList() : BrowseUtils.getAncestorURIs(objectItem, null, true);
             if (subjectWrapper.geturi().equals(objectURI)) {
               OperationDetail od = new OperationDetail();
               od.setErrorCode(FAILURE_CANNOT_MOVE_TO_SELF);
               opDetails.add(od);
             }       
             else {
                 boolean circ = destAncestors.contains(subjectWrapper.geturi());
                 if (circ) {
                   OperationDetail od = new OperationDetail();
                   od.setErrorCode(FAILURE_MOVE_MAKES_CIRCULAR_REFERENCE);
                   opDetails.add(od);
                 }
                 else {
                   RepositoryItem subjectItem = ServiceUtils.getAssetRepositoryItem(subjectWrapper);
                   // The subject records the modifying user before its details are built. This
                   // happens even if the move later fails.
                   ServiceUtils.updateUserDetails((MutableRepositoryItem) subjectItem, "uiLastModifiedUser");
                   opDetails.addAll(createOperationDetailForMove(oldParentURI, subjectItem, subjectWrapper.geturi(), objectItem, objectURI, pInvocationState.getBrowseContextId()));
                 }
             }
           }
         }
       }
       if(!opDetails.isEmpty()) {
         executeOperationDetails(opDetails);
       }
       assembleAssetChangeDetails(opDetails, result.getRefreshInfo(), urisInProjectBefore, pInvocationState.getParentAssetURI(), pInvocationState);
       // Messages are counted per op group, which is one per subject and destination, not per
       // detail. A move of one item that removes and adds still counts as one success.
       assembleResultMessagesByGroup(opDetails, result, "operation.move.success");

       return result;
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }
  
  /**
   * Unlink a batch of items completely, removing them from all parents!
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return  The result of this operation.
   * @throws RemoteOperationException 
   */
   public RepositoryOperationResultState unlinkAllItems(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {
     try {

       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       
       // create new result object
       RepositoryOperationResultState result = new RepositoryOperationResultState();
       Set<String> urisInProjectBefore = null;

       // Before creating a value for a property to change, we need to know whether it is a
       // list (multi-value) or a single-value property.  Some sets should be treated like
       // lists, depending on rules.  We'll be creating an OperationDetail for each item to 
       // unlink.

       List<String> subjectURIs = pInvocationState.getSubjectAssetURIs();
       int subjectCount = subjectURIs.size();
       AssetWrapper[] subjectWrappers = AssetUtils.getAssetResolver().resolveAssets(subjectURIs.toArray(new String[subjectCount]));
       List<OperationDetail> opDetails = new ArrayList<OperationDetail>();
       for(AssetWrapper subjectWrapper : subjectWrappers) {
         if (subjectWrapper != null) {

           RepositoryItem subjectItem = ServiceUtils.getAssetRepositoryItem(subjectWrapper);
           // remove the subjectItem from all parents
           opDetails.addAll(createOperationDetailForUnlinkFromAllParents(subjectItem, subjectWrapper.geturi(), pInvocationState.getBrowseContextId()));
         }
       }
       executeOperationDetails(opDetails);
       assembleAssetChangeDetails(opDetails, result.getRefreshInfo(), urisInProjectBefore, pInvocationState.getParentAssetURI(), pInvocationState);
       // Each subject's details share its URI as group id, so every item counts once however many
       // parents it had.
       assembleResultMessagesByGroup(opDetails, result, "operation.unlink.success");
       
       return result;
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }
   
  /**
   * Unlinks a batch of items identified by AssetURIs.
   * 
   * @param pInvocationState  RepositoryOperationInvocationState containing the arguments.
   * @return  The result of this operation.
   * @throws RemoteOperationException 
   */
   public RepositoryOperationResultState unlinkItems(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {
     
     try {
       // wait, if we are a-simulating
       try {
         if (getDelaySeconds() > 0) {
           Thread.sleep(1000 * getDelaySeconds());
         }
       }
       catch (InterruptedException e) {
         // ignore
       }
       
       // create new result object
       RepositoryOperationResultState result = new RepositoryOperationResultState();
       Set<String> urisInProjectBefore = null;

       // Before creating a value for a property to change, we need to know whether it is a
       // list (multi-value) or a single-value property.  Some sets should be treated like
       // lists, depending on rules.  We'll be creating an OperationDetail for each item to 
       // unlink.

       List<String> subjectURIs = pInvocationState.getSubjectAssetURIs();
       int subjectCount = subjectURIs.size();
       AssetWrapper[] subjectWrappers = AssetUtils.getAssetResolver().resolveAssets(subjectURIs.toArray(new String[subjectCount]));
       List<OperationDetail> opDetails = new ArrayList<OperationDetail>();
       // The old parent is resolved once and shared by every subject in the batch.
       RepositoryItem oldParent = getRepositoryItem(pInvocationState.getParentAssetURI());
       for(AssetWrapper subjectWrapper : subjectWrappers) {
         if (subjectWrapper == null) {
           continue;
         }
         RepositoryItem subjectItem = ServiceUtils.getAssetRepositoryItem(subjectWrapper);
         opDetails.add(createOperationDetailForUnlink(oldParent, pInvocationState.getParentAssetURI(), subjectItem, subjectWrapper.geturi(), pInvocationState.getBrowseContextId()));
       }
       executeOperationDetails(opDetails);
       assembleAssetChangeDetails(opDetails, result.getRefreshInfo(), urisInProjectBefore, pInvocationState.getParentAssetURI(), pInvocationState);
       assembleResultMessages(opDetails, result, "operation.unlink.success");
       
       return result;
     }
     catch (Throwable t) { 
       if (isLoggingError()) {
         logError(t);
       }
       throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
     }
   }
  
  
   // --------------------- Common utility methods
   
   /**
    * General utility method - assemble messages using information in a map and a number of 
    * assets in the operation.  This is as opposed to assembleResultMessages which relies on
    * a list single OperationDetails for every single item the operation touched.
    * 
    * @param pResult
    * @param pFailures
    * @param pSuccesses
    * @param pSuccessMessageKey
    */
   @SuppressWarnings("unchecked")
  public static void assembleResult(RepositoryOperationResultState pResult, Map<String, List<String>> pFailures, List<String> pSuccesses, String pSuccessMessageKey) {
     if (pSuccesses.size() > 0) {
       String message = AssetManagerResources.format(pSuccessMessageKey, pSuccesses.size(), ServletUtil.getCurrentRequest());
       pResult.addSuccessMessage(message, null);
     }
     for (String failureCode : pFailures.keySet()) {
       // The count passed to the message is the number of URIs with that code. For example, three
       // items without access give one message formatted with 3.
       String message = AssetManagerResources.format(failureCode, pFailures.get(failureCode).size(), ServletUtil.getCurrentRequest());
       pResult.addErrorMessage(message, null);
     }
   }

  // ---------------- OVERRIDABLE extension methods
  /**
   * Delete an item in the repository.  This is bracketed by before and after methods.
   * 
   * @param pAssetURI
   * @return
   */
   public String deleteItem(String pAssetURI) {
     RepositoryItem itemToDelete = null;
     AssetWrapper aw = null;
     try {
       aw = AssetUtils.getAssetResolver().resolveAsset(pAssetURI);
       itemToDelete = ServiceUtils.getAssetRepositoryItem(aw);
     }
     catch (Throwable e) {
       // NOOP
     }
     if (itemToDelete == null) {
       return FAILURE_DELETE_ITEM_NOT_FOUND;
     } 
     // first check to see if this item can be deleted based on security and
     // the delete constraints
     try {
       if (!SecurityUtils.isDeletableAsset(aw)) {
         return FAILURE_NO_ACCESS;
       }
       String itemTypeName = itemToDelete.getItemDescriptor().getItemDescriptorName();
       String itemId = itemToDelete.getRepositoryId();
       MutableRepository mutrep = (MutableRepository) itemToDelete.getRepository();
       // A null from checkDeleteConstraints means no constraint applies. Any other value,
       // including an empty string, is returned as the result.
       String failcode = checkDeleteConstraints(pAssetURI);
       if (failcode != null) {
         return failcode;
       }
       // References to the item are removed before the item itself. An empty string is returned on
       // success, which the callers treat as success through isBlank.
       RepositoryUtils.removeReferencesToItem(itemToDelete);
       mutrep.removeItem(itemId, itemTypeName);
       return "";
     }
     catch (RepositorySecurityException e) {
       if (isLoggingDebug()) {
         logDebug("Security Exception when deleting item: "+pAssetURI, e);
       }
       return FAILURE_DELETE_ITEM_HAS_REFERENCES_NO_ACCESS;
     }
     catch (RepositoryException e) {
       if (isLoggingDebug()) {
         logDebug("Exception when deleting item: "+pAssetURI, e);
       }
       return FAILURE_UNEXPECTED;
     }
     catch (BrowseException e) {
       if (isLoggingDebug()) {
         logDebug("Exception when deleting item: "+pAssetURI, e);
       }
       return FAILURE_UNEXPECTED;
     }
   }

  /**
   * Before deleting an item, if there are any checks to make which
   * constitute a reason not to delete it, this is an opportunity to
   * set up the obvious UI error messaging.  Extenders of this
   * class can override this behavior.  The
   * reference implementation just makes sure that no one is being
   * orphaned by the delete operation.
   * 
   * If you have a clear reason not to delete an item,
   * return the resource key for an explanatory message.
   * 
   * @param pAssetURI
   * @return
   * @throws RepositoryException
   * @throws BrowseException
   */
   public String checkDeleteConstraints(String pAssetURI) throws RepositoryException, BrowseException {
     // an item whose children would be orphaned cannot be deleted
     if (BrowseUtils.hasNeedyChildren(pAssetURI)) {
       // An override returns null when deletion is allowed, or a resource key that is shown with
       // the count of failing items.
       return FAILURE_DELETE_ITEM_HAS_CHILDREN;
     }
      return null;
   }

  /**
   * Get asset from system given its unique URI.
   * 
   * @param pAssetURI
   * @return
   * @throws AssetResolverException 
   */
   protected RepositoryItem getRepositoryItem(String pAssetURI) throws AssetResolverException {
     return ServiceUtils.getAssetRepositoryItem(ServiceUtils.getAsset(pAssetURI));
   }
   
   /**
    * Get asset from system given its unique URI as MutableRepositoryItem.
    * 
    * @param pAssetURI
    * @return
    * @throws AssetResolverException 
    */
    protected MutableRepositoryItem getMutableRepositoryItem(String pAssetURI) throws AssetResolverException {
      // A blank URI, or an item that is not mutable, gives null instead of an exception.
      if (StringUtils.isBlank(pAssetURI)) {
        return null;
      }
      RepositoryItem asset = getRepositoryItem(pAssetURI);
      if (asset != null && (asset instanceof MutableRepositoryItem)) {
        return (MutableRepositoryItem) asset;
      }
      return null;
    }

  /**
   * Does the heavy lifting related to duplicating an existing item: clones it,
   * prepares the post operation instructions and, if a new parent is given,
   * adds an operation detail that links the clone into that parent.
   * 
   * @param pAssetURI
   * @param pNewParentURI
   * @param pInvocationState
   * @param pRefreshInfo
   * @param pPostRepositoryOperationInstructions
   * @param pOperationDetails
   * @return
   */
  private String duplicateItem(String pAssetURI, String pNewParentURI, RepositoryOperationInvocationState pInvocationState, RefreshInfo pRefreshInfo,
           Map<String, Object> pPostRepositoryOperationInstructions, List<OperationDetail> pOperationDetails) {
     
    if (pAssetURI == null) {
      return FAILURE_UNEXPECTED;
    }
    try {
      RepositoryItem itemToClone = getRepositoryItem(pAssetURI);
      if (itemToClone == null) {
        return FAILURE_ITEM_NOT_FOUND;
      }

      // Bail if user has no access to duplicate
      if (!SecurityUtils.isCreatableType(itemToClone.getItemDescriptor())) {
        return FAILURE_NO_ACCESS;
      }
      
      // The clone exists from here on. The later failures below only skip linking it to the new
      // parent.
      RepositoryItem clonedItem = getRepositoryItemCloner().cloneItem(itemToClone);
      String cloneURI = AssetUtils.createAssetURI(clonedItem);
      
      // All items share one instructions map, so the quick-edit settings of the last item
      // duplicated are what the client receives.
      setQuickEditPostOperationInstructions(pPostRepositoryOperationInstructions, pAssetURI);
      
      if (!StringUtils.isBlank(pNewParentURI)) {
        RepositoryItem newParent = getRepositoryItem(pNewParentURI);
        
        // If either the new parent or the new item is read-only, bail out
        if (SecurityUtils.isReadonlyItem(newParent) || SecurityUtils.isReadonlyItem(clonedItem)) {
          return FAILURE_NO_ACCESS;
        }
        
        OperationDetail od = new OperationDetail();
        fillOperationDetailForAdd(od, clonedItem, cloneURI, newParent, pNewParentURI, null);
        // An add that cannot find a relationship, or has no access to the property, returns its
        // code as the duplicate's failure.
        if(od.getErrorCode() != null) {
          return od.getErrorCode();
        }
        pOperationDetails.add(od);
      }
      
      // The clone is marked as a newly created asset in the refresh info. The original's URI is
      // not added here.
      RefreshUtils.addChangeDetails(pRefreshInfo, cloneURI, true, false, false);
     
      return "";
    }
    catch (AssetResolverException are) {
      return FAILURE_ITEM_NOT_FOUND;
    }
    catch (RepositorySecurityException se) {
      return FAILURE_NO_ACCESS;
    }
    catch (RepositoryException re) {
        return FAILURE_UNEXPECTED;
    }
  }
  
  // ---------------- Service Postprocessor (Specialized Extension)
  /**
   * When we are going to duplicate an asset, the postRepositoryOperationInstructions are populated
   * with the quick-edit instructions for the asset's item mapping.
   * @param pPostOperationInstructions
   * @param pAssetURI
   */
   public void setQuickEditPostOperationInstructions(Map<String, Object> pPostOperationInstructions, String pAssetURI) {  
    AssetWrapper assetWrapper = null;
    try {
      assetWrapper = ServiceUtils.getAsset(pAssetURI);
    }
    catch (AssetResolverException are) {
      if (isLoggingError()) {
        logError("There was a problem getting the AssetWrapper for: " + pAssetURI, are);
      }
    }
    
    // With no item mapping, showQuickEdit is set to false and nothing else is added.
    MappedItem mi = ServiceUtils.getItemMapping(assetWrapper);
    if (mi == null) {
      pPostOperationInstructions.put("showQuickEdit", new Boolean(false));
      if (isLoggingDebug()) {
        logDebug("No itemMapping exists, showQuickEdit flag has been set to false.");
      }
      return;
    }
    
    Repository viewMappingRepository = (Repository) ServletUtil.getCurrentRequest().resolveName("/atg/web/viewmapping/ViewMappingRepository");
    RepositoryView rv = null;
    try {
      rv = viewMappingRepository.getView("itemMapping");
    } 
    catch (RepositoryException e) {
      if (isLoggingError()) {
        logError("There was a problem getting the ViewMappingRepository's itemMapping view.");
      }
    }
    RepositoryItem[] result = null;
    try {
      if (rv != null) {
        QueryBuilder queryBuilder = rv.getQueryBuilder();
        QueryExpression imName = queryBuilder.createPropertyQueryExpression("name");
        QueryExpression imValue = null;
        try {
          imValue = queryBuilder.createConstantQueryExpression(mi.getName());
        } 
        catch (ItemMappingException e) {
          if (isLoggingError()) {
            if (assetWrapper != null)
              logError("There was a problem creating a QueryExpression for " + assetWrapper.getDisplayName() + "'s itemMapping");
          }
        }
        Query query = queryBuilder.createComparisonQuery(imName, imValue, QueryBuilder.EQUALS);
        result = rv.executeQuery(query);
      }
      
    } catch (RepositoryException e) {
      if (isLoggingError()) {
        if (assetWrapper != null)
          logError("RepositoryException occurred when trying to build and execute the repository query to find if" 
              + assetWrapper.getDisplayName() + "'s itemMapping has "
              + " a corresponding duplicate itemMapping");
      }
    }

    boolean hasQuickEditItemMapping = false;
    // The first mapping of that name whose mode display name is "AssetManager.quickedit" turns
    // quick edit on and sets mapMode.
    if(result != null && result.length > 0) {
      for (RepositoryItem item:result) {
        GSAItem gsaItem = (GSAItem)item.getPropertyValue("mode");
        if (gsaItem != null && gsaItem.getItemDisplayName().equals("AssetManager.quickedit")) {              
            pPostOperationInstructions.put("showQuickEdit", new Boolean(true));
            pPostOperationInstructions.put("mapMode", "AssetManager.quickedit");
            hasQuickEditItemMapping = true;
            if (isLoggingDebug()) {
              logDebug("Quick-edit mapMode exists, showQuickEdit flag has been set to false.");
            }
          break;
        }
      }
    }
    // Every outcome other than a matching mode, including query failures, leaves showQuickEdit
    // false.
    if(!hasQuickEditItemMapping) {
      pPostOperationInstructions.put("showQuickEdit", new Boolean(false));
      if (isLoggingDebug()) {
        logDebug("No quick-edit mapMode found, showQuickEdit flag has been set to false.");
      }
    }
  } 
  
  // ---------------- Service Helper Extension methods
  /**
   * Returns a error code indicating a problem, or null if all is okay.
   * 
   * @param pInvocationState
   * @return
   */
  public String beforeDeleteItems(RepositoryOperationInvocationState pInvocationState) {
    if (getServiceHelpers() == null || getServiceHelpers().isEmpty()) {
      return null;
    }
    // Helpers are asked in map iteration order. The first non-blank code is returned and the rest
    // are not asked.
    for (Object obj : getServiceHelpers().values()) {
      RepositoryOperationServiceHelper helper = (RepositoryOperationServiceHelper) obj;
      String errorCode = helper.beforeDeleteItems(pInvocationState);
      if (!StringUtils.isBlank(errorCode)) {
        return errorCode;
      }
    }
    return null;
  }
  
  public String beforeDeleteItem(String pAssetURI) {
    if (getServiceHelpers() == null || getServiceHelpers().isEmpty()) {
      return null;
    }
    String errorCode = null;
    for (Object obj : getServiceHelpers().values()) {
      RepositoryOperationServiceHelper helper = (RepositoryOperationServiceHelper) obj;
      errorCode = helper.beforeDeleteItem(pAssetURI);
      if (!StringUtils.isBlank(errorCode)) {
        return errorCode;
      }
    }
    return null;
  }
  
  public String beforeCustomOperation(RepositoryOperationInvocationState pInvocationState) {
    if (getServiceHelpers() == null || getServiceHelpers().isEmpty()) {
      return null;
    }
    for (Object obj : getServiceHelpers().values()) {
      RepositoryOperationServiceHelper helper = (RepositoryOperationServiceHelper) obj;
      String errorCode = helper.beforeCustomOperation(pInvocationState);
      if (!StringUtils.isBlank(errorCode)) {
        return errorCode;
      }
    }
    return null;
  }

  /**
   * Called after an attempt to delete an item.
   * 
   * @param pAssetURI
   */
  public void afterDeleteItem(String pAssetURI) {
    if (getServiceHelpers() == null || getServiceHelpers().isEmpty()) {
      return;
    }
    // Every helper is notified. There is no early exit.
    for (Object obj : getServiceHelpers().values()) {
      RepositoryOperationServiceHelper helper = (RepositoryOperationServiceHelper) obj;
      helper.afterDeleteItem(pAssetURI);
    }
    return;
  }

  public void afterCustomOperation(RepositoryOperationInvocationState pInvocationState, RepositoryOperationResultState pResult, List<String> pSuccesses, Map<String, List<String>> pFailures) {
    if (getServiceHelpers() == null || getServiceHelpers().isEmpty()) {
      return;
    }
    for (Object obj : getServiceHelpers().values()) {
      RepositoryOperationServiceHelper helper = (RepositoryOperationServiceHelper) obj;
      helper.afterCustomOperation(pInvocationState, pResult, pSuccesses, pFailures);
    }
    return;
  }
  
  /**
   * Asked to perform whatever custom operation this type of service can actually do.
   * 
   * @param pAssetURI
   * @param pInvocationState
   * @param pResultState
   * @return
   */
  public String customOperation(String pAssetURI, RepositoryOperationInvocationState pInvocationState, RepositoryOperationResultState pResultState) {
    if (getServiceHelpers() == null || getServiceHelpers().isEmpty()) {
      return null;
    }
    for (Object obj : getServiceHelpers().values()) {
      RepositoryOperationServiceHelper helper = (RepositoryOperationServiceHelper) obj;
      String errorCode = helper.customOperation(pAssetURI, pInvocationState, pResultState);
      if (!StringUtils.isBlank(errorCode)) {
        return errorCode;
      }
    }
    return null;
  }
  
  public void preProcessLinkOperationInvocationState(RepositoryOperationInvocationState pInvocationState, List<OperationDetail> pOpDetails){
    if (getServiceHelpers() == null || getServiceHelpers().isEmpty()) {
      return;
    }
    for (Object obj : getServiceHelpers().values()) {
      RepositoryOperationServiceHelper helper = (RepositoryOperationServiceHelper) obj;
      helper.preProcessLinkOperationInvocationState(pInvocationState, this, pOpDetails);
    }
    return;
  }
  
  
   
   //-----------------------------------------------------------------------------
   // Utility extensions
   //-----------------------------------------------------------------------------
   /**
    * Records in the refresh info which items were affected by an operation: the properties
    * changed by successful operation details, items added to the project, the parent and
    * all object and subject items.
    *   
    * @param pOperationDetails
    * @param pRefreshInfo
    * @param pUrisInProjectBeforeOperation
    * @param pParentURI
    * @param pInvocatationState
    */
    public void assembleAssetChangeDetails(List<OperationDetail> pOperationDetails, RefreshInfo pRefreshInfo, 
             Set<String> pUrisInProjectBeforeOperation, String pParentURI, RepositoryOperationInvocationState pInvocatationState) {

      // Here we enumerate what has changed as a result of our operation.
      // Assume a successful operation results in changes in what items are present
      // or in their properties

      for (OperationDetail opDetail : pOperationDetails) {
        // Only details with no error, warning or info code mark their property as changed. An
        // already-linked value, for example, is not marked.
        if (StringUtils.isBlank(opDetail.getErrorCode())) {
          if (StringUtils.isBlank(opDetail.getWarningCode())) {
            if (StringUtils.isBlank(opDetail.getInfoCode())) {
              // The operation was a success, so mark the changed property of the item
              RefreshUtils.addPropertyChanged(pRefreshInfo, opDetail.getItemToChangeURI(), opDetail.getPropertyToChange());
            }              
          }              
        }          
      }

      // Added items

      if (pUrisInProjectBeforeOperation != null) {
        // get the list of uris after the operation
        Set<String> urisInProjectAfter = ServiceUtils.getAssetURIsInProject();
        
        // subtract the previous list from this one
        
        urisInProjectAfter.removeAll(pUrisInProjectBeforeOperation);
        
        for (String uri : urisInProjectAfter) {
          try {
            String assetURI = AssetUtils.convertVMUriToAssetUri(uri);
            RefreshUtils.addChangeDetails(pRefreshInfo, assetURI, false, false, true);
          }
          catch (AssetResolverException e) {
            if (isLoggingError()) {
              logError(e);
            }
          }
        }
      }
      
      // The parent and all object and subject URIs are always marked for refresh, whether or not
      // their own operations succeeded.
      if (pParentURI != null) {
        RefreshUtils.addChangeDetails(pRefreshInfo, pParentURI, false, false, false);
      }

      if (pInvocatationState.getObjectAssetURIs() != null) {
        for (String uri : pInvocatationState.getObjectAssetURIs()) {
          RefreshUtils.addChangeDetails(pRefreshInfo, uri, false, false, false);
        }
      }
      
      if (pInvocatationState.getSubjectAssetURIs() != null) {
        for (String uri : pInvocatationState.getSubjectAssetURIs()) {
          RefreshUtils.addChangeDetails(pRefreshInfo, uri, false, false, false);
        }
      }
    }
   
  /**
   * Assembles the list of messages for an operation from the given maps of
   * failures, warnings and infos and the list of successes.
   * 
   * @param pInvocationState
   * @param pResult
   * @param pFailures
   * @param pWarnings
   * @param pInfos
   * @param pSuccesses
   * @param pSuccessMessageResource
   */
  public void assembleResultMessages(RepositoryOperationInvocationState pInvocationState, RepositoryOperationResultState pResult, 
            Map<String, List<String>> pFailures, Map<String, List<String>> pWarnings, Map<String, List<String>> pInfos, 
            List<String> pSuccesses, String pSuccessMessageResource) {

    // messages from good flows
    
    
    if (pSuccesses != null && pSuccesses.size() > 0) {
       String message = AssetManagerResources.format(pSuccessMessageResource, pSuccesses.size(), ServletUtil.getCurrentRequest());
       pResult.addSuccessMessage(message, null);
    }
    
    // Each code's message is formatted with the number of URIs listed under it.
    for (String infoCode : pInfos.keySet()) {
      String message = AssetManagerResources.format(infoCode, pInfos.get(infoCode).size(), ServletUtil.getCurrentRequest());
      pResult.addInfoMessage(message, null);      
    }
    
    for (String warningCode : pWarnings.keySet()) {
      String message = AssetManagerResources.format(warningCode, pWarnings.get(warningCode).size(), ServletUtil.getCurrentRequest());
      pResult.addWarningMessage(message, null);      
    }
    
    for (String failureCode : pFailures.keySet()) {
       String message = AssetManagerResources.format(failureCode, pFailures.get(failureCode).size(), ServletUtil.getCurrentRequest());
       pResult.addErrorMessage(message, null);      
     }
   }

   public void assembleResultMessages(List<OperationDetail> pOperationDetails, RepositoryOperationResultState pResult, String pSuccessMessageKey) {

     /*
      * Loop over the opDetails to determine failures and successes.  
      */
     
     int successCount = 0;
     Map<String, Integer> failures = new HashMap<String, Integer>();
     Map<String, Integer> warnings = new HashMap<String, Integer>();
     Map<String, Integer> infos = new HashMap<String, Integer>();
     
     for (OperationDetail opDetail : pOperationDetails) {
       // Each detail counts in exactly one bucket. An error takes precedence over a warning, a
       // warning over an info code, and a detail with none of these counts as a success.
       if (!StringUtils.isBlank(opDetail.getErrorCode())) {
         // if there is an error code there is a message to put in here
         String errorCode = opDetail.getErrorCode();
         Integer num = failures.get(errorCode);
         if (num == null) {
           num = new Integer(0);
         }
         failures.put(errorCode, new Integer(num.intValue() + 1));
       } 
       else if (!StringUtils.isBlank(opDetail.getWarningCode())) {
         // if there is an warning code there is a message to put in here
         String warningCode = opDetail.getWarningCode();
         Integer num = warnings.get(warningCode);
         if (num == null) {
           num = new Integer(0);
         }
         warnings.put(warningCode, new Integer(num.intValue() + 1));
       } 
       else if (!StringUtils.isBlank(opDetail.getInfoCode())) {
           // if there is an info code there is a message to put in here
          String infoCode = opDetail.getInfoCode();
          Integer num = infos.get(infoCode);
          if (num == null) {
            num = new Integer(0);
          }
          infos.put(infoCode, new Integer(num.intValue() + 1));       
       }
       else {
         successCount++;
       }
     }
     
     if (successCount > 0) {
       String message = AssetManagerResources.format(pSuccessMessageKey, successCount, ServletUtil.getCurrentRequest());
       pResult.addSuccessMessage(message, null);      
     }

     for (String infoCode : infos.keySet()) {
       String message = AssetManagerResources.format(infoCode, infos.get(infoCode), ServletUtil.getCurrentRequest());
       pResult.addInfoMessage(message, null);      
     }

     for (String warningCode : warnings.keySet()) {
       String message = AssetManagerResources.format(warningCode, warnings.get(warningCode), ServletUtil.getCurrentRequest());
       pResult.addWarningMessage(message, null);      
     }

     for (String failureCode : failures.keySet()) {
       String message = AssetManagerResources.format(failureCode, failures.get(failureCode), ServletUtil.getCurrentRequest());
       pResult.addErrorMessage(message, null);      
     }
   }
   
   /**
    * This method organizes the given list of opDetails by opGroup id, returning a map where the key is 
    * the opGroupId and the value is a list of opDetails under each id
    * 
    * @param pOperationDetails the list of opDetails to organize by opGroupId
    * @return a Map with opGroupIds as keys and opDetail list as values
    */
   private Map<String, List<OperationDetail>> organizeOpDetailsByGroup(List<OperationDetail> pOperationDetails) {
     Map<String, List<OperationDetail>> groupedOpDetails = new HashMap<String,List<OperationDetail>>();
     for (OperationDetail opDetail : pOperationDetails) {
       // Details without a group id are all collected under the null key. HashMap allows this key.
       String groupId = opDetail.getOpGroupId();
       List<OperationDetail> ops = groupedOpDetails.get(groupId);
       if (ops == null) {
         ops = new ArrayList<OperationDetail>();
         groupedOpDetails.put(groupId, ops);
       }
       ops.add(opDetail);
     }
    return groupedOpDetails;
   }
   
   /**
    * Loops over the given list of opDetails - grouping them by op GROUP ID. Next, this code loops over
    * each group, determining success - failure - qualified success (warning). The method  
    * assembles a composition operation message from the results
    * 
    * @param pOperationDetails the operation details to use for analysis
    * @param pResult the result to which we will add messages
    * @param pSuccessMessageKey the message to show for successful operations
    */
   public void assembleResultMessagesByGroup(List<OperationDetail> pOperationDetails, RepositoryOperationResultState pResult, String pSuccessMessageKey) {
    // first lets regroup the opDetails by their opGroupId
     Map<String, List<OperationDetail>> groupedOpDetails = organizeOpDetailsByGroup(pOperationDetails);
 
     int successCount = 0;
     Map<String, Integer> failures = new HashMap<String, Integer>();
     Map<String, Integer> qualifiedSuccesses = new HashMap<String, Integer>();
     
     for (String groupId : groupedOpDetails.keySet()) {
       List<OperationDetail> opGroup = groupedOpDetails.get(groupId);
       /*
        * loop over each group, determining success - failure - qualified success (warning). 
        */
       String errorCode = null;
       String warningCode = null;
       for (OperationDetail opDetail : opGroup) {
         if (!StringUtils.isBlank(opDetail.getErrorCode())) {
           // if there is an error code there is a message to put in here
           errorCode = opDetail.getErrorCode();
           Integer num = failures.get(errorCode);
           if (num == null) {
             num = new Integer(0);
           }
           failures.put(errorCode, new Integer(num.intValue() + 1));
         } 
         else if (!StringUtils.isBlank(opDetail.getWarningCode())) {
           // if there is an warning code there is a message to put in here
           warningCode = opDetail.getWarningCode();
           Integer num = qualifiedSuccesses.get(warningCode);
           if (num == null) {
             num = new Integer(0);
           }
           qualifiedSuccesses.put(warningCode, new Integer(num.intValue() + 1));
         } 
       }
       // A group succeeds only when none of its details has an error or warning. A group holding
       // both is counted under each.
       if (StringUtils.isBlank(warningCode) && StringUtils.isBlank(errorCode)) {
        successCount++;
        // if there is no warning code or error code then its a successful operation
       }
        
     }
     if (successCount > 0) {
       String message = AssetManagerResources.format(pSuccessMessageKey, successCount, ServletUtil.getCurrentRequest());
       pResult.addSuccessMessage(message, null);      
     }

     for (String qualifiedSuccessCode : qualifiedSuccesses.keySet()) {
       // Warnings are reported as info messages under a compound key. For example,
       // "operation.move.success" with INFO_ALREADY_LINKED looks up
       // "operation.move.success.operation.link.alreadylinked".
       String compoundMessageKey = pSuccessMessageKey + "." + qualifiedSuccessCode;
       String message = AssetManagerResources.format(compoundMessageKey, qualifiedSuccesses.get(qualifiedSuccessCode), ServletUtil.getCurrentRequest());
       pResult.addInfoMessage(message, null);      
       
     }
     for (String failureCode : failures.keySet()) {
       String message = AssetManagerResources.format(failureCode, failures.get(failureCode), ServletUtil.getCurrentRequest());
       pResult.addErrorMessage(message, null);      
     }
   }
   /**
    * A convenience method to synthesize an operation, an operation follows the following form:
    *   itemToChangeURI  -  The ID for the outside item of the relationship
    *   propertyToChange - The name of the property
    *   valueToAdd       - The value to assign as a delta-based addition
    *   errorCode        - If non-empty, this is an error for this operation
    *   
    * @param pOldParent - parent to remove from
    * @param pOldParentURI
    * @param pChild
    * @param pChildURI
    * @param pBrowseContextId
    * @return
    */   
   private OperationDetail createOperationDetailForUnlink(RepositoryItem pOldParent, String pOldParentURI, RepositoryItem pChild, String pChildURI, String pBrowseContextId) throws RepositoryException, AssetResolverException {
     OperationDetail result = new OperationDetail();
     if (SecurityUtils.isReadonlyItem(pOldParent) || SecurityUtils.isReadonlyItem(pChild)) {
       result.setErrorCode(FAILURE_NO_ACCESS);
     } else {
         fillOperationDetailForRemove(result, pChild, pChildURI, pOldParent, pOldParentURI, pBrowseContextId); 
     }    
     return result;
   }
   
   public List<OperationDetail> createOperationDetailForMove(String pOldParentURI, RepositoryItem pChild, String pChildURI, RepositoryItem pDestination, String pDestinationURI, String pBrowseContextId) throws RepositoryException, AssetResolverException, BrowseException {
    List<OperationDetail> results = new ArrayList<OperationDetail>();
    // The instanceof test also rejects null, so a null child throws here.
    if (!(pChild instanceof RepositoryItem)) {
        throw new RepositoryException("Child asset is not a repository item.");
    }
    boolean noAccess = false;
    if (pChild != null && SecurityUtils.isReadonlyItem(pChild)) {
      noAccess = true; 
    }
    
    if(noAccess) {
      // If the child is a readonly asset do nothing
      
      OperationDetail noAccessOpDetail = new OperationDetail();
      noAccessOpDetail.setErrorCode(FAILURE_NO_ACCESS);
      results.add(noAccessOpDetail);
      return results;
    }
    
    // First, find out which parents are linked to the asset so we can remove them from those parents
    if(pDestination != null && ServiceUtils.isItemSite(pDestination) && isSiteInIdList(pDestination, pChild.getContextMemberships())) {
      // If the destination is a site, remove the child from its other parents within that site
      String siteId = pDestination.getRepositoryId();
        List<Object> allParents = BrowseUtils.getParents(pChild, pBrowseContextId);
          for(Object siteParentObj : allParents) {
            if (siteParentObj == null) {
              continue;
            }  
            RepositoryItem siteParent = (RepositoryItem) siteParentObj;
            if(siteParent.getContextMemberships() != null && siteParent.getContextMemberships().contains(siteId)) {
              String siteParentURI = AssetUtils.createAssetURI(siteParent);
              if(!siteParentURI.equals(pOldParentURI)) {
                OperationDetail od = new OperationDetail();
                fillOperationDetailForRemove(od, pChild, pChildURI, siteParent, siteParentURI, pBrowseContextId);
                results.add(od);
              }
            }
          }  
    } 
    
    OperationDetail addOd = null;
    if (pDestination != null) {
        addOd = new OperationDetail();
        fillOperationDetailForAdd(addOd, pChild, pChildURI, pDestination, pDestinationURI, pBrowseContextId);
        results.add(addOd);
    }
    
    /*    If pOldParentURI is blank, or the add failed, skip the remove operation.
          If the changed property is not multi-valued the add op replaces the value; skip the remove operation.
          Else create the remove from old parent operation
    */
    boolean needToRemove = true;
    // No remove happens without an old parent, or when the add already failed.
    if(StringUtils.isBlank(pOldParentURI)) {
      needToRemove = false;
    }
    else if(addOd != null && addOd.getErrorCode() != null) {
      needToRemove = false;
    }
    else if(addOd != null) {
      RepositoryItem assetToChange =  (RepositoryItem)AssetUtils.getAssetResolver().resolveAsset(addOd.getItemToChangeURI()).getAsset();
      DynamicPropertyDescriptor propDesc = assetToChange.getItemDescriptor().getPropertyDescriptor(addOd.getPropertyToChange());
      
      // The property the add changes decides whether a remove is needed. For a reverse link, that
      // property is on the child. A single-valued property is replaced by the add itself, so a
      // remove would clear the new value.
      needToRemove = propDesc.isMultiValued();
    }
    if (needToRemove) {
      OperationDetail removeOd = new OperationDetail();
      RepositoryItem oldParent = getRepositoryItem(pOldParentURI);
      fillOperationDetailForRemove(removeOd, pChild, pChildURI, oldParent, pOldParentURI, pBrowseContextId);
      results.add(removeOd);
    }
    
    Collection<RepositoryOperationServiceHelper> helpers = getServiceHelpers().values();
    for (RepositoryOperationServiceHelper helper : helpers) {
      // Helpers may add, change or drop details before they are grouped.
      helper.updateOperationDetailsForMove(pChild, pChildURI, pDestination, pDestinationURI, this, results);
    }
    
    StringBuilder sb = new StringBuilder(pChildURI);
    sb.append("_");
    sb.append(pDestinationURI);
    // The group id is the child URI, an underscore, then the destination URI. A null destination
    // gives the suffix "null".
    String opGroupId = sb.toString();
    for(OperationDetail od : results) {
      // Any no-access detail, including one added by a helper, replaces the whole list with a
      // single no-access detail. That detail carries no group id.
      if(FAILURE_NO_ACCESS.equals(od.getErrorCode())){
        results = new ArrayList<OperationDetail>();
        OperationDetail noAccessOpDetail = new OperationDetail();
        noAccessOpDetail.setErrorCode(FAILURE_NO_ACCESS);
        results.add(noAccessOpDetail);
        return  results;
      }
      
      // Group Operations for result messages
      od.setOpGroupId(opGroupId);
    }
    return results;
   }
   
   /**
    * Removes an item from all of its parents.
    * @param pItemToUnlink
    * @param pItemToUnlinkURI
    * @param pBrowseContextId
    * @return
    */
   public List<OperationDetail> createOperationDetailForUnlinkFromAllParents(RepositoryItem pItemToUnlink, String pItemToUnlinkURI, String pBrowseContextId) throws RepositoryException, AssetResolverException, BrowseException {
     String opGroupId = pItemToUnlinkURI;
     List<OperationDetail> results = new ArrayList<OperationDetail>();
     if (!(pItemToUnlink instanceof RepositoryItem)) {
         throw new RepositoryException("Child asset is not a repository item.");
     }
     List<Object> parents = BrowseUtils.getParents(pItemToUnlink, pBrowseContextId);

     boolean noAccess = false;
     /*
      * if there is one parent that the user cannot see or edit, the whole operation
      * is forbidden
      */
     List<Object> secureParents = new ArrayList<Object>();
     // One parent that cannot be resolved or is invisible forbids the whole unlink. The read-only
     // check below applies the same rule.
     for (final Object parent : parents) {
       try {
         AssetWrapper assetWrapper = ServiceUtils.getAsset(AssetUtils.createAssetURI(parent));
         if (assetWrapper == null || SecurityUtils.isInvisibleAsset(assetWrapper)) {
           noAccess = true;
           break;
         }
       }
       catch (AssetResolverException e) {
         noAccess = true;
         break;
       }
       // A parent that does not resolve to an item is stored as null. It is skipped when the
       // remove details are built.
       RepositoryItem secureParent = getRepositoryItem(AssetUtils.createAssetURI(parent));
       secureParents.add(secureParent);
     }
     // if child item is readonly asset
     if (SecurityUtils.isReadonlyItem(pItemToUnlink)) {
       noAccess = true; 
     }
     if (!noAccess) {
       for (final Object parent : secureParents) {
         if(SecurityUtils.isReadonlyItem((RepositoryItem) parent)) {
           noAccess = true;
           break;
         }
       }
     }
     // On refusal a single no-access detail is returned, grouped under the item URI so the caller
     // can match it.
     if (noAccess) {
       // Bail
        OperationDetail noAccessOpDetail = new OperationDetail();
        noAccessOpDetail.setErrorCode(FAILURE_NO_ACCESS);
        noAccessOpDetail.setOpGroupId(opGroupId);
        results.add(noAccessOpDetail);
     } else {
       for (final Object parent : secureParents) {

         if (parent == null) {
           continue;
         }    
         OperationDetail od = new OperationDetail();
         fillOperationDetailForRemove(od, pItemToUnlink, pItemToUnlinkURI, (RepositoryItem)parent, AssetUtils.createAssetURI(parent), pBrowseContextId);
         results.add(od);
       } 
       for(OperationDetail od : results){
         // Group Operations for result messages
         od.setOpGroupId(opGroupId);
       }
     }
     return results;
   }

  /**
    * A convenience method to synthesize an operation, an operation follows the following form:
    * itemToChangeURI  -  The ID for the outside item of the relationship
    * propertyToChange - The name of the property
    * valueToAdd       - The value to assign as a delta-based addition
    * errorCode        - If non-empty, this is an error for this operation
    * 
    * @param pChild
    * @param pChildURI
    * @param pParent
    * @param pParentURI
    * @param pBrowseContextId
    * @return
    */   
   public OperationDetail createOperationDetailForLink(RepositoryItem pChild, String pChildURI, RepositoryItem pParent, String pParentURI, String pBrowseContextId) throws RepositoryException, BrowseException, SiteContextException {
     
     OperationDetail result = new OperationDetail();
     
     if (!(pChild instanceof RepositoryItem)) {
       throw new RepositoryException(AssetManagerResources.format("operation.link.childNotRepItem", ServletUtil.getCurrentRequest()));
     }
     // With no parent the link would make the child a root, which this method rejects.
     if (pParent == null) {
       result.setErrorCode(FAILURE_CANNOT_LINK_TO_ROOT);  
       return result;
     }

     Collection<String> siteIds = SiteMembershipManager.getSiteMembershipManager().getSiteIds(pChild.getContextMemberships());
     // A child cannot be linked directly into a site it is already a member of. This is reported
     // as a link to root.
     if(isSiteInIdList(pParent, siteIds)) {
       // the parent is a site the child already belongs to
       result.setErrorCode(FAILURE_CANNOT_LINK_TO_ROOT);  
       return result;       
       
     }     

     siteIds = SiteMembershipManager.getSiteMembershipManager().getSiteIds(pParent.getContextMemberships());
     // Whether the child is a root is judged against the parent's sites. An item that is already a
     // root there cannot be linked as a child.
     if (isRoot(pBrowseContextId, pChild, siteIds)) { 
       result.setErrorCode(FAILURE_CANNOT_LINK_FROM_ROOT); 
       return result;
     }
     
     // disallow add operation if the new container or the child are read-only 
     if (SecurityUtils.isReadonlyItem(pParent) || SecurityUtils.isReadonlyItem(pChild)) {
       result.setErrorCode(FAILURE_NO_ACCESS);
       return result;
     }
     
     fillOperationDetailForAdd(result, pChild, pChildURI, pParent, pParentURI, pBrowseContextId);
     return result;
   }
      
   /**
    * Fills in the OperationDetail bean passed in. The OperationDetail contains the information
    * to correctly add a given pChild into the pParent's appropriate property.
    * @param pOperationDetail
    * @param pChild
    * @param pChildURI
    * @param pParent
    * @param pParentURI
    * @throws RepositoryException
    */
   public void fillOperationDetailForAdd(OperationDetail pOperationDetail, RepositoryItem pChild, String pChildURI, RepositoryItem pParent, String pParentURI, String pBrowseContextId) throws RepositoryException {
     
     // The relationship is always looked up with a null browse context.
     ParentChildPropertyRelationship rel = getParentChildRelationship(pParent, pChild, null);
     
     if (rel != null && !StringUtils.isBlank(rel.getPropertyName())) {
       // The security check is made against pParent's item descriptor, for both directions.
       if (SecurityUtils.isReadonlyPropertyBySecurityOnly(pParent.getItemDescriptor(), rel.getPropertyName())) {
         pOperationDetail.setErrorCode(FAILURE_NO_ACCESS);
       } else {
         // For a reverse link the relationship property lives on the child. The child is changed,
         // and the parent becomes the added value.
         if (rel.isReverseLink()) {
           // if it's a reverse link, I actually need to add a parent to the child.
           pOperationDetail.setItemToChangeURI(pChildURI);
           
           Object val = getUsableValue(pChild, rel.getPropertyName(), pParent);
           pOperationDetail.setValueToAdd(val);
         }
         else {
           // if it isn't a reverse link, I need to add a child to the new parent.
           pOperationDetail.setItemToChangeURI(pParentURI);
           
           Object val = getUsableValue(pParent, rel.getPropertyName(), pChild);
           pOperationDetail.setValueToAdd(val);
         }
         pOperationDetail.setPropertyToChange(rel.getPropertyName());
         pOperationDetail.setIsAdd(true);
       }
     } else { 
       if (isLoggingError()) {
         logError("Possible misconfiguration. Failure to find link property between " + pParent + " to " + pChild);
       }
       // Without a configured relationship the detail carries FAILURE_UNEXPECTED. It is never
       // executed and counts as an error in messages.
       pOperationDetail.setErrorCode(FAILURE_UNEXPECTED);
     }
   }
   
   public Object getUsableValue(RepositoryItem pItemToEdit, String pPropertyToEdit, RepositoryItem pItemToAdd) throws RepositoryException {
     DynamicPropertyDescriptor propDesc = pItemToEdit.getItemDescriptor().getPropertyDescriptor(pPropertyToEdit);
     
     // Could we be trying to modify a string  (repositoryId) property?
     // if so pass back repository id from adding item to that string property
     if ((propDesc.isMultiValued() && String.class.isAssignableFrom(propDesc.getComponentPropertyType())) 
         || (!propDesc.isMultiValued() && String.class.isAssignableFrom(propDesc.getPropertyType()))) {
       // Are we adding a site to a string? Return the site membership
       if (ServiceUtils.isItemSite(pItemToAdd) && SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled()) {
         try {
           return SiteMembershipManager.getSiteMembershipManager().getSiteMembership(pItemToAdd);
         } catch (SiteContextException ex) {
           if (isLoggingError()) {
             logError(ex);
           }
           return pItemToAdd.getRepositoryId();
         }
       } else {
         return pItemToAdd.getRepositoryId();
       }
     } else {
       // Item-typed properties take the item itself.
       return pItemToAdd;
     }
   }
   
   /**
    * Fills in the OperationDetail bean passed in. The OperationDetail contains the information
    * to correctly remove a given pChild from the pParent's appropriate property.
    * @param pOperationDetail
    * @param pChild
    * @param pChildURI
    * @param pParent
    * @param pParentURI
    * @throws RepositoryException
    */
   public void fillOperationDetailForRemove(OperationDetail pOperationDetail, RepositoryItem pChild, String pChildURI, RepositoryItem pParent, String pParentURI, String pBrowseContextId) throws RepositoryException {
     
     ParentChildPropertyRelationship rel = getParentChildRelationship(pParent, pChild, null);
     
     if (rel != null && ! StringUtils.isBlank(rel.getPropertyName())) {
       if (SecurityUtils.isReadonlyPropertyBySecurityOnly(pParent.getItemDescriptor(), rel.getPropertyName())) {
         pOperationDetail.setErrorCode(FAILURE_NO_ACCESS);
       }
       else {
         if (rel.isReverseLink()) {
           // if it's a reverse link, I actually need to remove the parent from the child.
           pOperationDetail.setItemToChangeURI(pChildURI);
           
           Object val = getUsableValue(pChild, rel.getPropertyName(), pParent);
           pOperationDetail.setValueToAdd(val);
         }
         else {
           // if it isn't a reverse link, I need to remove the child from the parent.
           pOperationDetail.setItemToChangeURI(pParentURI);
            
           Object val = getUsableValue(pParent, rel.getPropertyName(), pChild);
           pOperationDetail.setValueToAdd(val);
         }
         pOperationDetail.setPropertyToChange(rel.getPropertyName());
         pOperationDetail.setIsAdd(false);
       }
     } else { 
       if (isLoggingError()) {
         logError("Possible misconfiguration. Failure to find link property between " + pParent + " to " + pChild);
       }
       pOperationDetail.setErrorCode(FAILURE_UNEXPECTED);
     }
   }

  /**
   * A convenience method to consolodate operations before they get executed.  The goal here
   * is to split the operation details by the item they touch, then by the property.
   * @param pOperationDetails
   * @return
   */
   public Map<String, Map<String,ConsolodatedOperationDetail>> consolodateOperationDetails(List<OperationDetail> pOperationDetails) {

     Map<String, Map<String, ConsolodatedOperationDetail>> consolodatedEdits = new HashMap<String, Map<String, ConsolodatedOperationDetail>>();
     
     for (OperationDetail opDetail : pOperationDetails) {
        // Details with errors or marked completed are left out, so they are never applied.
        if (StringUtils.isBlank(opDetail.getErrorCode())) {
          if (! opDetail.isCompleted()) {
            // extract the item your editing from the operationDetail
            String uri = opDetail.getItemToChangeURI();
            // consolodatedEdits is a hash who's key is the uri of the item to change
            // and who's value is a hash who's key is the property name and who's value
            // is a complicated ConsolodatedOperationDetail that allows us to discern 
            // the operations a bit better
            Map<String, ConsolodatedOperationDetail> oneItemEdits = consolodatedEdits.get(uri);
            if (oneItemEdits == null) {
              oneItemEdits = new HashMap<String, ConsolodatedOperationDetail>();
              consolodatedEdits.put(uri, oneItemEdits);
            }
            String propName = opDetail.getPropertyToChange();
            ConsolodatedOperationDetail cod = oneItemEdits.get(propName);
            if (cod == null) {
              cod = new ConsolodatedOperationDetail();
              oneItemEdits.put(propName, cod);
            }
            cod.addOperationDetail(opDetail);
          }
        }      
      }
      
      // consolodatedEdits is a HashMap of HashMaps of ConsolodatedOperationDetails with the following format:
      // consolodatedEdits.get("uri.of_the_item").get("property.to.change").getItemsToAdd().
      // consolodatedEdits.get("uri.of_the_item").get("property.to.change").getItemsToRemove().
      // consolodatedEdits.get("uri.of_the_item").get("property.to.change").getOperationDetails().  
      return consolodatedEdits;
    }
    
   /**
    * A convenience method to actually perform the operations described by the given
    * operation details: removes first, then adds.
    * 
    * @param pOperationDetails
    */
    public void executeOperationDetails(List<OperationDetail> pOperationDetails) throws RepositoryException, AssetResolverException {
      Map<String, Map<String,ConsolodatedOperationDetail>> consolodatedEdits = consolodateOperationDetails(pOperationDetails);
      // Removes run in a pass of their own before any add. When one property both loses and gains
      // a value, as a move within a single-valued property does, the added value is what remains.
      applyEdits(consolodatedEdits, false);
      // The add pass starts only after every remove in the batch has been applied. A value that
      // was removed and then re-added therefore does not trip the duplicate check.
      applyEdits(consolodatedEdits, true);
    }
    
    public void applyEdits(Map<String, Map<String,ConsolodatedOperationDetail>> pConsolodatedEdits, boolean pDoAdds) throws AssetResolverException, RepositoryException {
      
      int transactionAddCount = 0;
      for (String uri : pConsolodatedEdits.keySet()) {
        // Details that carry only a warning or info code, such as the unsited-link warning, have
        // no item URI. They are consolidated under a null key and skipped here.
        if (uri == null) {
          continue;
        }
        AssetWrapper wrapper = AssetUtils.getAssetResolver().resolveAsset(uri);
        RepositoryItem itemToEdit = (RepositoryItem) wrapper.getAsset();
        
        RepositoryItemDescriptor itemdesc = itemToEdit.getItemDescriptor();
        Map<String, ConsolodatedOperationDetail> itemEdits = pConsolodatedEdits.get(uri);
        for (String propName : itemEdits.keySet()) {
          ConsolodatedOperationDetail cod = itemEdits.get(propName);
          // In each pass one of these two lists stays the immutable empty list. The multi-valued
          // branch only ever calls removeAll on it with an empty list of duplicates.
          List<Object> itemsToAdd = Collections.EMPTY_LIST;
          List<Object> itemsToRemove = Collections.EMPTY_LIST;
          if (pDoAdds) {
            itemsToAdd = cod.getItemsToAdd();
          }
          if (!pDoAdds) {
            itemsToRemove = cod.getItemsToRemove();
          }
          if (pDoAdds && itemsToAdd.isEmpty()) {
            continue;
          }
          if (!pDoAdds && itemsToRemove.isEmpty()) {
            continue;
          }

          Object propValue = itemToEdit.getPropertyValue(propName);
          DynamicPropertyDescriptor propDesc = itemdesc.getPropertyDescriptor(propName);

          if (propDesc.isMultiValued()) {
            @SuppressWarnings("unchecked")
            Collection<Object> coll = (Collection<Object>) propValue;

            if (String.class.isAssignableFrom(propDesc.getComponentPropertyType())) {

              // convert pItemToAdd's to strings (repositoryId's)
              List<Object> itemsToAddTemp = new ArrayList<Object>();
              for (final Object itemToAdd : itemsToAdd) {
                Object temp = itemToAdd;
                if (temp instanceof RepositoryItem) {
                  temp = ((RepositoryItem) itemToAdd).getRepositoryId();
                }
                itemsToAddTemp.add(temp);
              }
              itemsToAdd = itemsToAddTemp;

              // convert itemsToRemove to strings (repositoryId's)
              List<Object> itemsToRemoveTemp = new ArrayList<Object>();
              for (final Object itemToRemove : itemsToRemove) {
                Object temp = itemToRemove;
                if (temp instanceof RepositoryItem) {
                  temp = ((RepositoryItem) itemToRemove).getRepositoryId();
                }
                itemsToRemoveTemp.add(temp);
              }
              itemsToRemove = itemsToRemoveTemp;
            }
            boolean isSetTypeProperty = false;
            RepositoryPropertyDescriptor childPropDesc = (RepositoryPropertyDescriptor)itemToEdit.getItemDescriptor().getPropertyDescriptor(propName);
            // This is true when the declared type is Set or any supertype of the empty-set class,
            // such as Collection or Object. A List-typed property gives false.
            if (childPropDesc.getPropertyType().isAssignableFrom(Collections.EMPTY_SET.getClass())) {
              isSetTypeProperty = true;
            }
            boolean isProhibitDuplicates = ServiceUtils.isProhibitDuplicatesProperty(itemToEdit, propName);
            boolean isOrdered = ServiceUtils.isOrderedProperty(itemToEdit, propName);
            // Properties that are not ordered go through the duplicate check as well. Adding a
            // value already present then yields INFO_ALREADY_LINKED instead of a second copy.
            if (!isOrdered) {
              // we treat non-ordered properties as restrict duplicate properties for purposes of checking duplicates
              isProhibitDuplicates=true;
            }
            // A duplicate is reported on the detail registered for that value. That value is also
            // the key in the consolidated map, because getUsableValue already produced repository
            // ids for String-typed properties.
            if (isProhibitDuplicates || isSetTypeProperty) { 
              List<Object> dups = new ArrayList<Object>();
              for (final Object itemToAdd : itemsToAdd) {
                if (coll.contains(itemToAdd)) {
                  cod.getOperationDetails().get(itemToAdd).setWarningCode(INFO_ALREADY_LINKED);
                  dups.add(itemToAdd);
                }
              }
              // Only the duplicates are dropped. The other values in the same batch are still
              // added to the collection.
              itemsToAdd.removeAll(dups);
            }
            if (itemsToAdd.size() > 0) {
              coll.addAll(itemsToAdd);
            }
            if (itemsToRemove.size() > 0) {
              for (final Object itemToRemove : itemsToRemove) {
                // A value that is absent is still passed to removeAll below. Its detail only gets
                // INFO_ALREADY_UNLINKED, which keeps it out of the changed-property list.
                if (!coll.contains(itemToRemove)) {
                  cod.getOperationDetails().get(itemToRemove).setWarningCode(INFO_ALREADY_UNLINKED);
                }
              }
              // The collection returned by getPropertyValue is changed in place. Nothing in this
              // branch calls updateItem.
              coll.removeAll(itemsToRemove);
            }
          }
          else {
            boolean itemEdited = false;
            Object valueToSet = null;
            // For a single-valued property the last value that differs from the current one wins.
            // Values equal to the current value only get a warning.
            for (final Object itemToAdd : itemsToAdd) {
              if (propValue != null && propValue.equals(itemToAdd)) {
                cod.getOperationDetails().get(itemToAdd).setWarningCode(INFO_ALREADY_LINKED);
              } else {
                valueToSet = itemToAdd;
                itemEdited = true;
              }
            }
            // Removes count only when no add changed the value. A remove applies when the property
            // is already null or holds exactly that value.
            if (!itemEdited) {
              for (final Object itemToRemove : itemsToRemove) {
                if (propValue == null || propValue.equals(itemToRemove)) {
                  valueToSet = null;
                  itemEdited = true;
                } else {
                  cod.getOperationDetails().get(itemToRemove).setWarningCode(INFO_ALREADY_UNLINKED);
                }
              }
            }

            if (itemEdited) {
              MutableRepositoryItem mutableItemToEdit = (MutableRepositoryItem) itemToEdit;
              // Only the single-valued branch writes through setPropertyValue and updateItem. It
              // also notifies ContentPropertyChangeUtility of the one changed property.
              mutableItemToEdit.setPropertyValue(propName, valueToSet);
              ((MutableRepository)itemToEdit.getRepository()).updateItem(mutableItemToEdit);
              List propertyList = new ArrayList();
              propertyList.add(propName);
              ContentPropertyChangeUtility.updateContentPropertyItem(mutableItemToEdit, propertyList);
            }
          }
          // The counter counts item properties visited, not values. With a batch size of 10, the
          // tenth property processed triggers batchTransaction.
          transactionAddCount++;
          if (transactionAddCount >= getTransactionBatchSize()) {
            batchTransaction();
            transactionAddCount = 0;
          }
          
        }
      }
 
      // The final batchTransaction runs even when no property was touched. This flushes whatever
      // is left over after the last full batch.
      batchTransaction();
    }
    
    
    
    /**
     * Model class for the edits of one property of one item, consolidated from
     * several operation details.
     *
     */
    public class ConsolodatedOperationDetail {

      List<Object> mItemsToAdd;
      List<Object> mItemsToRemove;
      Map<Object,OperationDetail> mOperationDetails;
      
      public List<Object> getItemsToAdd() {
        return mItemsToAdd;
      }
      public void setItemsToAdd(List<Object> pItemsToAdd) {
        mItemsToAdd = pItemsToAdd;
      }
      
      public List<Object> getItemsToRemove() {
        return mItemsToRemove;
      }
      public void setItemsToRemove(List<Object> pItemsToRemove) {
        mItemsToRemove = pItemsToRemove;
      }
      
      public Map<Object, OperationDetail> getOperationDetails() {
        return mOperationDetails;
      }
      public void setOperationDetails(Map<Object, OperationDetail> pOperationDetails) {
        mOperationDetails = pOperationDetails;
      }
      
      public void addOperationDetail(OperationDetail pOpDetail) {
        // Both lists are created on first use, so getters return non-null lists once any detail
        // has been added.
        if (getItemsToAdd() == null) {
          setItemsToAdd(new ArrayList<Object>());
        }
        if (getItemsToRemove() == null) {
          setItemsToRemove(new ArrayList<Object>());
        }
        // The same valueToAdd field holds the value to remove when isAdd is false. The flag alone
        // decides which list the value joins.
        if (pOpDetail.getIsAdd()) {
          getItemsToAdd().add(pOpDetail.getValueToAdd());
        }
        if (!pOpDetail.getIsAdd()) {
          getItemsToRemove().add(pOpDetail.getValueToAdd());
        }
        
        if (getOperationDetails() == null) {
          setOperationDetails(new HashMap<Object, OperationDetail>());
        }
        // Maps the value to its OpDetail so that warnings (e.g. for duplicates)
        // can be communicated back on the right OpDetail.
        getOperationDetails().put(pOpDetail.getValueToAdd(), pOpDetail);
      }
    }
    
    /**
     * Model class for data about what to do to an item.
     * 
     */
    public class OperationDetail {
      
      String mItemToChangeURI;
      String mPropertyToChange;
      Object mValueToAdd;
      String mErrorCode;
      String mWarningCode;
      String mInfoCode;
      /**
       * New details default to a remove. fillOperationDetailForAdd sets the flag to true.
       */
      boolean mIsAdd = false;
      String mOpGroupId;
      /**
       * Nothing in this class sets the completed flag. A completed detail is only skipped during
       * consolidation.
       */
      boolean mCompleted = false;
      
      public boolean isCompleted() {
        return mCompleted;
      }
      public void setCompleted(boolean pCompleted) {
        mCompleted = pCompleted;
      }
      public String getItemToChangeURI() {
        return mItemToChangeURI;
      }
      public void setItemToChangeURI(String pItemToChangeURI) {
        mItemToChangeURI = pItemToChangeURI;
      }
      
      public String getPropertyToChange() {
        return mPropertyToChange;
      }
      public void setPropertyToChange(String pPropertyToChange) {
        mPropertyToChange = pPropertyToChange;
      }
            
      public Object getValueToAdd() {
        return mValueToAdd;
      }
      public void setValueToAdd(Object pValueToAdd) {
        mValueToAdd = pValueToAdd;
      }         
      
      public String getErrorCode() {
        return mErrorCode;
      }
      public void setErrorCode(String pErrorCode) {
        mErrorCode = pErrorCode;
      }
      public String getWarningCode() {
        return mWarningCode;
      }
      public void setWarningCode(String pWarningCode) {
        mWarningCode = pWarningCode;
      }
      public String getInfoCode() {
        return mInfoCode;
      }
      public void setInfoCode(String pInfoCode) {
        mInfoCode = pInfoCode;
      }
      
      public boolean getIsAdd() {
        return mIsAdd;
      }
      public void setIsAdd(boolean pIsAdd) {
        mIsAdd = pIsAdd;
      }
      
      public String getOpGroupId() {
        return mOpGroupId;
      }
      public void setOpGroupId(String pOpGroupId) {
        mOpGroupId = pOpGroupId;
      }

    }
    /**
     * Convenience method to determine if a item is root. Its slightly complicated by multisite rules.
     * 
     * @param pBrowseContextId - the context in question
     * @param pItem - the item in question
     * @param pSiteIds - the site ids to check the item's parents against
     * @return true if the item is root, false if it is not root
     * @throws RepositoryException
     * @throws BrowseException
     */
    public static boolean isRoot(String pBrowseContextId, RepositoryItem pItem, Collection<String> pSiteIds) throws RepositoryException, BrowseException {

      /* an item is a root if its type is configured to be a root and
       * 1.) if it is not site specific and has no parents or
       * 2.) if it is site specific and one of its parents is one of the given sites
       */
      String typeName = ServiceUtils.getNormalizedType(pItem);
      BrowseServiceProvider bman = BrowseUtils.getBrowseServiceProvider(null, typeName);
      // The browse provider for the item's type is cast to GSABrowseManager. Only types configured
      // as able to be roots can qualify.
      boolean rootable = bman != null && ((GSABrowseManager) bman).getBrowseConfiguration().canTypeBeRoot(typeName);
      if (!rootable) {
        return false;
      }
      // An item counts as site specific only when its type has a membership property, multisite is
      // on, and site ids were given.
      boolean siteSpecific = true;
      if (pItem.getItemDescriptor().getContextMembershipProperty() == null) {
        siteSpecific = false;
      } else if (!ServiceUtils.isMultisiteEnabled()) {
        siteSpecific = false;
      }
      else if (pSiteIds == null || pSiteIds.size() == 0) {
        siteSpecific = false;
      }
      String assetType = ServiceUtils.getNormalizedType(pItem);
      List<Object> parents = BrowseUtils.getBrowseServiceProvider(pBrowseContextId, assetType).getParents(pItem, false);
      // A non-site-specific item is a root when it has no parents. A site-specific one is a root
      // when any parent is a site among pSiteIds.
      if (!siteSpecific) {
        if (parents == null || parents.size() == 0) {
          return true;
        }
      }
      else {
        // does its repository list have any of the site IDs?
        for (Object parentObj : parents) {
          RepositoryItem parent = (RepositoryItem) parentObj;
          if (ServiceUtils.isItemSite(parent) && pSiteIds.contains(parent.getRepositoryId())) {
            return true;
          }
        }
      }
      return false;
    }

  /**
    * A method that knows how to translate a typeName into a parent-child relationship
    * in client-land.  There is a convoluted logic required that is better expressed here.
    * @param pParent
    * @param pChild
    * @param pBrowseContextId
    * @return
    * @throws RepositoryException
    */
   public static ParentChildPropertyRelationship getParentChildRelationship(RepositoryItem pParent, RepositoryItem pChild, String pBrowseContextId) throws RepositoryException {
     
     String fullParentType = ServiceUtils.getNormalizedType(pParent);
     String fullChildType = ServiceUtils.getNormalizedType(pChild);
     
     
     ParentChildPropertyRelationship pcpr = null;

     GSABrowseManager bm = (GSABrowseManager) BrowseUtils.getBrowseServiceProvider(pBrowseContextId, fullChildType);
     if (bm != null) {
       Map<String, Map<String, ParentChildPropertyRelationship>> parentMap = bm.getBrowseConfiguration().getParentChildPropertyNameMappings();
       if (parentMap != null) {
         Map<String, ParentChildPropertyRelationship> childMap = parentMap.get(fullParentType);
         // The configuration may list only some parent types. Supertypes are tried from the end of
         // the list, the most specific, backwards. For example, with supertypes [base, mid], mid
         // is tried before base.
         if (childMap == null) {
           // Check whether supertypes of the parent type are known (since only leaf types are configured)
           List<TypeDescriptor> superTypeDescs = ServiceUtils.getSuperTypesForType(fullParentType);
           if (superTypeDescs != null) {
             // Check whether the "closest" matching supertypes is configured in the BrowseConfiguration for the parent type 
             // (i.e., search supertypes from most specialized to most generalized ones)
             for (int i = (superTypeDescs.size() - 1); i >= 0; i--) {
               TypeDescriptor superTypeDesc = superTypeDescs.get(i);
               String superType = ServiceUtils.getNormalizedType(superTypeDesc);
               childMap = parentMap.get(superType);
               if (childMap != null) {
                 break;
               }
             }
           }
         }
         // The child type is looked up only in the child map chosen for the parent. A child match
         // under another parent supertype is never searched.
         if (childMap != null) {
           pcpr = childMap.get(fullChildType);
           if (pcpr == null) {
             // Check whether supertypes of the child type are known (since only leaf types are configured)
             List<TypeDescriptor> superTypeDescs = ServiceUtils.getSuperTypesForType(fullChildType);
             if (superTypeDescs != null) {
               // Check whether the "closest" matching supertypes is configured in the BrowseConfiguration for the child type 
               // (i.e., search supertypes from most specialized to most generalized ones)
               for (int i = (superTypeDescs.size() - 1); i >= 0; i--) {
                 TypeDescriptor superTypeDesc = superTypeDescs.get(i);
                 String superType = ServiceUtils.getNormalizedType(superTypeDesc);
                 pcpr = childMap.get(superType);
                 if (pcpr != null) {
                   break;
                 }
               }
             }
           }
         }
       }
     }
     
     return pcpr;
   }

  /**
   * A method that checks whether or not the pItem is a site, and if that site is 
   * in the given list of site IDs.
   * 
   * @param pItem
   * @param pSiteIds
   * @return true if multisite is enabled, the item is a site and that site is in the list
   * @throws RepositoryException
   */
  public static boolean isSiteInIdList(RepositoryItem pItem, Collection<String> pSiteIds) throws RepositoryException {
    // This returns false whenever multisite is off or no ids are given, whatever the item is.
    if (!ServiceUtils.isMultisiteEnabled()) {
      return false;
    }
    if (pSiteIds == null || pSiteIds.size() == 0) {
      return false;
    }
    else if (ServiceUtils.isItemSite(pItem) && pSiteIds.contains(pItem.getRepositoryId())) {
      return true;
    }
    return false;
  }
  

 public int getUnsitedItemsNumber(RepositoryOperationInvocationState pInvocationState) throws RemoteOperationException {
    
    try {
      
      int result = 0;
      // wait, if we are a-simulating
      try {
        if (getDelaySeconds() > 0) {
          Thread.sleep(1000 * getDelaySeconds());
        }
      }
      catch (InterruptedException e) {
        // ignore
      }
      
      List <OperationDetail> preProcessOpDetails = new ArrayList<OperationDetail>();      
      preProcessLinkOperationInvocationState(pInvocationState, preProcessOpDetails);
      if (!preProcessOpDetails.isEmpty()) {
        for (OperationDetail opDetail : preProcessOpDetails) {
          // Every detail a helper adds in pre-processing needs a warning code. A null code ends in
          // the generic error.
          if (opDetail.getWarningCode().equals(FAILURE_CANNOT_LINK_TO_UNSITED)) {
            result++;
          }
        }
      }
      return result;
    }
    catch (Throwable t) { 
      if (isLoggingError()) {
        logError(t);
      }
      throw new RemoteOperationException(AssetManagerResources.format(GENERIC_ERROR, ServletUtil.getCurrentRequest()));
    }
  }

} // end class
