package atg.remote.assetmanager.workbench.service;

import atg.adapter.composite.CompositeItem;
import atg.adapter.composite.CompositeItemDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.assetmanager.workbench.WorkbenchTools;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.flex.messaging.services.FlexMessagingService;
import atg.flex.service.RemoteOperationException;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.model.AssetChangeDetails;
import atg.remote.assetmanager.common.model.DetailMessageState;
import atg.remote.assetmanager.common.model.Progress;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.model.ResultStateImpl;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.common.service.SessionInfo;
import atg.remote.assetmanager.configuration.TaskConfiguration;
import atg.remote.assetmanager.operations.service.RepositoryOperationService;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.remote.assetmanager.workbench.model.RunningOperationState;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.remote.assetmanager.workbench.model.WorkbenchState;
import atg.remote.assetmanager.workbench.model.WorkbenchTileState;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.transaction.TransactionManager;

/**
 * This class represents Workbench service
 *
 */
public class WorkbenchService extends GenericService {

    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/WorkbenchService.java#4 $$Change: 1179550 $";

    private static String NO_PROJECT_KEY = "NoProject";
    private static String NO_USER_KEY = "NoUser";

    private static final String SINGLE_ASSET_TILE = "workbenchSingleAssetTileManager";
    private static final String MULTI_EDIT_BUCKET = "workbenchMultiEditTileManager";

    /**
     * Held by one asset list change at a time; see requestAssetListLock.
     */
    private volatile boolean mAssetListLock = false;
    /**
     * Threads waiting for the asset list lock, in arrival order.
     */
    private ConcurrentLinkedDeque<Thread> mLockRequesters = new ConcurrentLinkedDeque<Thread>();
    /**
     * Maps stored tile item descriptor names to the manager that loads them; filled by
     * refreshWorkbenchTileItemProcessors.
     */
    private Map<String, WorkbenchTileManager> mWorkbenchTileItemProcessors = new HashMap<String, WorkbenchTileManager>();    
    /**
     * Resolved tile managers, keyed by configuration name and component key.
     */
    protected Map<String, WorkbenchTileManager> mAppSpecificTileManagers = new ConcurrentHashMap<String, WorkbenchTileManager>();

    /**
     * Auto add types per repository name, including subtypes, built on first use from
     * mAutoAddAssetTypes.
     */
    private Map<String, Set<String>> mCompiledAutoAddAssetTypes;

    private FlexMessagingService mMessagingService;
    private SessionInfo mSessionInfo;
    private long mPushInterval = 400;
    /**
     * Keyed by tile id.
     */
    public Map<String, RunningOperationState> mRunningOperations = null;

    /** Get instance of messaging service to send messages to UI*/
    public FlexMessagingService getMessagingService() {
        return mMessagingService;
    }
    /** Set instance of messaging service to send messages to UI*/
    public void setMessagingService(FlexMessagingService pMessagingService) {
        this.mMessagingService = pMessagingService;
    }

    /** Get session info holding the workbenches */
    public SessionInfo getSessionInfo() {
        return mSessionInfo;
    }

    /** Set session info holding the workbenches */
    public void setSessionInfo(SessionInfo pSessionInfo) {
        this.mSessionInfo = pSessionInfo;
    }

    public long getPushInterval() {
        return mPushInterval;
    }

    public void setPushInterval(long pPushInterval) {
        this.mPushInterval = pPushInterval;
    }

    /** If true, link operations are allowed. If false, they're removed from the tiles.*/
    private boolean mAllowLinkOperations = true;

    public boolean isAllowLinkOperations() {
        return mAllowLinkOperations;
    }

    public void setAllowLinkOperations(boolean pAllowLinkOperations) {
        this.mAllowLinkOperations = pAllowLinkOperations;
    }

    /** Group assets by default */
    private boolean mGroupByDefault = true;

    public boolean isGroupByDefault() {
        return mGroupByDefault;
    }

    public void setGroupByDefault(boolean pGroupByDefault) {
        this.mGroupByDefault = pGroupByDefault;
    }

    /** If new assets are created - add them to the workbench */
    private boolean mAutoAddNewAssets = true;

    public boolean isAutoAddNewAssets() {
        return mAutoAddNewAssets;
    }

    public void setAutoAddNewAssets(boolean pAutoAddNewAssets) {
        this.mAutoAddNewAssets = pAutoAddNewAssets;
    }

    /** Add new tiles to the end of the list of tiles */
    private boolean mAddNewTilesToEnd = false;

    public boolean isAddNewTilesToEnd() {
        return mAddNewTilesToEnd;
    }

    public void setAddNewTilesToEnd(boolean pAddNewTilesToEnd) {
        this.mAddNewTilesToEnd = pAddNewTilesToEnd;
    }

    private boolean mConfirmBeforeRemovingReport = true;

    /** If true, ask user before removing pushed report or if false remove it without asking */
    public boolean isConfirmBeforeRemovingReport() {
        return mConfirmBeforeRemovingReport;
    }

    public void setConfirmBeforeRemovingReport(boolean pConfirmBeforeRemovingReport) {
        this.mConfirmBeforeRemovingReport = pConfirmBeforeRemovingReport;
    }

    /** Manages AssetGroup tiles */
    private WorkbenchTileManager mBucketManager;    

    /** Manages AssetGroups of size 1 and simple assets */
    private WorkbenchTileManager mSingleAssetTileManager;    
    
    /** Bean with workbench specific utility methods */
    private WorkbenchTools mWorkbenchTools;

    /**
     * @return Manages AssetGroup tiles
     * @see #setBucketManager(WorkbenchTileManager) 
     */
    public WorkbenchTileManager getBucketManager() {
        return obtainAppSpecificTileManager(MULTI_EDIT_BUCKET, mBucketManager);
    }

    /**
     * If custom tile manager is provided it is used, otherwise default tile manager is used,
     * which is set here.
     */
    public void setBucketManager(WorkbenchTileManager pBucketManager) {
        mBucketManager = pBucketManager;
    }

    /**
     * @return Manages AssetGroups of size 1 and simple assets
     * @see #setSingleAssetTileManager(WorkbenchTileManager)
     */
    public WorkbenchTileManager getSingleAssetTileManager() {
        return obtainAppSpecificTileManager(SINGLE_ASSET_TILE, mSingleAssetTileManager);
    }

    /**
     * If custom tile manager is provided it is used, otherwise default tile manager is used,
     * which is set here.
     */
    public void setSingleAssetTileManager(WorkbenchTileManager pSingleAssetTileManager) {
        mSingleAssetTileManager = pSingleAssetTileManager;
    }

    /**
     * WorkbenchTools Utility class for the workbench
     */
    public WorkbenchTools getWorkbenchTools() {
        return mWorkbenchTools;
    }

    public void setWorkbenchTools(WorkbenchTools pWorkbenchTools) {
        mWorkbenchTools = pWorkbenchTools;
    }
    
    /** Enables/disables persistence to repository */
    private boolean mPersistenceEnabled = true;
    
    /** Comma separated asset types per repository that will be automatically added to the workbench when they are created */
    private Map<String, String> mAutoAddAssetTypes;

    public boolean isPersistenceEnabled() {
        return mPersistenceEnabled;
    }

    public void setPersistenceEnabled(boolean pPersistenceEnabled) {
        mPersistenceEnabled = pPersistenceEnabled;
    }        
        
    
   
    public Map<String, String> getAutoAddAssetTypes() {
        return mAutoAddAssetTypes;
    }

    public void setAutoAddAssetTypes(Map<String, String> pAutoAddAssetTypes) {
        this.mAutoAddAssetTypes = pAutoAddAssetTypes;
    }
    
    /**
     * See if custom tile manager component is configured for given tile (bucket) type and return
     * it's instance, otherwise return default tile manager.
     * 
     * @param pManagerComponentKey key in configuration that holds custom workbench tile manager path
     * @param pDefaultManager default workbench tile manager
     * @return custom tile manager if configured or default otherwise
     */
    protected WorkbenchTileManager obtainAppSpecificTileManager(String pManagerComponentKey,
                    WorkbenchTileManager pDefaultManager) {
        TaskConfiguration tc = ServiceUtils.getTaskConfiguration();
        
        // Without a task configuration nothing is cached, and the current default is returned each
        // time.
        if (tc == null) {
            return pDefaultManager;
        }
        
        // The key carries the asset manager configuration name, so each configuration resolves its
        // own manager, e.g. "cfg:workbenchSingleAssetTileManager".
        String cacheKey = ServiceUtils.getAssetManagerConfiguration().getName() + ":" 
                            + pManagerComponentKey;
        
        
        if (mAppSpecificTileManagers.containsKey(cacheKey)) {
            return mAppSpecificTileManagers.get(cacheKey);
        }
        
        WorkbenchTileManager customTileManager = null;
        
        if (tc.getProperties().containsKey(pManagerComponentKey)) {
            
            String managerComponentPath = (String) tc.getProperties().get(pManagerComponentKey);

            customTileManager = (WorkbenchTileManager) 
                    ServletUtil.getCurrentRequest().resolveName(managerComponentPath);

            if (customTileManager == null) {
                // The doubled apostrophe is needed because the message is a MessageFormat pattern
                // with {0}; a single one would start a quoted section.
                vlogDebug("Custom workbench tile manager can''t be resolved by path {0}.",
                                managerComponentPath);
            }            
        }
        
        WorkbenchTileManager appSpecificTileManager = 
                customTileManager != null ? customTileManager : pDefaultManager;
        
        // The default is cached as well, so a manager set through the setter after the first
        // lookup for this key is not seen.
        mAppSpecificTileManagers.put(cacheKey, appSpecificTileManager);
        
        return appSpecificTileManager;
    }    

    /**
     * Gets the workbench state that consists of tiles and messages
     * 
     * @return The workbench state that consists of tiles and messages
     * @throws RemoteOperationException in case of error
     */
    public WorkbenchState getWorkbenchState() throws RemoteOperationException {

        // Null when data is not editable.
        if (!shouldShowWorkbench()) {
            return null;
        }    

        // loadWorkbench picks each stored tile's manager from this map by item descriptor name, so
        // the map must be filled before the workbench is loaded.
        refreshWorkbenchTileItemProcessors();

        WorkbenchState loadState = new WorkbenchState();

        try {

            // Load messages collected in loadState are merged into the returned state below.
            Workbench w = getWorkbench(loadState);
            WorkbenchState ws = w.toWorkbenchState();
            
            if (loadState.getMessages() != null) {
                if (ws.getMessages() == null) {
                    ws.setMessages(loadState.getMessages());
                } else {
                    ws.getMessages().addAll(loadState.getMessages());
                }    
            }
            ws.setGroupByDefault(isGroupByDefault());
            ws.setConfirmBeforeRemovingReport(isConfirmBeforeRemovingReport());
            ws.setAllowLinkOperations(isAllowLinkOperations());

            // Link operations are stripped from the full state here, and from change states in
            // preProcessWorkbenchChangeState.
            if (!isAllowLinkOperations()) {
                // remove link operations from the tiles.
                WorkbenchUtils.removeLinkOperation(ws.getTiles());
            }

            return ws;
        } 
        catch (Exception e) {
            throw new RemoteOperationException(e);
        }
    }

    /**
     * Removes the tiles with given Ids and returns the workbench change state
     * 
     * @param pTileIds Ids of the Tiles for removing
     * @return The workbench change state
     * @throws RemoteOperationException in case of error
     */
    public WorkbenchChangeState removeTiles(String[] pTileIds) throws RemoteOperationException {

        Workbench w = getWorkbench();
        WorkbenchChangeState result = new WorkbenchChangeState();       
        result.setDeletedTileIds(new ArrayList<String>());
        
        try {
                        
            for (String tileId:pTileIds) {
                
                // don't delete a tile if it's running
                if (tileId.equals(w.getRunningTileId())) {
                    continue;
                }
                
                // Ids not on the workbench are ignored. Only tiles actually removed are listed as
                // deleted.
                if (w.removeTileById(tileId)) {
                    result.getDeletedTileIds().add(tileId);
                }
            }

            preProcessWorkbenchChangeState(w, result);
        } 
        catch (Exception e) {
            throw new RemoteOperationException(e);
        }

        return result;
    }

    /**
     * Refresh workbench state.
     * 
     * @param pRefreshInfo An object containing asset changes
     * @return The workbench change state
     * @throws RemoteOperationException if error occurs
     */
    public WorkbenchChangeState refresh(RefreshInfo pRefreshInfo) throws RemoteOperationException {

        try {

            Workbench w = getWorkbench();
            WorkbenchChangeState wcs = w.refresh(pRefreshInfo);
            // Changes made behind the scenes are merged into the refresh result before new tiles
            // are added.
            w.addBehindScenesChanges(wcs);

            // auto add newly created assets
            if (isAutoAddNewAssets()) {
                Map<String, AssetChangeDetails> changeMap = pRefreshInfo.getAssetChangeDetailsMap();
                if (changeMap != null) {                    
                    
                    SimpleAsset asset = null;
                    List<SimpleAsset> assets = new ArrayList<SimpleAsset>();

                    for (Map.Entry<String, AssetChangeDetails> changeEntry : changeMap.entrySet()) {
                        // Only creations are auto added; other changes in the same refresh are
                        // ignored here.
                        if (changeEntry.getValue().getIsCreated()) {                            
                            asset = WorkbenchUtils.getSimpleAssetForURI(changeEntry.getKey());
                            if (asset != null) {
                                assets.add(asset);
                            }                            
                        }
                    }

                    // A null state adds no messages, and true keeps only assets of the configured
                    // auto add types.
                    assets = filterAssets(assets, null, true);

                    if (!assets.isEmpty()) {
                        List<WorkbenchTile> tiles = getSingleAssetTileManager().createTiles(assets, wcs, w);
                        if (isAddNewTilesToEnd() || w.getTiles().size() == 0) {
                            w.getTiles().addAll(tiles);
                            wcs.setInsertionTileId(null);
                        } else {
                            // Read before the insertion at index 0; afterwards index 0 would hold
                            // a new tile. The UI places the new tiles before this tile, and null
                            // tells it to append.
                            wcs.setInsertionTileId(w.getTiles().get(0).getTileId());
                            w.getTiles().addAll(0, tiles);
                        }                    
                    }
                }
            }
        
            preProcessWorkbenchChangeState(w, wcs);

            return wcs;        
            
        } catch (Exception e) {
            throw new RemoteOperationException(e);
        } 
     
    }

    /**
     * Cancels current running scan operation in the workbench
     */
    public void cancelOperation() throws RemoteOperationException {
        try {
            Workbench w = getWorkbench();
            w.cancelOperation();
        } 
        catch (Exception e) {
            throw new RemoteOperationException(e);
        }        
    }
      
    
    /**
     * Resets the tile with tileId.
     * 
     * @param pTileId Id of the Tile for resetting
     * @return The workbench change state
     * @throws RemoteOperationException in case of error
     */    
    public WorkbenchChangeState resetTile(String pTileId) throws RemoteOperationException {

        try {
            WorkbenchTile tile = getWorkbench().getTileById(pTileId);
            if (tile == null) {
                return null;
            }
            WorkbenchChangeState wcs = tile.clear();
            saveChanges(getWorkbench(), tile);
            return wcs;

        } catch (Exception e) {
            throw new RemoteOperationException(e);
        }
    }
    
    /**
     * Add the assets to Tiles in the workbench given the pInsertionTileId param.
     * 
     *
     * The method adds assets to the existing tiles/buckets or creates new tiles for the assets.
     * It uses the bucket manager maintained by the WorkbenchService.
     * 
     * @param pAssets The list of Assets for adding
     * @param pInsertionTileId The TileId for insertion.
     * @param pUseDefaultGrouping Combined with groupByDefault by exclusive or: single asset
     *        tiles are created if exactly one of them is true, otherwise assets are grouped
     *        by type.
     * @param pUseDefaultLocation If true, the method should use tile location default 
     *        for this WorkbenchService; if not - this method should use the pInsertionTileId
     *        that can be NULL in this case that means the asset list should be added to the end
     *        of the tile list.
     * @return The workbench change state
     * @throws RemoteOperationException in case of error
     */
    public WorkbenchChangeState addAssets(List<SimpleAsset> pAssets, 
                                          String pInsertionTileId,
                                          boolean pUseDefaultGrouping,
                                          boolean pUseDefaultLocation) 
    throws RemoteOperationException {
        
        WorkbenchChangeState result = new WorkbenchChangeState();
        
        // Taken before the try, so the finally block only releases a lock this call holds. The
        // early returns inside the try still release it.
        requestAssetListLock();
        try {

            Map<String, List<SimpleAsset>> assetsPerType = new HashMap<String, List<SimpleAsset>>();                     
            List<SimpleAsset> allAssets = new ArrayList<SimpleAsset>();//for flat list
            List<SimpleAsset> singularAssets;                  
            List<SimpleAsset> typeAssets = null;                       
            List<SimpleAsset> filteredAssets = filterAssets(pAssets, result, false);
            
            if (filteredAssets.size() == 0){
                return result;
            }
            
            // With groupByDefault true, passing true groups by type and passing false yields one
            // tile per asset. With groupByDefault false the meanings swap.
            boolean createSingleAssetTiles = 
                    pUseDefaultGrouping ^ isGroupByDefault();
            
            Workbench w = getWorkbench();
            // -1 makes addTiles append at the end of the tile list.
            int index = -1 ;            
            
            if (pUseDefaultLocation) {
                if (isAddNewTilesToEnd() || w.getTiles().size() == 0){
                    result.setInsertionTileId(null);
                } else{
                    result.setInsertionTileId(w.getTiles().get(0).getTileId());
                    index = 0;
                }
            } else {
                if (pInsertionTileId != null){
                    index = w.getTileIndexById(pInsertionTileId);
                }
                result.setInsertionTileId(pInsertionTileId);
            }

            int deletedAssetsCount = 0;
            
            for (SimpleAsset asset : filteredAssets){

                AssetWrapper assetWrapper = ServiceUtils.getAsset(asset.getAssetURI());
                RepositoryItem item = ServiceUtils.getAssetRepositoryItem(assetWrapper);
                
                // An asset whose repository item is gone is counted and skipped rather than
                // failing the whole call.
                if (item == null) {
                    deletedAssetsCount++;
                    continue;
                }
                
                if (createSingleAssetTiles) {
                    allAssets.add(asset);
                } else {
                    
                    String type = ServiceUtils.getNormalizedTypeFromURI(asset.getAssetURI());                    
                    typeAssets = assetsPerType.get(type);
                          
                    if (assetsPerType.get(type) == null){                       
                        typeAssets = new ArrayList<SimpleAsset>();                          
                        assetsPerType.put(type, typeAssets);
                    }                                          
                    
                    typeAssets.add(asset);
                }
            }
            
            // One error message, carrying the count, covers every asset whose repository item
            // could not be found.
            if (deletedAssetsCount > 0) {
                // report that some of the assets were deleted
                result.addErrorMessage(AssetManagerResources.format(
                                             RepositoryOperationService.FAILURE_ITEM_NOT_FOUND, 
                                             deletedAssetsCount, 
                                             ServletUtil.getCurrentRequest()), null);
            }

            List<WorkbenchTile> tiles = null;
            
            if (createSingleAssetTiles) {
                singularAssets = allAssets;
            } else{
                singularAssets = new ArrayList<SimpleAsset>();                                
                for (List<SimpleAsset> assets: assetsPerType.values()) {                
                    // A type with exactly one asset gets no bucket. Its asset goes to a single
                    // asset tile, along with other such assets.
                    if (assets.size() == 1) {
                        singularAssets.addAll(assets);
                    } else {
                        tiles = getBucketManager().createTiles(assets, result, w);
                        // The returned index becomes the insertion point for the next group, so
                        // groups follow each other instead of all landing at the same spot. Group
                        // order follows HashMap iteration and is not stable.
                        index = w.addTiles(index, tiles);
                    }
                }         
            }
            
            if (singularAssets.size() > 0) {

                tiles = getSingleAssetTileManager().createTiles(singularAssets, result, w);
                // Single asset tiles are placed after all buckets created above.
                w.addTiles(index, tiles);
            }   
            
            preProcessWorkbenchChangeState(w, result);
            
        } catch (Exception e) {
            throw new RemoteOperationException(e);
        } finally {
           releaseAssetListLock();
        }
        
        return result;
    }

    /**
     * Adds assets to tile determined by target, determined by param pDestinationTileId.
     *
     *  If the destination tile is a single asset tile, it is replaced by new bucket tiles
     *  holding its asset and the added assets; otherwise assets are added to the existing bucket.
     * 
     * @param pAssets The list of assets to be added to the tile.
     * @param pDestinationTileId The id of the Tile to which assets should be added.
     * @return the workbench change state
     * @throws RemoteOperationException in case of error.
     **/
    public WorkbenchChangeState addAssetsToTile(List<SimpleAsset> pAssets, String pDestinationTileId)
            throws RemoteOperationException {
        
        WorkbenchChangeState result = new WorkbenchChangeState();
        result.setUpdatedTiles(new ArrayList<WorkbenchTileState>());
        result.setCreatedTiles(new ArrayList<WorkbenchTileState>());
        result.setDeletedTileIds(new ArrayList<String>());

        requestAssetListLock();
        try {
            int deletedAssetsCount = 0;

            List<SimpleAsset> filteredAssets = filterAssets(pAssets, result, false);
            if (filteredAssets.size() == 0){
                return result;
            }
            
            List<SimpleAsset> assetsToAdd = new ArrayList<SimpleAsset>();
            
            for (SimpleAsset asset : filteredAssets) {
                AssetWrapper assetWrapper = ServiceUtils.getAsset(asset.getAssetURI());
                RepositoryItem item = ServiceUtils.getAssetRepositoryItem(assetWrapper);
                
                if (item == null) {
                    deletedAssetsCount++;
                } else {
                    assetsToAdd.add(asset);
                }
                
            }
            
            if (deletedAssetsCount > 0) {
                // report that some of the assets were deleted
                result.addErrorMessage(AssetManagerResources.format(
                                             RepositoryOperationService.FAILURE_ITEM_NOT_FOUND, 
                                             deletedAssetsCount, 
                                             ServletUtil.getCurrentRequest()), null);
            }
            
            // Every remaining asset was deleted, so only the error message is returned and the
            // workbench is not touched.
            if (deletedAssetsCount == filteredAssets.size()) {
                return result;
            }
            
            Workbench w = getWorkbench();

            WorkbenchTile dstTile = w.getTileById(pDestinationTileId);
            // An unknown destination id fails here and reaches the caller as a
            // RemoteOperationException.
            WorkbenchTileManager tileManager = dstTile.getManager();

            // Compares by identity with the manager currently used for single asset tiles. A
            // single asset tile cannot hold more assets, so its asset and the added ones are
            // regrouped into new bucket tiles that replace it.
            if (tileManager == getSingleAssetTileManager()) {
                List<SimpleAsset> assets = new ArrayList<SimpleAsset>(dstTile.getItems());
                assets.addAll(assetsToAdd);

                List<WorkbenchTile> newTiles = getBucketManager().createTiles(assets, result, w);
                // Taken before removal. After the tile is removed, the same index points at the
                // tile that followed it, so the new tiles take its place. If it was the last tile,
                // the index equals the size and the tiles are appended.
                int insertionIndex = w.getTileIndexById(pDestinationTileId);

                w.removeTile(dstTile);
                result.getDeletedTileIds().add(pDestinationTileId);
                if (insertionIndex < w.getTiles().size()) {
                    // The UI inserts the created tiles before this tile; no id means append.
                    result.setInsertionTileId(w.getTiles().get(insertionIndex).getTileId());
                    w.getTiles().addAll(insertionIndex, newTiles);
                } else {
                    w.getTiles().addAll(newTiles);
                }               
                
            } else {
                getBucketManager().addAssetsToTile(dstTile, assetsToAdd, result, w);
            }

            preProcessWorkbenchChangeState(w, result);

        } catch (Exception e) {
            throw new RemoteOperationException(e);
        } finally{
            releaseAssetListLock();
        }
        
        return result;
    }

    /**
     * Consolidates tiles into single tile determined by pDestinationTileId.
     * 
     * Method moves assets included into the sources tiles into the tile pointed by pDestinationTileId.
     * Source tiles of the destination tile's type are deleted.
     * 
     * @param pSourceTileIds The list of sources' Tiles ids
     * @param pDestinationTileId The the destination Tile Id
     * @return the workbench change state
     * @throws RemoteOperationException in case of error
     */
    public WorkbenchChangeState consolidateTiles(List<String> pSourceTileIds, String pDestinationTileId) 
        throws RemoteOperationException{

        WorkbenchChangeState result = new WorkbenchChangeState();
        result.setUpdatedTiles(new ArrayList<WorkbenchTileState>());
        result.setCreatedTiles(new ArrayList<WorkbenchTileState>());
        result.setDeletedTileIds(new ArrayList<String>());

        requestAssetListLock();
        try {
            
            Workbench w = getWorkbench();
            WorkbenchTile dstTile = w.getTileById(pDestinationTileId);
            WorkbenchTile srcTile = null;
            List<SimpleAsset> assets = new ArrayList<SimpleAsset>();
            
            for (String sourceTileId : pSourceTileIds) {

                // A tile is never consolidated into itself.
                if (sourceTileId.equals(pDestinationTileId)) {  
                    
                    vlogDebug("consolidateTiles: Source tile id " + sourceTileId 
                            + "is equal to the destination tile id.");       
                    
                    continue;
                }

                srcTile = w.getTileById(sourceTileId);  

                // Tiles of another type stay on the workbench and are not listed as deleted.
                if (!srcTile.getType().equals(dstTile.getType())) {
                    
                    vlogDebug("consolidateTiles: Type " + srcTile.getType() + " of source tile " 
                            + sourceTileId + " is not equal to type " + dstTile.getType() + 
                            " of the destination tile " + pDestinationTileId);             
                
                    continue; // cannot consolidate tiles of different types                                               
                } 
                
                assets.addAll(srcTile.getItems());

                // Sources are removed before the destination is handled, so the index taken below
                // already reflects the removals.
                w.removeTile(srcTile);
                result.getDeletedTileIds().add(sourceTileId);
            }

            // Also reached when every source was skipped or held no assets.
            if (assets.size() == 0) {
                
                vlogDebug("consolidateTiles: No assets to consolidate.");  
                
                return result;
            }

            dstTile = w.getTileById(pDestinationTileId);
            WorkbenchTileManager tileManager = dstTile.getManager();

            if (tileManager == getSingleAssetTileManager()) {
                // The destination's own assets follow those of the sources.
                assets.addAll(dstTile.getItems());

                List<WorkbenchTile> newTiles = getBucketManager().createTiles(assets, result, w);
                int insertionIndex = w.getTileIndexById(pDestinationTileId);

                w.removeTile(dstTile);
                result.getDeletedTileIds().add(pDestinationTileId);

                if (insertionIndex < w.getTiles().size()) {
                    result.setInsertionTileId(w.getTiles().get(insertionIndex).getTileId());
                    w.getTiles().addAll(insertionIndex, newTiles);
                } else {
                    w.getTiles().addAll(newTiles);
                }               
                
            } else {
                // verify that destination tile doesn't include duplicate assets
                List<String> dstAssetIds = new ArrayList<String>();
                // Duplicates are matched by asset id and only against the destination. Duplicates
                // among the source tiles themselves are all kept.
                for (SimpleAsset dstAsset: dstTile.getItems()){
                    dstAssetIds.add(dstAsset.getId());
                }
                
                List<SimpleAsset> filteredAssets = new ArrayList<SimpleAsset>();
                List<SimpleAsset> duplicateAssets = new ArrayList<SimpleAsset>();           
                for (SimpleAsset asset : assets) {
                    if (!dstAssetIds.contains(asset.getId())){
                        filteredAssets.add(asset);
                    } else {
                        duplicateAssets.add(asset);
                    }
                }
                
                if (filteredAssets.size() > 0) {
                    getBucketManager().addAssetsToTile(dstTile, filteredAssets, result, w);
                }
                
                // Dropped duplicates are reported as info: one message naming the asset, or one
                // message with the count.
                if (duplicateAssets.size() > 0) {
                    if (duplicateAssets.size() == 1) {
                        result.addInfoMessage(AssetManagerResources.format(
                                                    "workbench.addToWorkbench.duplicate.stackAsset",
                                                    duplicateAssets.get(0).getDisplayName(),
                                                    ServletUtil.getCurrentRequest()), 
                                                    null);
                    } else {
                        result.addInfoMessage(AssetManagerResources.format(
                                                    "workbench.addToWorkbench.duplicate.multipleStackAssets",
                                                    duplicateAssets.size(),
                                                    ServletUtil.getCurrentRequest()), 
                                                    null);                                                    
                    }
                }
            }

            preProcessWorkbenchChangeState(w, result);

        } catch (Exception e) {
            throw new RemoteOperationException(e);
        }finally{
          releaseAssetListLock();  
        }
        
        return result;
    }
    
    
    /**
     * Reorders tiles identified by pMoveTileIds in workbench.
     * 
     * @param pMoveTileIds The tiles' id array to be moved
     * @param pToTileId The tile before which the moved tiles should be inserted
     * The pToTileId can be NULL which means the tiles should be added to the end of list.
     *  
     * @return the workbench change state
     * @throws RemoteOperationException in case of error
     */
    public WorkbenchChangeState reorderTiles(List<String> pMoveTileIds, String pToTileId) 
                    throws RemoteOperationException {

        WorkbenchChangeState result = new WorkbenchChangeState();
        result.setDeletedTileIds(new ArrayList<String>());
        result.setCreatedTiles(new ArrayList<WorkbenchTileState>());

        try {
            
            Workbench w = getWorkbench();            
            List<WorkbenchTile> moveTiles = new ArrayList<WorkbenchTile>();
            WorkbenchTile wt = null;

            List<Integer> fromIndices = new ArrayList<Integer>(pMoveTileIds.size());
            // -1 stands for no destination and means the moved tiles go to the end.
            int toIndex = (pToTileId != null) ? w.getTileIndexById(pToTileId) : -1;
            int fromIndex = -1;
            int itemsBeforeDestIndex = 0;
            
            for (String moveTileId: pMoveTileIds){
                fromIndex = w.getTileIndexById(moveTileId);
                // A negative index means the id is not on the workbench. The whole reorder is
                // refused before any tile is removed.
                if (fromIndex < 0){
                    throw new RemoteOperationException("There is no tile with id " + moveTileId);
                }
                fromIndices.add(fromIndex);
                // Counts moved tiles that sit before the destination. Once they are taken out, the
                // destination has shifted left by that many. With the destination at 6 and tiles
                // moved from 2 and 4, the destination is at 4 afterwards. A toIndex of -1 never
                // counts anything.
                if (fromIndex < toIndex) {
                    itemsBeforeDestIndex++;
                }            
            }
            
            Collections.sort(fromIndices);
            int removeOffset = 0;
            for (Integer index: fromIndices) {
                // Each index is unboxed by the addition, so List.remove(int) removes by position,
                // not by value. Indices are sorted ascending, and every removal shifts later tiles
                // left by one, so the offset drops by one each time. For example, indices 2, 5 and
                // 7 are removed at positions 2, 4 and 5.
                wt = w.getTiles().remove(index + removeOffset--);
                moveTiles.add(wt);
                result.getDeletedTileIds().add(wt.getTileId());
                result.getCreatedTiles().add(wt.toWorkbenchTileState());
            }

            if (moveTiles.size() != 0) {
                if (toIndex != -1) {
                    // Applies the shift counted above; -1 still means append at the end.
                    toIndex -= itemsBeforeDestIndex;
                }        
            
                // A destination index that now equals the list size is treated as the end: the
                // tiles are appended and no insertion tile id is set.
                if (toIndex != -1 && toIndex < w.getTiles().size()) {
                    result.setInsertionTileId(w.getTiles().get(toIndex).getTileId());
                    w.getTiles().addAll(toIndex, moveTiles);
                } else {
                    w.getTiles().addAll(moveTiles);
                }               
            }
            
            preProcessWorkbenchChangeState(w, result);

        } catch (Exception e) {
            throw new RemoteOperationException(e);
        }

        return result;
    }

    /**
     * Get key for current workbench
     */    
    public String getWorkbenchKey() {
        
        RepositoryItem user = ServletUtil.getCurrentUserProfile();
        // The key is "projectId:userId". With no project and user id u1 it is "NoProject:u1";
        // without a profile it is "NoProject:NoUser".
        String key = (user != null) ? user.getRepositoryId() : NO_USER_KEY;
        String projectId = getProjectId();        
        key = ((projectId != null) ? projectId : NO_PROJECT_KEY) + ":" + key;
        
        return key;
    }
    
    /**
     * Retrieve id of project to whose workbench current workbench is associated, if any.     
     */
    protected String getProjectId( ) {       
        // Null means the workbench is not tied to a project, so the key starts with NoProject.
        return null;
    }
    
    /**
     * Retrieve name of the project to whose workbench current workbench is associated, if any.     
     */
    public String getProjectName() {
        return null;
    }

    /**
     * Returns workbench from session, loading or creating it if needed, and fills the given state
     * with load messages.
     */    
    protected Workbench getWorkbench(WorkbenchState pStateToFill) {
        
        String key = getWorkbenchKey();
        Workbench w = getSessionInfo().getWorkbenchState(key);
        
        if (w == null) {
            
            w = loadWorkbench(key, pStateToFill);
        }
        
        // A new workbench takes the service's persistence flag and is registered under the key, so
        // later calls in the session find it.
        if (w == null) {            
            w = new Workbench(key);            
            w.setWorkbenchService(this);
            w.setPersistenceEnabled(isPersistenceEnabled());            
            getSessionInfo().addWorkbench(key, w);
        }
        
        return w;
    }

    /** Returns workbench from session to the callers. */    
    public Workbench getWorkbench() {
        
        return getWorkbench(null);
    }

    /**
     * Pushes progress of current task to UI
     * 
     * @param pTileId The tile id
     * @param pStatus progress status
     * @param pCurrentValue current progress count
     * @param pMaxValue maximum progress count
     * @param pErrorMessage error message
     * @param pErrorDetails details of error
     */
    public void pushProgress(String pTileId, int pStatus, int pCurrentValue, int pMaxValue,
            String pErrorMessage, String pErrorDetails) {

        Progress progress = new Progress();
        progress.setStatus(pStatus);
        progress.setCurrentValue(pCurrentValue);
        progress.setMaxValue(pMaxValue);

        // Details are only sent along with a non-blank message.
        if (!StringUtils.isBlank(pErrorMessage)) {
            DetailMessageState message = new DetailMessageState();
            message.setMessageType(DetailMessageState.MESSAGE_TYPE_ERROR);
            message.setMessage(pErrorMessage);
            message.setDetails(pErrorDetails);
            progress.setMessage(message);
        }

        getMessagingService().sendMessage(this, pTileId, progress);
    }

    /**
     * Add details of operation running executing on a project to list of running operations
     * 
     * @param pTileId The tile id
     * @param pOperationType running operation type
     */
    public void addRunningOperationState(String pTileId, String pOperationType) {

        RunningOperationState ros = new RunningOperationState();
        ros.setOperationType(pOperationType);
        ros.setProjectDisplayName(getProjectName());

        // The map is created on the first running operation.
        if (getRunningOperations() == null) {
            setRunningOperations(new HashMap<String, RunningOperationState>());
        }
        getRunningOperations().put(pTileId, ros);
    }

    /** Remove running operation state for specified workbench tile */
    public void removeRunningOperationState(String pTileId) {
        if (getRunningOperations() != null) {
            getRunningOperations().remove(pTileId);
        }
    }

    /** Get map of running operation states keyed by tileID */
    public Map<String, RunningOperationState> getRunningOperations() {
        return mRunningOperations;
    }

    /** Set map of running operation states keyed by tileID */
    public void setRunningOperations(Map<String, RunningOperationState> pRunningOperations) {
        this.mRunningOperations = pRunningOperations;
    }

    /**
     * Return true if workbench is applicable to current application.
     * 
     * By default, it only checks whether data is editable.
     * 
     * @return true if data is editable.
     */
    public boolean shouldShowWorkbench() {

        // The cast selects the Repository overload for the null argument.
        return ServiceUtils.isDataEditable((Repository) null);
    }

    /**
     * Gets the assets uris for given tile id.
     * 
     * @param pTileID the tile ID
     * @return the assets uris for given tile id
     */
    public List<String> getAssetURIsForTile(String pTileID) {
        
        Workbench w = getWorkbench();
        if (w == null) {
            return null;
        }

        WorkbenchTile wt = w.getTileById(pTileID);
        if (wt == null) {
            return null;
        }
        
        List<String> assetURIs = new ArrayList<String>(wt.getItems().size());
        
        for (SimpleAsset item : wt.getItems()) {
            assetURIs.add(item.getAssetURI());
        }
                
        return assetURIs;
    }

    /** 
     * Removes read-only assets and items based on asset type 
     * 
     * @param pAssets assets list to process
     * @param pStateToFill state to fill with messages
     * @param pIsAutoAdd if true, only assets of auto add types are kept
     */
    protected List<SimpleAsset> filterAssets(List<SimpleAsset> pAssets, WorkbenchChangeState pStateToFill, Boolean pIsAutoAdd) 
        throws WorkbenchException{
        
        List<SimpleAsset> result = new ArrayList<SimpleAsset>();
        
        try {
            // A "*" entry makes every type disallowed.
            Collection<String> disallowedTypes = ToolbarUtils.getNonMultiEditableTypes();
            Set<String> rejectedTypes = new HashSet<String>();
            int readonlyCounter = 0;
            
            for (SimpleAsset asset : pAssets) {
                
                String uri = asset.getAssetURI();
                // Assets without a URI are dropped silently and not counted.
                if (uri == null){
                    continue;
                }
                
                // remove read-only assets
                if (SecurityUtils.isReadonlyAsset(AssetUtils.getAssetResolver().resolveAsset(uri))) {
                    
                    readonlyCounter++;
                    
                    continue; // add a message at end which says removed 'x' read-only assets
                }            
                
                String type = ServiceUtils.normalizeTypeName(ServiceUtils.getFullTypeFromURI(uri));
                
                // Types are only recorded when messages are collected, so each rejected type gets
                // a single message.
                if (rejectedTypes.contains(type)) {
                    continue;
                }
                
                if (disallowedTypes != null 
                        && (disallowedTypes.contains(type) || disallowedTypes.contains("*"))) {       
                
                    if (pStateToFill != null) {
                        String typeDisplayName = ServiceUtils.getTypeDisplayNameForFullyQualifiedType(type);
                        rejectedTypes.add(type);
                        String message = AssetManagerResources.format(
                                       "workbench.typeNotAllowed", typeDisplayName, 
                                       ServletUtil.getCurrentRequest());
                        pStateToFill.addInfoMessage(message, null );            
                    }
                    
                    continue;
                }
                
                if (pIsAutoAdd) {
                    if (isAutoAddAsset(type)) {
                        result.add(asset);
                    }
                } else {
                    result.add(asset);
                }
            }
            
            // Read-only assets are reported in one message with their count.
            if (pStateToFill != null && readonlyCounter > 0) {
                String message = AssetManagerResources.format(
                        "workbench.addToWorkbench.lackOfRequiredAccessPermissions", 
                        readonlyCounter, ServletUtil.getCurrentRequest());
                pStateToFill.addInfoMessage(message, null );         
            }
            
        } catch (Exception e) {
            throw new WorkbenchException(e);
        }     
        
        return result;
    }
    
    protected boolean isAutoAddAsset(String pType) {
        
        // The configured types are compiled once, on first use. Later calls to
        // setAutoAddAssetTypes do not change the compiled set. With no configuration, nothing is
        // auto added and nothing is cached, so a configuration set later is still picked up.
        if (mCompiledAutoAddAssetTypes == null) {
            
            if (mAutoAddAssetTypes == null) {
                return false;
            }            
                        
            mCompiledAutoAddAssetTypes = new HashMap<String, Set<String>>();		
		    for (Map.Entry<String, String> entry : mAutoAddAssetTypes.entrySet()) {
                
                String repositoryName = entry.getKey();
                Repository repository = ServiceUtils.getRepositoryFromNameOrPath(repositoryName);
                Set<String> compiledTypes = mCompiledAutoAddAssetTypes.get(repositoryName);
                
                if (compiledTypes == null) {
                    compiledTypes = new HashSet<String>(3);
                } 

                mCompiledAutoAddAssetTypes.put(repositoryName, compiledTypes);
                
                // Values are split on commas with no trimming, so a space after a comma becomes
                // part of the next type name and that type is not found.
                String[] types = entry.getValue().split(",");
                
                for (String type : types) {               
                    try {                        
                        RepositoryItemDescriptor desc = repository.getItemDescriptor(type);
                        // Unknown types are skipped. Lookup errors are logged and skipped too, so
                        // one bad name does not drop the rest.
                        if (desc != null) {
                            compiledTypes.add(type);
                            
                            // Subtypes of a configured type are added as well, so creating an
                            // asset of a subtype also auto adds it.
                            addSubTypes(
                                RepositoryUtils.unwrapItemDescriptor(desc),
                                compiledTypes);
                        }
                    } catch (RepositoryException e) {           
                        vlogError(e, "Error getting item descriptor for type " + type);
                    }                    
                }
            }
		}
        
        if (mCompiledAutoAddAssetTypes != null) {
            // pType must hold a colon, as in "repository:type". A value without one throws here,
            // and filterAssets turns that into a WorkbenchException. The part before the colon is
            // looked up as written, so it must equal the configured map key.
            String[] assetData = pType.split(":");
            String repositoryName = assetData[0];
            String type = assetData[1];
            
            Set<String> repositoryTypes = mCompiledAutoAddAssetTypes.get(repositoryName);
            
            if (repositoryTypes != null ) {                
                if (repositoryTypes.contains(type)) {
                    return true;
                }
            }
        }
                
        return false;
    }
    

    /**
     * Composite descriptors contribute the names of their member descriptors, and GSA descriptors
     * their subtype descriptors, each followed recursively. Other descriptor kinds add nothing.
     */
    private void addSubTypes(RepositoryItemDescriptor pDesc,
                                   Set<String> pItemDescNames) {
        
        if (pDesc instanceof CompositeItemDescriptor) {

            String[] names =
                ((CompositeItemDescriptor) pDesc).getItemDescriptorNames();

            if (names != null && names.length > 0) {
                for (String name : names) {
                    try {
                        RepositoryItemDescriptor rid =
                            ((CompositeItemDescriptor) pDesc).getItemDescriptor(name);
                        pItemDescNames.add(rid.getItemDescriptorName());
                        addSubTypes(rid, pItemDescNames);
                    } catch (RepositoryException e) {
                        vlogError(e, "Error getting item descriptor " + name);
                    }
                }
            }
            
        } else {
            if (pDesc instanceof GSAItemDescriptor) {
                GSAItemDescriptor[] subTypes = ((GSAItemDescriptor) pDesc).getSubTypeDescriptors();
                for (GSAItemDescriptor subType : subTypes) {
                    pItemDescNames.add(subType.getItemDescriptorName());
                    addSubTypes(subType, pItemDescNames);
                }                
            }
        }
    }
    
    /**
     * FIFO lock over the asset list. A caller queues its thread, then polls every 500 ms until the
     * lock is free and it is at the head of the queue. Interrupts are swallowed and waiting
     * continues. The lock is not reentrant, so a thread holding it must not request it again.
     * Every request must be paired with releaseAssetListLock in a finally block.
     */
    private void requestAssetListLock(){
        
        mLockRequesters.add(Thread.currentThread());
        
        while (mAssetListLock || Thread.currentThread() != mLockRequesters.getFirst()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
        }
        
        // Leaving the queue after taking the lock lets the next requester become the head.
        mAssetListLock = true;
        
        if (mLockRequesters.contains(Thread.currentThread())){
            mLockRequesters.remove(Thread.currentThread());
        }
    }
    
    
    /**
     * There is no owner check. Waiting threads see the change on their next poll, up to 500 ms
     * later.
     */
    private void releaseAssetListLock(){
        mAssetListLock = false;
    }

    
    /**
     * WorkbenchChangeState may contain behind scenes changes. This method should be
     * called to get these changes and add them to workbench tiles; the changes are
     * then saved.
     */
    public void preProcessWorkbenchChangeState(Workbench pWorkbench, WorkbenchChangeState pChangeState) 
            throws WorkbenchException {

        pWorkbench.addBehindScenesChanges(pChangeState);

        if (!isAllowLinkOperations()) {
            // remove link operations from the tiles.
            WorkbenchUtils.removeLinkOperation(pChangeState.getCreatedTiles());
            WorkbenchUtils.removeLinkOperation(pChangeState.getUpdatedTiles());
        }

        // Saving comes last, after the state sent back has been completed.
        saveChanges(pWorkbench, pChangeState);

    }

    /**
     * Save changes in tile specified by ID and it's workbench.
     * 
     * @param pTileId ID of tile to persist
     */
    public void saveChanges(Workbench pWorkbench, String pTileId) {
        // The id must name a tile on the workbench.
        saveChanges(pWorkbench, pWorkbench.getTileById(pTileId));
    }

    /**
     * Save specified tile and related workbench.
     * 
     * @param pWorkbench tile corresponding workbench
     * @param pTile tile to persist
     */
    public void saveChanges(Workbench pWorkbench, WorkbenchTile pTile) {

        WorkbenchChangeState wcs = new WorkbenchChangeState();
        wcs.setUpdatedTiles(new ArrayList<WorkbenchTileState>());
        wcs.getUpdatedTiles().add(pTile.toWorkbenchTileState());
        saveChanges(pWorkbench, wcs);
    }
    
    
    /**
     * Saves workbench state changes, i.e updated and newly created tiles.
     * All updated tiles in pChangeState should be persisted in repository
     * as well as newly created, deleted tiles and correspondingly
     * new tiles should be added to workbench.    
     * 
     * @param pWorkbench workbench that should be updated
     * @param pChangeState workbench state changes
     */
    protected void saveChanges(Workbench pWorkbench, WorkbenchChangeState pChangeState) {

        // Checks the workbench's own flag, not the service's. The flag is copied from the service
        // when a new workbench is created, and is cleared by a failed load or save.
        if (!pWorkbench.isPersistenceEnabled()) {
            return;
        }
        
        WorkbenchTools wbTools = getWorkbenchTools();
        TransactionManager tm = null;
        TransactionDemarcation td = new TransactionDemarcation();
        // Stays true until the item is saved. Any exception leaves it set, so td.end rolls the
        // transaction back.
        boolean rollback = true;

        try {

            tm = wbTools.getTransactionManager();
            td.begin(tm, TransactionDemarcation.REQUIRES_NEW);

            List<String> updatedTileIds = new ArrayList<String>();
            if (pChangeState.getUpdatedTiles() != null) {
                for (WorkbenchTileState tileState : pChangeState.getUpdatedTiles()) {
                    updatedTileIds.add(tileState.getTileId());
                }
            }

            MutableRepositoryItem workbenchRI = wbTools.getRepositoryItemForUpdate(
                                                                pWorkbench.getId(),
                                                                wbTools.getWorkbenchItemDescriptorName());

            @SuppressWarnings("unchecked")
            List<RepositoryItem> tileRIs = (List<RepositoryItem>) workbenchRI.getPropertyValue(wbTools
                            .getTilesPropertyName());
            Map<String, RepositoryItem> idToItem = new HashMap<String, RepositoryItem>();

            for (RepositoryItem tileRI : tileRIs) {
                idToItem.put(tileRI.getRepositoryId(), tileRI);
            }

            List<RepositoryItem> newTileRIs = new ArrayList<RepositoryItem>();            
            RepositoryItem tileItem; 

            // The stored tile list is rebuilt from the workbench's current tiles in their current
            // order. Tiles no longer on the workbench drop out of the list, and a new order is
            // persisted.
            for (WorkbenchTile tile : pWorkbench.getTiles()) {

                String tileId = tile.getTileId();
                
                // By short-circuit, tileItem is assigned only when the id is not among the updated
                // ones. An updated tile, or one with no stored item yet, is written through its
                // own manager. Every other tile keeps its stored item unchanged.
                if (updatedTileIds.contains(tileId) 
                        || (tileItem = idToItem.get(tileId)) == null) {    
                    
                    WorkbenchTile wt = pWorkbench.getTileById(tileId);                    
                    tileItem = wt.getManager().saveTile(pWorkbench, wt);
                } 

                newTileRIs.add(tileItem);
            }

            workbenchRI.setPropertyValue(wbTools.getTilesPropertyName(), newTileRIs);

            wbTools.saveRepositoryItem(workbenchRI);

            rollback = false;

        } catch (Exception e) {

            // Turning persistence off on this workbench makes every later saveChanges for it
            // return at once, so one failure stops further writes for that workbench. The error
            // text is also returned to the UI.
            pWorkbench.setPersistenceEnabled(false);
            String message = AssetManagerResources.format(
                            "workbench.error.failedToSaveWorkbench",
                            ServletUtil.getCurrentRequest());
            pChangeState.addErrorMessage(message, null);
            vlogError(e, message);

        } finally {

            // tm is assigned just before begin; when the manager lookup failed there is no
            // transaction to end.
            if (tm != null) {

                try {
                    td.end(rollback);
                } catch (TransactionDemarcationException e) {

                    // A failure while ending the transaction is handled the same way as a failed
                    // save.
                    pWorkbench.setPersistenceEnabled(false);

                    String message = AssetManagerResources.format(
                                    "workbench.error.failedToSaveWorkbench",
                                    ServletUtil.getCurrentRequest());

                    pChangeState.addErrorMessage(message, null);

                    vlogError(e, message);
                }
            }
        }    
    }

    /**
     * Loads and returns workbench based on passed workbench key. 
     */
    protected Workbench loadWorkbench(String pWorkbenchKey, ResultStateImpl pStateToFill) {

        // Null makes getWorkbench create an empty workbench and register it in the session.
        if (!isPersistenceEnabled()) {
            return null;
        }

        Workbench workbench = new Workbench(pWorkbenchKey);
        
        workbench.setWorkbenchService(this);
        
        // Any first call of the session may load the workbench, so the managers are registered here.
        refreshWorkbenchTileItemProcessors();
        WorkbenchTools wbTools = getWorkbenchTools();
        
        try {
            MutableRepositoryItem workbenchRI = wbTools.getRepositoryItemForUpdate(
                                                                pWorkbenchKey,
                                                                wbTools.getWorkbenchItemDescriptorName());
            // Only a workbench with a stored item is put in the session here.
            if (workbenchRI != null) {
                getSessionInfo().addWorkbench(pWorkbenchKey, workbench);
                workbench.setWorkbenchService(this);
                
                @SuppressWarnings("unchecked")
                List<RepositoryItem> tiles = (List<RepositoryItem>) workbenchRI.getPropertyValue(wbTools
                                                                .getTilesPropertyName());    
                
                List<RepositoryItem> notLoadedTileItems = new ArrayList<RepositoryItem>();
                List<String> notLoadedTileNames = new ArrayList<String>();
                
                for (RepositoryItem tileRI : tiles) {
                    
                    WorkbenchTileManager wbTileManager;      
                    
                    // For composite items, the key is the name of the current primary descriptor.
                    // A descriptor with no registered manager leads to a NullPointerException,
                    // which fails the whole load below.
                    if (tileRI instanceof CompositeItem) {
                        wbTileManager = mWorkbenchTileItemProcessors.get(
                                ((CompositeItem) tileRI).getCurrentPrimaryItemDescriptor().getItemDescriptorName());                                                                 
                    } else {
                        wbTileManager = mWorkbenchTileItemProcessors.get(
                                tileRI.getItemDescriptor().getItemDescriptorName());                                          
                    }

                    WorkbenchTile tile = wbTileManager.loadTile(
                            RepositoryUtils.getMutableRepositoryItem(tileRI), pStateToFill);
                    
                    if (tile != null) {
                        workbench.addTile(tile);
                    } else {
                        notLoadedTileItems.add(tileRI);
                        notLoadedTileNames.add(wbTileManager.getTileName(tileRI));
                    }                    
                }
                
                if (notLoadedTileItems.size() > 0){                        
                    
                    if (pStateToFill != null) {
                        
                        pStateToFill.addInfoMessage(
                                AssetManagerResources.format("workbench.load.notLoadedTiles", 
                                    StringUtils.joinStringsWithNonRepeatingSeparator(
                                                notLoadedTileNames.toArray(
                                                        new String[notLoadedTileNames.size()]),',', false, false), 
                                                ServletUtil.getCurrentRequest()),
                                null);
                    }    
                    
                    // Tiles that could not be loaded are removed from the stored list and saved,
                    // so they are not tried again on the next load.
                    tiles.removeAll(notLoadedTileItems);
                    workbenchRI.setPropertyValue(wbTools.getTilesPropertyName(), tiles);
                    wbTools.saveRepositoryItem(workbenchRI);
                } 
            }    

        } catch (Exception e) {
            
            // After a failed load, the workbench has no tiles and persistence is off, so nothing
            // is written back over the stored data.
            workbench.setTiles(null);
            workbench.setPersistenceEnabled(false);
            String message = AssetManagerResources.format(
                            "workbench.error.failedToLoadWorkbench",
                            ServletUtil.getCurrentRequest());
            if (pStateToFill != null) {
                pStateToFill.addErrorMessage(message, null);
            }
            vlogError(e, message);            
        }

        return workbench;
    }
    
    /**
     * The single asset manager is registered first and keeps every descriptor it supports. The
     * bucket manager only takes descriptors not yet claimed.
     */
    private void refreshWorkbenchTileItemProcessors() {
        
        String[] itemDescriptorsArray;      
        itemDescriptorsArray = getSingleAssetTileManager().getSupportedItemDescriptors();

        if (itemDescriptorsArray != null && itemDescriptorsArray.length > 0) {
            for (String itemDescriptorName: itemDescriptorsArray){
                mWorkbenchTileItemProcessors.put(itemDescriptorName, getSingleAssetTileManager());            
            }
        }
        
        itemDescriptorsArray = getBucketManager().getSupportedItemDescriptors();   

        if(itemDescriptorsArray != null  && itemDescriptorsArray.length > 0) {
            for (String itemDescriptorName: itemDescriptorsArray){                
                
                if (mWorkbenchTileItemProcessors.get(itemDescriptorName) == null) {
                    mWorkbenchTileItemProcessors.put(itemDescriptorName, getBucketManager());                    
                }
            }
        }                 
    }
}
