package atg.remote.assetmanager.workbench.service;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.model.Progress;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.remote.assetmanager.workbench.model.WorkbenchState;
import atg.remote.assetmanager.workbench.model.WorkbenchTileState;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class represents the UI's Workbench.  It contains a collection of items (tiles)
 * that are operated upon.
 */
public class Workbench {
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/Workbench.java#4 $$Change: 1179550 $";

    /**
     * Timing output is printed only when timing is true. The start time is recorded on every
     * startOperation and read only by sendComplete.
     */
    private boolean timing = false;
    private long startTime=0;
    private long finishTime=0;

    public WorkbenchService getWorkbenchService() {
        return mWorkbenchService;
    }

    public void setWorkbenchService(WorkbenchService pWorkbenchService) {
        mWorkbenchService = pWorkbenchService;
    }

    private WorkbenchService mWorkbenchService = null;
    /**
     * At most one operation runs per workbench. A non-blank id means busy. startOperation sets it,
     * and sendError, sendComplete and sendCanceled clear it.
     */
    private String mRunningTileId = null;

    public String getRunningTileId() {
        return mRunningTileId;
    }

    public void setRunningTileId(String pRunningTileId) {
        this.mRunningTileId = pRunningTileId;
    }

    /**
     * Created lazily by getTiles. setTiles stores the caller's list reference itself, so later
     * adds and removes change that list.
     */
    private List<WorkbenchTile> mTiles;

    /**
     * Get the list of all the tiles in the workbench,  some or all may be filtered by front end.
     *
     * @return the list of WorkbenchTiles
     */
    public List<WorkbenchTile> getTiles() {
        if (mTiles == null) {
            mTiles = new ArrayList<WorkbenchTile>();
        }

        return mTiles;
    }

    /**
     * Set the list of all the tiles in the workbench.
     *
     * @param pTiles the tiles to set as the ones used in the workbench.
     */
    public void setTiles(List<WorkbenchTile> pTiles) {
        mTiles = pTiles;
    }

    private String mId;

    /**
     * Get the unique identifying string for this workbench.
     *
     * @return the workbench id
     */
    public String getId() {
        return mId;
    }

    /** Determines whether persistence is enabled for the workbench.  Defaults to true. */
    private boolean mPersistenceEnabled = true;

    /**
     * Returns a flag indicating whether persistence is enabled.
     *
     * @return mPersistenceEnabled indicator
     */
    public boolean isPersistenceEnabled() {
        return mPersistenceEnabled;
    }

    /**
     * Set whether the workbench is persisted
     *
     * @param pPersistenceEnabled indicates if persistence should work
     */
    public void setPersistenceEnabled(boolean pPersistenceEnabled) {
        mPersistenceEnabled = pPersistenceEnabled;
    }

    /**
     * Constructor for the workbench.
     *
     * @param pId the unique string that identifies the workbench
     */
    public Workbench(String pId) {
        mId = pId;
    }

    /**
     * Add a single tile to the workbench.
     *
     * @param pTile the tile to add to the workbench
     */
    public void addTile(WorkbenchTile pTile) {
        getTiles().add(pTile);
    }

    /**
     * Add a collection of tiles to the workbench.  If the drop position is negative,
     * then the tiles are added at the end of the current list.
     * @param pLocation The drop position in the current tile list.
     * @param pTiles Tiles to add.
     * @return The new location of the end of this list, or -1 if new tiles added at end.
     */
    public int addTiles(int pLocation, Collection<WorkbenchTile> pTiles) {
        // Example: with 5 tiles, location 2 and 3 new tiles, the new tiles take positions 2 to 4
        // and 5 is returned, so the next drop lands after them. A location larger than the list
        // size makes List.addAll throw IndexOutOfBoundsException.
        if (pLocation >= 0) {
            getTiles().addAll(pLocation, pTiles);
            return (pLocation + pTiles.size());
        } else {
            getTiles().addAll(pTiles);
            return -1;
        }
    }

    /**
     * Remove a single tile from the workbench.
     *
     * @param pTile the WorkbenchTile to remove
     * @return true if the tile was successfully removed from the workbench
     */
    public boolean removeTile(WorkbenchTile pTile) throws WorkbenchException {
        // cleanup runs before the membership check, so the tile is cleaned up even when the result
        // is false because it is not in the list.
        pTile.cleanup();
        if (getTiles() == null || getTiles().isEmpty()) {
            return false;
        }
        return getTiles().remove(pTile);
    }

    /**
     * Retrieve a tile instance by the tile id, as opposed to the tile class name.
     *
     * @param pTileId the tile id to search by
     * @return WorkbenchTile instance, or null if not found
     */
    public WorkbenchTile getTileById(String pTileId) {
        // Linear scan that returns the first tile whose id equals pTileId. With duplicate ids,
        // later tiles are never found.
        for (WorkbenchTile wt : getTiles()) {
            if (wt.getTileId().equals(pTileId)) {
                return wt;
            }
        }

        return null;
    }

    /**
     * Position within getTiles() of the first tile with this id, or -1 when none matches.
     */
    public int getTileIndexById(String pTileId) {
        int index = 0;
        for (WorkbenchTile wt : getTiles()) {
            if (wt.getTileId().equals(pTileId)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * Remove a tile by its id as opposed to its class name.
     *
     * @param pTileId the tile id to search by
     * @return true if the tile was successfully removed from the list
     */
    public boolean removeTileById(String pTileId) throws WorkbenchException {
        WorkbenchTile tile = getTileById(pTileId);
        return tile != null && removeTile(tile);
    }

    /**
     * Generate the workbench state object that is serialized between the UI and
     * services layer.
     *
     * @return the WorkbenchState instance of the tiles in this workbench.
     */
    public WorkbenchState toWorkbenchState() {
        WorkbenchState ws = new WorkbenchState();
        // A fresh list is built on each call, in the same order as the tiles.
        ws.setTiles(new ArrayList<WorkbenchTileState>());
        for (WorkbenchTile wt : getTiles()) {
            ws.getTiles().add(wt.toWorkbenchTileState());
        }

        return ws;
    }

    /**
     * Updates the tiles in the workbench to reflect any changes made within the editor and returns
     * a WorkbenchState instance reflecting those updates.
     *
     * @param pRefreshInfo the RefreshInfo instance returned from AssetEditor validation/refresh calls.
     * @return the WorkbenchChangeState
     */
    public WorkbenchChangeState refresh(RefreshInfo pRefreshInfo) throws WorkbenchException {
        WorkbenchChangeState changes = new WorkbenchChangeState();
        WorkbenchChangeState oneChange = null;
        // Every tile is refreshed, and each tile's changes are merged into one result in tile
        // order.
        for (WorkbenchTile wt : getTiles()) {
            oneChange = wt.refresh(pRefreshInfo);
            WorkbenchUtils.mergeChanges(changes, oneChange);
        }

        return changes;
    }

    public void startOperation(String pTileId, Backgroundable pService) throws WorkbenchException {
        startTime = System.currentTimeMillis();
        // The busy check comes before the tile lookup, so a second start fails while an operation
        // runs, even for an unknown tile id.
        if (!StringUtils.isBlank(getRunningTileId())) {
            String errorMessage = AssetManagerResources.format("workbench.error.mayNotStartNewOpWhileOpIsRunning", ServletUtil.getCurrentRequest());
            throw new WorkbenchException(errorMessage);
        }

        WorkbenchTile tile = getTileById(pTileId);
        if (tile == null) {
            ServiceUtils.logErrorInSessionInfo("StartOperation was invoked on a tile id for which no tile could be found.  pTileId = " + pTileId, null);
            String errorMessage = AssetManagerResources.format("workbench.error.unexpected", ServletUtil.getCurrentRequest());
            throw new WorkbenchException(errorMessage);
        }

        tile.startOperation();
        // The running id is set only after tile.startOperation returns, so a failing tile leaves
        // the workbench free for another start.
        setRunningTileId(pTileId);

        String opname = "";
        // A null service gives an empty operation name and a null backgroundable, so
        // cancelOperation then has nothing to cancel.
        if(pService!=null){
            opname = pService.getOperationType();
        }
        getWorkbenchService().addRunningOperationState(pTileId, opname);

        tile.setBackgroundable(pService);


        // Status values in this class: running here and in updateProgress, complete in
        // sendComplete, error in sendError, cancelled in sendCanceled, and idle in WorkbenchTile.clear.
        tile.getProgress().setStatus(Progress.STATUS_RUNNING);
        getWorkbenchService().pushProgress(pTileId, Progress.STATUS_RUNNING, 0, 0, null, null);
    }

    public void sendError(String pTileId, String pErrorMessage, String pErrorDetails) throws WorkbenchException {
        WorkbenchTile tile = getTileById(pTileId);
        if (tile == null) {
            ServiceUtils.logErrorInSessionInfo("sendError was invoked on a tile id for which no tile could be found.  pTileId = " + pTileId, null);
            String errorMessage = AssetManagerResources.format("workbench.error.unexpected", ServletUtil.getCurrentRequest());
            throw new WorkbenchException(errorMessage);
        }

        // Ends the operation and frees the workbench before the error is pushed with its message
        // and details; an operation refused while another runs leaves the running one alone.
        if (pTileId.equals(getRunningTileId())) {
            tile.endOperation();
            setRunningTileId(null);

            getWorkbenchService().removeRunningOperationState(pTileId);
        }

        tile.getProgress().setStatus(Progress.STATUS_ERROR);
        getWorkbenchService().pushProgress(pTileId, Progress.STATUS_ERROR, 0, 0, pErrorMessage, pErrorDetails);
    }

    public void sendComplete(String pTileId, int pCurrentValue, int pMaxValue) throws WorkbenchException {
        if(timing){
            finishTime = System.currentTimeMillis();
            long duration = (finishTime - startTime)/1000;
            System.out.println("ME of "+pMaxValue+" items took "+duration+" seconds.");
        }
        WorkbenchTile tile = getTileById(pTileId);
        if (tile == null) {
            ServiceUtils.logErrorInSessionInfo("sendComplete was invoked on a tile id for which no tile could be found.  pTileId = " + pTileId, null);
            String errorMessage = AssetManagerResources.format("workbench.error.unexpected", ServletUtil.getCurrentRequest());
            throw new WorkbenchException(errorMessage);
        }

        // Unlike sendError and sendCanceled, the final current and max values are pushed with the
        // completion.
        tile.endOperation();
        setRunningTileId(null);

        getWorkbenchService().removeRunningOperationState(pTileId);

        tile.getProgress().setStatus(Progress.STATUS_COMPLETE);
        getWorkbenchService().pushProgress(pTileId, Progress.STATUS_COMPLETE, pCurrentValue, pMaxValue, null, null);
    }

    public void sendCanceled(String pTileId, int pCurrentValue, int pMaxValue) throws WorkbenchException {
        //get the running operation
        WorkbenchTile tile = getRunningTile();
        if (tile != null) {
            tile.endOperation();
            setRunningTileId(null);

            getWorkbenchService().removeRunningOperationState(pTileId);

            tile.getProgress().setStatus(Progress.STATUS_CANCELLED);
            getWorkbenchService().pushProgress(tile.getTileId(), Progress.STATUS_CANCELLED, 0, 0, null, null);
        }
    }

    /**
     * Saves the changes of the given tile once its operation report is complete.
     *
     * @param pTileId the id of the tile whose changes are saved
     */
    public void handleOperationReportComplete(String pTileId) {
            getWorkbenchService().saveChanges(this, pTileId);
    }

    public void cancelOperation() throws WorkbenchException {
            // Ends the tile's operation and asks the backgroundable to cancel, but leaves the
            // running tile id set. The workbench stays busy until sendCanceled, sendError or
            // sendComplete clears it.
            WorkbenchTile tile = getRunningTile();
            if (tile != null) {
                tile.endOperation();

                Backgroundable currentOp = tile.getBackgroundable();
                if (currentOp != null) {
                    currentOp.cancel();
                }
            }
    }

    /**
     * Time of the last progress push, shared by all tiles of this workbench.
     */
    long mLastPush = 0;

    public void updateProgress(String pTileId, int pCurrentValue, int pMaxValue) {
        WorkbenchTile tile = getTileById(pTileId);
        if (tile == null) {
            ServiceUtils.logErrorInSessionInfo("updateProgress was invoked on a tile id for which no tile could be found.  pTileId = " + pTileId, null);
            return;
        }
        // The tile's progress is stored on every call for a known tile, but pushes are throttled
        // by the service's push interval, compared in milliseconds.
        tile.getProgress().setCurrentValue(pCurrentValue);
        tile.getProgress().setMaxValue(pMaxValue);
        long now = System.currentTimeMillis();
        // Strictly greater than the interval. Example: interval 500 and last push at 1000 means
        // calls at 1400 and 1500 only store values, while a call at 1501 pushes.
        if (mLastPush + getWorkbenchService().getPushInterval() < now) {
            mLastPush = now;
            getWorkbenchService().pushProgress(pTileId, Progress.STATUS_RUNNING, pCurrentValue, pMaxValue, null, null);
        }
    }

    public void addBehindScenesChanges(WorkbenchChangeState pChangeState) throws WorkbenchException {
        // Tiles are collected here and removed after the loop, because removing from getTiles()
        // while iterating it would throw ConcurrentModificationException.
        List<WorkbenchTile> tilesToRemove = new ArrayList<WorkbenchTile>();
        for (WorkbenchTile tile : getTiles()) {
            // Only dirty tiles are reported. The dirty flag is not reset here.
            if (tile.getDirty()) {
                WorkbenchTileState wts = tile.toWorkbenchTileState();
                if (tile.getMarkedForDelete()) {
                    tilesToRemove.add(tile);
                    if (pChangeState.getDeletedTileIds() == null) {
                        pChangeState.setDeletedTileIds(new ArrayList<String>());
                    }
                    pChangeState.getDeletedTileIds().add(tile.getTileId());

                    // The delete reason serves as a resource key. The key plus ".title" must also
                    // resolve, and the reason parameters fill the message.
                    String message = AssetManagerResources.format(tile.getMarkedForDeleteReason(), tile.getMarkedForDeleteReasonParameters(), ServletUtil.getCurrentRequest());
                    String title = AssetManagerResources.format(tile.getMarkedForDeleteReason() + ".title", ServletUtil.getCurrentRequest());

                    pChangeState.addWarningMessage(title, message, null);
                } else {
                    if (pChangeState.getUpdatedTiles() == null) {
                        pChangeState.setUpdatedTiles(new ArrayList<WorkbenchTileState>());
                    }
                    pChangeState.getUpdatedTiles().add(wts);
                }
            }
        }

        for (WorkbenchTile wt : tilesToRemove) {
            if (wt.getMarkedForDelete()) {
                removeTile(wt);
            }
        }
    }

    /**
     * Retrieve the tile whose id matches this workbenches runningTileId property, or null, if either
     * the runningTileId property is null or no tile can be found with this id.
     *
     * @return WorkbenchTile instance, or null, if no operation is running.
     */
    private WorkbenchTile getRunningTile() {
        // A blank id counts as no running operation.
        if (StringUtils.isBlank(getRunningTileId())) {
            return null;
        }

        return getTileById(getRunningTileId());
    }
}
