package atg.remote.assetmanager.operations.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.operations.model.RepositoryOperationInvocationState;
import atg.remote.assetmanager.operations.model.RepositoryOperationResultState;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link RepositoryOperationServiceHelper} in which every hook
 * does nothing and returns null or false. Subclasses override each method in here as appropriate.
 *
 * @see atg.remote.assetmanager.operations.service.RepositoryOperationService
 */
public class BaseRepositoryOperationServiceHelper extends GenericService implements RepositoryOperationServiceHelper {

  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/BaseRepositoryOperationServiceHelper.java#4 $$Change: 1179550 $";

  /**
   * @param pInvocationState
   */
  @Override
  public String beforeDeleteItems(RepositoryOperationInvocationState pInvocationState) {
    // Returns null for every invocation state, including null, without reading it.
    return null;
  }

  /**
   * @param pAssetURI
   */
  @Override
  public String beforeDeleteItem(String pAssetURI) {
    // Returns null for every URI and has no side effects, so subclasses can override it by itself.
    return null;
  }

  /**
   *
   * @param pAssetURI
   */
  @Override
  public void afterDeleteItem(String pAssetURI) { 
  }

  /**
   * @param pInvocationState
   */
  @Override
  public String beforeCustomOperation(RepositoryOperationInvocationState pInvocationState) {
    return null;
  }

  /**
   * @param pAssetURI
   * @param pInvocationState
   * @param pOperationResultState
   */
  @Override
  public String customOperation(String pAssetURI, RepositoryOperationInvocationState pInvocationState,
                                RepositoryOperationResultState pOperationResultState) {
    // Returns null for every URI and leaves pOperationResultState untouched. Any change to the
    // result or to the refresh info has to come from an override.
    return null;
  }

  /**
   * Called after the custom operation is performed on all subject asset URIs
   * @param pInvocationState The invocation state
   * @param pOperationResult The operation result being built
   * @param pSuccesses All subject asset URIs successfully processed by the operation
   * @param pErrorLookup All subject asset URIs mapped to the error messages they were failed with
   */
  @Override
  public void afterCustomOperation(RepositoryOperationInvocationState pInvocationState, RepositoryOperationResultState pOperationResult, List<String> pSuccesses, Map<String, List<String>> pErrorLookup) {
  }

  /**
   * -- Called to get a description of the items to be deleted to help a user decide if they want to really delete them when they select the delete menu option.
   *
   * @param pTypeNameMap The map of Repository Item type names to display names as defined in the repository XML.
   */
  @Override
  public String getSpecialDeleteConfirmationMessage(Map<String, String> pTypeNameMap) {
    // Returns null whatever the map holds, including an empty or null map. No special message is
    // produced unless a subclass overrides this.
    return null;
  }

  // -------------------------------------
  /**
   * calls the full preProcessLinkOperationInvocationState(pInvocationState, null, null)
   *
   * @param pInvocationState
   */
  public void preProcessLinkOperationInvocationState(RepositoryOperationInvocationState pInvocationState) {
    // Passes null for both the service and the operation details. An override of the
    // three-argument form must handle those nulls when it is reached through this overload.
    preProcessLinkOperationInvocationState(pInvocationState, null, null);
  }

  /**
   * Hook for any preprocessing needed on the RepositoryOperationInvocationState bean before a link operation.
   * Does nothing by default.
   *
   * @param pInvocationState The current RepositoryOperationInvocationState
   * @param pService The RepositoryOperationService in use
   * @param pOpDetails The operation details being built
   */
  @Override
  public void preProcessLinkOperationInvocationState(RepositoryOperationInvocationState pInvocationState, RepositoryOperationService pService, List<RepositoryOperationService.OperationDetail> pOpDetails) {

  }

  /**
   * Determine if the selected parent-child pair implies calling a custom operation vs. a constraint method
   *
   * @param pChild The child
   * @param pParent The parent
   */
  @Override
  public boolean implementsCustomLinkOperation(RepositoryItem pChild, RepositoryItem pParent) throws RepositoryException {
    // Returns false for every pair and never throws, so the base helper marks no link as custom.
    return false;
  }

  /**
   * Hook for creating the operation detail of a custom link between the given child and parent.
   *
   * @param pChild The child
   * @param pChildURI The URI of the child
   * @param pParent The parent
   * @param pParentURI The URI of the parent
   * @param pBrowseContextId The contextId
   * @param pService The operation service
   * @param pOpDetail The operation details being built
   * @param pErrorResponse The operation result being built
   */
  @Override
  public boolean createOperationDetailForLink(RepositoryItem pChild, String pChildURI, RepositoryItem pParent, String pParentURI, String pBrowseContextId, RepositoryOperationService pService, List<RepositoryOperationService.OperationDetail> pOpDetail, RepositoryOperationResultState pErrorResponse) throws RepositoryException, BrowseException {
    // Returns false without adding to pOpDetail or writing to pErrorResponse. An override that
    // returns true should put its detail into that list, because the list is the only output shown
    // here besides the result state.
    return false;
  }

  /**
   * An opportunity to change the operation details used for a move.
   * Does nothing by default.
   *
   * @param pChild
   * @param pChildURI
   * @param pParent
   * @param pParentURI
   * @param pService
   * @param pOpDetails
   */
  @Override
  public void updateOperationDetailsForMove(RepositoryItem pChild, String pChildURI, RepositoryItem pParent, String pParentURI, RepositoryOperationService pService, List<RepositoryOperationService.OperationDetail> pOpDetails) throws RepositoryException {

  }

}
