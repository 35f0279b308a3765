/*
 * Holds, as a mutable bean, the inputs for one repository operation: subject and object asset URIs
 * and bucket IDs, a parent asset URI, a browse context id, subject asset types and extra string
 * parameters. Each field has a plain getter and setter with no checks, so any field never set
 * reads back as null.
 */
package atg.remote.assetmanager.operations.model;

import java.util.List;
import java.util.Map;

/**
 * Helper class for describing an action which must be performed on the backend. The information this bean carries is used for determining and
 * building the confirmation messages for the operation to be performed and for invoking the actual method on the Repository Item.
 */
public class RepositoryOperationInvocationState {
    //-------------------------------------
    /** Class version string */

    public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/model/RepositoryOperationInvocationState.java#4 $$Change: 1179550 $";

    /**
     * These fields are package-private, so classes in this package can read or write them directly
     * without the accessors; each starts as null rather than empty.
     */
    List<String> mSubjectAssetURIs = null;
    List<String> mSubjectBucketIDs = null;
    List<String> mObjectAssetURIs = null;
    List<String> mObjectBucketIDs = null;
    String mParentAssetURI = null;
    String mBrowseContextId = null;
    List<String> mSubjectAssetTypes = null;
    /**
     * Extra string key-value parameters; null until set, so readers must check before a lookup.
     */
    Map<String, String> mAdditionalParameters = null;

    /**
     * Getters and Setters
     */

    public List<String> getSubjectAssetURIs() {
        // Returns the stored list itself, so changes made through it reach every holder of this
        // state.
        return mSubjectAssetURIs;
    }

    /**
     * Stores the caller's list reference as given, null included; later changes to that list show
     * here.
     */
    public void setSubjectAssetURIs(List<String> pSubjectAssetURIs) {
        mSubjectAssetURIs = pSubjectAssetURIs;
    }

    public List<String> getObjectAssetURIs() {
        return mObjectAssetURIs;
    }

    public void setObjectAssetURIs(List<String> pObjectAssetURIs) {
        mObjectAssetURIs = pObjectAssetURIs;
    }

    public String getParentAssetURI() {
        return mParentAssetURI;
    }

    public void setParentAssetURI(String pParentAssetURI) {
        mParentAssetURI = pParentAssetURI;
    }

    public String getBrowseContextId() {
        return mBrowseContextId;
    }

    public void setBrowseContextId(String pBrowseContextId) {
        mBrowseContextId = pBrowseContextId;
    }

    public List<String> getSubjectAssetTypes() {
        return mSubjectAssetTypes;
    }

    public void setSubjectAssetTypes(List<String> pSubjectAssetTypes) {
        mSubjectAssetTypes = pSubjectAssetTypes;
    }

    public Map<String, String> getAdditionalParameters() {
        return mAdditionalParameters;
    }

    public void setAdditionalParameters(Map<String, String> pAdditionalParameters) {
        mAdditionalParameters = pAdditionalParameters;
    }
    
    public List<String> getSubjectBucketIDs() {
      return mSubjectBucketIDs;
    }

    public void setSubjectBucketIDs(List<String> pSubjectBucketIDs) {
      this.mSubjectBucketIDs = pSubjectBucketIDs;
    }

    public List<String> getObjectBucketIDs() {
      return mObjectBucketIDs;
    }

    public void setObjectBucketIDs(List<String> pObjectBucketIDs) {
      this.mObjectBucketIDs = pObjectBucketIDs;
    }
}
