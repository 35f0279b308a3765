package atg.remote.assetmanager.workbench.service;

import atg.remote.assetmanager.common.model.Progress;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.remote.assetmanager.workbench.model.WorkbenchTileState;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.service.asset.AssetWrapper;
import atg.web.viewmapping.ItemMappingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class provides the base class functionality of maintaining a list of
 * assets.
 */
public abstract class WorkbenchTile implements PropertiesChangedListener {

    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/WorkbenchTile.java#4 $$Change: 1179550 $";

    /**
     * The tile id must be unique within a workbench, because Workbench finds tiles by the first
     * matching id.
     */
    private String mTileId;
    private String mType;
    private Progress mProgress;
    private Backgroundable mBackgroundable;

    /**
     * Set the unique string that identifies this tile.
     * @param pTileId
     */
    public void setTileId(String pTileId) {
        mTileId = pTileId;
    }

    /**
     * Get the unique string that identifies this tile.
     * @return the tile id
     */
    public String getTileId() {
        return mTileId;
    }

    /**
     * Set the type of items of which this tile is comprised.
     * @param pType
     */
    public void setType(String pType) {
        mType = pType;
    }

    /**
     * Get the type of items of which this tile is comprised.
     * @return the type
     */
    public String getType() {
        return mType;
    }

    /**
     * Retrieve the progress object for this tile
     * @return the progress
     */
    public Progress getProgress() {
        // Created lazily, so getProgress never returns null.
        if (mProgress == null) {
            mProgress = new Progress();
        }
        return mProgress;
    }

    /**
     * Replaces the whole Progress object. Passing null makes the next getProgress call create a
     * fresh one.
     */
    public void setStatus(Progress pProgress) {
        mProgress = pProgress;

    }

    /**
     * Retrieve the backgroundable operation for this tile
     * @return the backgroundable
     */
    public Backgroundable getBackgroundable() {
        return mBackgroundable;
    }

    /**
     * Set the backgroundable operation for this tile
     * @param pBackgroundable
     */
    public void setBackgroundable(Backgroundable pBackgroundable) {
        mBackgroundable = pBackgroundable;
    }

    /**
     * Workbench.addBehindScenesChanges reports only dirty tiles, and clear resets the flag.
     */
    private boolean mDirty = false;

    public void setDirty(boolean pDirty) {
        mDirty = pDirty;
    }

    public boolean getDirty() {
        return mDirty;
    }

    /**
     * A dirty tile marked for delete is removed by Workbench.addBehindScenesChanges and reported
     * as deleted with a warning built from the reason fields.
     */
    private boolean mMarkedForDelete = false;

    public void setMarkedForDelete(boolean pMarkedForDelete) {
        mMarkedForDelete = pMarkedForDelete;
    }

    public boolean getMarkedForDelete() {
        return mMarkedForDelete;
    }

    private String mMarkedForDeleteReason;

    public void setMarkedForDeleteReason(String pMarkedForDeleteReason) {
        mMarkedForDeleteReason = pMarkedForDeleteReason;
    }

    public String getMarkedForDeleteReason() {
        return mMarkedForDeleteReason;
    }

    private Object[] mMarkedForDeleteReasonParameters;

    public void setMarkedForDeleteReasonParameters(Object[] pMarkedForDeleteReasonParameters) {
        mMarkedForDeleteReasonParameters = pMarkedForDeleteReasonParameters;
    }

    public Object[] getMarkedForDeleteReasonParameters() {
        return mMarkedForDeleteReasonParameters;
    }

    private String mRendererClassName;

    public String getRendererClassName() {
        return mRendererClassName;
    }

    public void setRendererClassName(String pRendererClassName) {
        mRendererClassName = pRendererClassName;
    }


    private WorkbenchTileManager mManager;
    /**
     * Set the manager for this tile.
     * @param pManager the WorkbenchTileManager for this tile
     */
    public void setManager(WorkbenchTileManager pManager) {
        mManager = pManager;
    }

    /**
     * Retrieve the manager for this tile.
     * @return the manager of this tile
     */
    public WorkbenchTileManager getManager() {
        return mManager;
    }


    private String mPreviewImagePropertyName;
    public void setPreviewImagePropertyName(String pPreviewImagePropertyName){
        mPreviewImagePropertyName = pPreviewImagePropertyName;
    }

    public String getPreviewImagePropertyName(){
        return mPreviewImagePropertyName;
    }

    /**
     * Clears the operation and progress state of this tile, resets it, and
     * returns a change state holding the tile's updated state.
     *
     * @return WorkbenchChangeState with this tile as the only updated tile
     */
    public WorkbenchChangeState clear() {
        // The backgroundable is dropped first so that cancelOperation cannot cancel a finished
        // operation. Progress is zeroed before reset and before the snapshot, so the returned
        // state shows the cleared values.
        setBackgroundable(null);
        setDirty(false);
        getProgress().setStatus(Progress.STATUS_IDLE);
        getProgress().setCurrentValue(0);
        getProgress().setMaxValue(0);
        reset();
        WorkbenchChangeState wcs = new WorkbenchChangeState();
        WorkbenchTileState wts = toWorkbenchTileState();
        // This is an immutable singleton list, so adding more updated tiles to it throws
        // UnsupportedOperationException.
        wcs.setUpdatedTiles(Collections.singletonList(wts));
        return wcs;
    }

    /**
     * This method should be implemented in the subclass so that the tile can
     * return its complete state for use in the next WorkbenchState
     *
     * @return WorkbenchTileState
     */
    public abstract WorkbenchTileState toWorkbenchTileState() ;


    /**
     * This method should be implemented in the subclass to reset the tile's
     * own state when the tile is cleared.
     */
    public abstract void reset();


    /**
     * This method should be implemented in the subclass so that the tile can
     * apply any necessary refreshed data and report the changes that are
     * relevant to the workbench as a whole.
     *
     * @param pRefreshInfo
     * @return WorkbenchChangeState instance in which to report changes the tile
     *         has made that are relevant only to the workbench workspace as a
     *         whole such as the addition and deletion of tiles.
     * @throws WorkbenchException
     *             if the refresh fails
     */
    public abstract WorkbenchChangeState refresh(RefreshInfo pRefreshInfo) throws WorkbenchException;

    /**
     * Called by Workbench before the tile is marked running. An exception here leaves the
     * workbench free.
     */
    public abstract void startOperation() throws WorkbenchException;

    /**
     * Called by sendError, sendComplete, sendCanceled and cancelOperation.
     */
    public abstract void endOperation() throws WorkbenchException;

    /**
     * Initialize this tile from the given start data.
     *
     * @param pStartData
     * @throws WorkbenchException
     */
    public abstract void initialize(Object pStartData) throws WorkbenchException;

    /**
     * Unload all resources, listeners etc from this item.
     */
    public abstract void cleanup() throws WorkbenchException;



    /**
     * Get the list of items of this tile.
     * @return the items
     */
     public abstract List<SimpleAsset> getItems();


     /**
      * Get all the possible types to which the given wrapper can be added based on this tile's contents (single type).
      * @param pWrapper the AssetWrapper to check for possible child types
      * @return possible types string collection (should never be null or have null elements)
      */
     public Collection<String> obtainPossibleChildTypes(AssetWrapper pWrapper) throws WorkbenchException {
         // Without a manager this returns an immutable empty list, never null.
         return (getManager() != null)?getManager().getPossibleDropTypes(pWrapper):Collections.<String>emptyList();
     }

     /**
      * Registers this tile as a properties changed listener on its bound item
      * descriptors, unless it is already registered.
      */
     protected void startListening() throws WorkbenchException {

         // Only ItemDescriptorImpl descriptors can take listeners, so other types are skipped. The
         // contains check keeps repeated calls from registering this tile twice and receiving each
         // change twice.
         List<RepositoryItemDescriptor> boundTypes = getBoundTypes();

         for (RepositoryItemDescriptor boundType : boundTypes) {
             if (boundType instanceof ItemDescriptorImpl) {
                 ItemDescriptorImpl desc = (ItemDescriptorImpl)boundType;
                 if (desc.getPropertiesChangedListeners() == null || !desc.getPropertiesChangedListeners().contains(this)) {
                     desc.addPropertiesChangedListener(this);
                 }
             }
         }

     }

     protected void stopListening() throws WorkbenchException {

         List<RepositoryItemDescriptor> boundTypes = getBoundTypes();
         for (RepositoryItemDescriptor boundType : boundTypes) {
             if (boundType instanceof ItemDescriptorImpl) {
                 ItemDescriptorImpl desc = (ItemDescriptorImpl)boundType;
                 // Removal is unconditional and needs no contains check.
                 desc.removePropertiesChangedListener(this);
             }
         }

     }

     /**
      * Has a side effect: each call resets previewImagePropertyName. The tile's own type comes
      * first, followed by the types bound through the preview image property.
      */
     private List<RepositoryItemDescriptor> getBoundTypes() throws WorkbenchException {
         List<RepositoryItemDescriptor> boundTypes = new ArrayList<RepositoryItemDescriptor>();
         try {
             // Unwrapped so the listener is attached to the underlying descriptor rather than a
             // wrapper.
             RepositoryItemDescriptor rid = RepositoryUtils.unwrapItemDescriptor(ServiceUtils.getItemDescriptor(getType()));

             if (rid!=null) {
                 boundTypes.add(rid);
             }


             setPreviewImagePropertyName(ServiceUtils.getPreviewImagePropertyName(((RepositoryImpl) rid.getRepository()).getAbsoluteName(), rid.getItemDescriptorName()));

             List<RepositoryItemDescriptor> previewImageBoundTypes = WorkbenchUtils.getTypesToAddListenersFor(getPreviewImagePropertyName(), rid);

             if (previewImageBoundTypes != null)
               boundTypes.addAll(previewImageBoundTypes);
         } catch (RepositoryException e) {
             // Both checked failures are wrapped so callers handle only WorkbenchException.
             throw new WorkbenchException(e);
         } catch (ItemMappingException e) {
             throw new WorkbenchException(e);
         }
         return boundTypes;
     }

}
