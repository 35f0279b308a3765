package atg.remote.assetmanager.workbench.service;

import atg.remote.assetmanager.operations.model.RepositoryOperationInvocationState;
import atg.remote.assetmanager.operations.service.BaseRepositoryOperationServiceHelper;
import atg.remote.assetmanager.operations.service.RepositoryOperationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclass of the base helper class, specific to workbench needs.
 */
public class WorkbenchRepositoryOperationHelper extends BaseRepositoryOperationServiceHelper {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/WorkbenchRepositoryOperationHelper.java#4 $$Change: 1179550 $";

  /**
   * Package-private and read directly when bucket ids are resolved, so it must be set before any
   * link operation with bucket ids.
   */
  WorkbenchService mWorkbenchService;

  public WorkbenchService getWorkbenchService() {
    return mWorkbenchService;
  }

  public void setWorkbenchService(WorkbenchService pWorkbenchService) {
    mWorkbenchService = pWorkbenchService;
  }

  @Override
  public void preProcessLinkOperationInvocationState(RepositoryOperationInvocationState pInvocationState,
      RepositoryOperationService pService,
      List<RepositoryOperationService.OperationDetail> pOpDetails) {

    // With no bucket ids on either side, the state is left untouched, including any null URI
    // lists.
    if ((pInvocationState.getObjectBucketIDs() == null || pInvocationState.getObjectBucketIDs().isEmpty())
        && (pInvocationState.getSubjectBucketIDs() == null || pInvocationState.getSubjectBucketIDs().isEmpty())) {
      return;
    }

    // The list must exist before processBucketURIs, because removeAll on a HashSet throws
    // NullPointerException for a null argument.
    if (pInvocationState.getObjectAssetURIs() == null) {
      pInvocationState.setObjectAssetURIs(new ArrayList<String>());
    }

    Collection<String> objectAssetURIs = processBucketURIs(pInvocationState.getObjectAssetURIs(), pInvocationState.getObjectBucketIDs());

    if (objectAssetURIs.size() > 0) {
      pInvocationState.getObjectAssetURIs().addAll(objectAssetURIs);
    }

    if (pInvocationState.getSubjectAssetURIs() == null) {
      pInvocationState.setSubjectAssetURIs(new ArrayList<String>());
    }

    // Same as the object side. Adding an empty result changes nothing.
    pInvocationState.getSubjectAssetURIs().addAll(processBucketURIs(pInvocationState.getSubjectAssetURIs(), pInvocationState.getSubjectBucketIDs()));
  }

  /**
   * At this point we have a collection of bucketIds and potentially already
   * some asset URIs.  Make sure that the existing asset URIs are subtracted
   * from the assets to be marshalled from a bucket.
   * @param pAssetURIs the asset URIs already present
   * @param pBucketIDs the bucket ids to collect asset URIs from
   * @return the bucket asset URIs not already present
   */
  private Collection<String> processBucketURIs(List<String> pAssetURIs, List<String> pBucketIDs) {
    // Example: buckets A {u1,u2} and B {u2,u3} with existing [u1] give {u2,u3}. Without bucket
    // ids, an immutable empty list is returned.
    Collection<String> bucketAssetURIs = null;
    if (pBucketIDs != null && pBucketIDs.size() > 0) {

      bucketAssetURIs = getAssetURIsForBucketIDs(pBucketIDs);
      bucketAssetURIs.removeAll(pAssetURIs);
      return bucketAssetURIs;
    }

    return Collections.emptyList();
  }

  /**
   * This method converts the List of bucketIds into a single collection of only
   * distinct assetURIs.
   *
   * @param pBucketIDs the bucket (tile) ids
   * @return the distinct asset URIs of all the given buckets
   */
  private Collection<String> getAssetURIsForBucketIDs(List<String> pBucketIDs) {
    // The set drops URIs shared by several tiles. Its iteration order is undefined, so appended
    // URIs have no fixed order.
    Set<String> assetURIs = new HashSet<String>();
    if (pBucketIDs != null) {
      for (String tileId : pBucketIDs) {
        assetURIs.addAll(mWorkbenchService.getAssetURIsForTile(tileId));
      }
    }

    return assetURIs;
  }

}
