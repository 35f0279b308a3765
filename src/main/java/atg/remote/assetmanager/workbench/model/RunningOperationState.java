/*
 * Plain holder for the project display name and operation type of a running operation, set and
 * read back with no checks.
 */
package atg.remote.assetmanager.workbench.model;

public class RunningOperationState {
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/model/RunningOperationState.java#4 $$Change: 1179550 $";

    /**
     * Package-private, so classes in the same package can read and set these fields directly.
     */
    String mProjectDisplayName;
    String mOperationType;

    public void setProjectDisplayName(String pProjectDisplayName) {
        this.mProjectDisplayName = pProjectDisplayName;
    }

    public String getProjectDisplayName() {
        return mProjectDisplayName;
    }

    public void setOperationType(String pOperationType) {
        this.mOperationType = pOperationType;
    }

    public String getOperationType() {
        return mOperationType;
    }
}
