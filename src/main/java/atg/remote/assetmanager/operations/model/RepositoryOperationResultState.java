package atg.remote.assetmanager.operations.model;

import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.model.ResultStateImpl;

import java.util.Map;

/**
 * Base class for results of Repository Operations.
 */
public class RepositoryOperationResultState extends ResultStateImpl {
    //-------------------------------------
    /** Class version string */

    public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/model/RepositoryOperationResultState.java#4 $$Change: 1179550 $";

    private RefreshInfo mRefreshInfo = null;

    /**
     * Unlike the refresh info, this map is never created on demand.
     */
    private Map<String, Object> mPostRepositoryOperationInstructions = null;

    /**
     * Getters and Setters
     */

    /**
     * Returns the RefreshInfo state object, creating an empty one on first access.
     */
    public RefreshInfo getRefreshInfo() {
        // The getter never returns null. Even after setRefreshInfo(null), the next read creates a
        // fresh empty RefreshInfo and keeps it.
        if (mRefreshInfo == null) {
            mRefreshInfo = new RefreshInfo();
        }
        return mRefreshInfo;
    }

    public void setRefreshInfo(RefreshInfo pRefreshInfo) {
        mRefreshInfo = pRefreshInfo;
    }

    public void setPostRepositoryOperationInstructions(Map<String, Object> pPostRepositoryOperationInstructions) {
        mPostRepositoryOperationInstructions = pPostRepositoryOperationInstructions;
    }

    /**
     * Free-form information to be processed after you process this {@link RepositoryOperationResultState} object in
     * your override of the afterCustomOperation() method.
     * 
     * @return Map&lt;String,Object&gt;
     */
    public Map<String, Object> getPostRepositoryOperationInstructions() {
        // Returns null until a map has been set.
        return mPostRepositoryOperationInstructions;
    }
}
