package atg.remote.assetmanager.operations.service;

import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.operations.model.RepositoryOperationInvocationState;
import atg.remote.assetmanager.operations.model.RepositoryOperationResultState;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;
import java.util.Map;

/**
 * A helper for the RepositoryOperationService, to support generic repository operations,
 * such as linking and deleting.
 */
public interface RepositoryOperationServiceHelper {

	/**
	 * Fields declared in an interface are always public, static and final, so unlike the
	 * same-named fields in the classes, this one is a constant. Every hook here that returns a
	 * String follows one rule: null lets the operation go ahead, and any non-null value stops it
	 * and is reported as the failure. An implementer that only returns error keys must therefore
	 * never return an empty string to mean success, because an empty string is non-null and still
	 * aborts.
	 */
	public static String CLASS_VERSION =
            "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/RepositoryOperationServiceHelper.java#4 $$Change: 1179550 $";

	/**
	 * Called before items are about to be deleted.  If this returns a non-null string,
	 * the operation service will return a failure result containing this string without
	 * trying to delete the items.
	 * 
	 * @param pInvocationState The RepositoryOperationInvocationState.
	 * 
	 * @return a non-null string if the operation should be cancelled or null otherwise
	 */
	public String beforeDeleteItems(RepositoryOperationInvocationState pInvocationState);
	
	/**
	 * Before the operation service deletes items through the repository, it will call this
	 * method.  Returns a string if the delete should be aborted and an error message displayed
	 * or null otherwise.
	 * 
	 * @param pAssetURI The URI of the asset about to be deleted.
	 * 
	 * @return error message string if the delete should be aborted or null otherwise
	 */
	public String beforeDeleteItem(String pAssetURI);

	/**
	 * After the operation service deletes items through the repository, it will call this
	 * method.
	 * 
	 * @param pAssetURI URI of the asset that was deleted
	 */
	public void afterDeleteItem(String pAssetURI);
	
	/**
	 * Called before custom operation is about to be called.  If this returns a non-null string,
	 * the operation service will return a failure result containing this string without
	 * trying any custom operations.
	 * 
	 * @param pInvocationState The RepositoryOperationInvocationState.
	 * 
	 * @return a non-null string if the operation should be cancelled or null otherwise
	 */
	public String beforeCustomOperation(RepositoryOperationInvocationState pInvocationState);
	
	/**
	 * Called when an operation is "unknown" to the operation service.  This is the hook
	 * that allows the helper to perform custom operations.  The helper should add successfully
	 * operated upon asset URIs to the result state object but should return a non-null
	 * string in the event of an overall failure of the operation.
	 * 
	 * @param pSourceAssetURI The absolute URI of the asset against which the custom operation was triggered.
	 * @param pInvocationState The RepositoryOperationInvocationState.
	 * @param pResultState The RepositoryOperationResultState.
	 * 
	 * @return a non-null string if the operation should be cancelled or null otherwise
	 */
	public String customOperation(String pSourceAssetURI, 
	                              RepositoryOperationInvocationState pInvocationState, 
	                              RepositoryOperationResultState pResultState);
	
	/**
	 * Called after all operations have occurred.  The operationMessages object will
	 * map from absolute URIs from the repository to strings. The keys are strings
	 * representing URIs and the values are immutable List objects containing strings
	 * representing messages. These messages are included in the "down-flow" message for 
	 * the URI, which will be reported back to the user in the UI.  The operations
	 * need not call this method. 
	 * 
	 * @param pInvocationState The RepositoryOperationInvocationState.
	 * @param pResultState The RepositoryOperationResultState.
	 * @param pOperations List of operation names.
	 * @param pOperationMessages A mapping of absolute URIs to be included in "down-flow" messages to the user.
	 */
	public void afterCustomOperation(RepositoryOperationInvocationState pInvocationState,
	                                 RepositoryOperationResultState pResultState,
	                                 List<String> pOperations,
	                                 Map<String, List<String>> pOperationMessages);
	
	/**
	 * Called to get an optional confirmation message prior to deleting an asset. The calling
	 * class will provide a map of absolute URIs to property names. This pass in map is 
	 * constrained to assets that have children that will also be deleted.
	 * 
	 * @param pDeletedAssetUris The absolute URIs of assets about to be deleted.
	 * 
	 * @return A confirmation string if a special message needs to be generated or null otherwise
	 */
	public String getSpecialDeleteConfirmationMessage(Map<String, String> pDeletedAssetUris);
	

	/**
	 * Called during the linking operation.  It may be necessary to set "unknown
	 * properties" on the RepositoryOperationInvocationState.  For example, in a
	 * situation where linking one asset to another produces implicit operations
	 * on other assets (and perhaps even more closely-related implicit operations
	 * on the just-related assets), this method makes it possible to set
	 * properties on the invocation state that can guide service-side logic
	 * called by this method or the other service-sided implicit operation
	 * methods called subsequently.
	 * 
	 * @param pInvocationState RepositoryOperationInvocationState
	 * @param pOperationSource RepositoryOperationService
	 * @param pOperationDetails The complete list of an operation details.
	 */
	public void preProcessLinkOperationInvocationState(RepositoryOperationInvocationState pInvocationState, 
	                                                    RepositoryOperationService pOperationSource, 
	                                                    List<RepositoryOperationService.OperationDetail> pOperationDetails);

	/**
	 * Called to determine if a link operation between the two items requires
	 * special handling. RepositoryOperationService will be trying to use the properties
	 * of the given property descriptor against the given repository item.  The implementor
	 * of this saying that there's a special way that the two items should be related,
	 * a set of items should be moved into place, or something else entirely.
	 * 
	 * @param pSourceItem Repository Item that the drop target corresponds to
	 * @param pDraggedItem Repository Item that is being dragged to the drop target 
	 * 
	 * @return true if this helper implements a custom link operation for the two items, or false otherwise
	 * 
	 * @throws RepositoryException
	 */
	public boolean implementsCustomLinkOperation(RepositoryItem pSourceItem, 
	                                             RepositoryItem pDraggedItem) throws RepositoryException;
	
	/**
	 * Called to fill in operation and operation details for a link.  This is called only
	 * if the drop target and dragged elements have the same parentage.
	 * 
	 * @param pDroppedItem The item that is being dropped onto the drop target.
	 * @param pTargetItem The item that dropped items become children of.
	 * @param pLink Identifies the type of the actual link between the two items
	 * @param pOperationSource RepositoryOperationService
	 * @param pOperationDetails The complete list of an operation details.
	 * @param pResultState The RepositoryOperationResultState.
	 * 
	 * @return true if this helper implements a custom link operation for the two items, or false otherwise
	 * 
	 * @throws RepositoryException When a connection to the repository cannot be established.
	 * @throws BrowseException When an error occurs when accessing node making up the repository
	 */
	public boolean createOperationDetailForLink(RepositoryItem pDroppedItem, 
	                                            String pDroppedItemRepositoryName,
	                                            RepositoryItem pTargetItem, 
	                                            String pTargetItemRepositoryName,
	                                            String pLink, 
	                                            RepositoryOperationService pOperationSource, 
	                                            List<RepositoryOperationService.OperationDetail> pOperationDetails, 
	                                            RepositoryOperationResultState pResultState) throws RepositoryException, BrowseException;
	
	/**
	 * Called to set properties on a set of operation details representing a move operation.
	 * 
	 * @param pDroppedItem The item that is being dropped onto the drop target.
	 * @param pTargetItem The item that dropped items become children of.
	 * @param pOperationSource RepositoryOperationService
	 * @param pOperationDetails The complete list of an operation details.
	 * 
	 * @throws RepositoryException When a connection to the repository cannot be established.
	 */
	public void updateOperationDetailsForMove(RepositoryItem pDroppedItem, 
	                                          String pDroppedItemRepositoryName,
	                                          RepositoryItem pTargetItem, 
	                                          String pTargetItemRepositoryName,
	                                          RepositoryOperationService pOperationSource, 
	                                          List<RepositoryOperationService.OperationDetail> pOperationDetails) throws RepositoryException;
}
