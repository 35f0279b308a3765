package atg.remote.assetmanager.workbench.service;

import atg.remote.assetmanager.common.model.ResultStateImpl;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetWrapper;

import java.util.Collection;
import java.util.List;

/**
 * Creates, fills, saves and loads tiles for the item descriptors it supports. Tiles reach
 * getPossibleDropTypes through obtainPossibleChildTypes.
 */
public interface WorkbenchTileManager {
    /** Class version string */
    String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/WorkbenchTileManager.java#4 $$Change: 1179550 $";

    /**
     * Any changes made while creating tiles are reported into pChangeState.
     */
    List<WorkbenchTile> createTiles(List<SimpleAsset> pAssets, WorkbenchChangeState pChangeState, Workbench pWorkbench) throws WorkbenchException;

    void addAssetsToTile(WorkbenchTile pTile, List<SimpleAsset> pAssets, WorkbenchChangeState pChangeState, Workbench pWorkbench) throws WorkbenchException;

    RepositoryItem saveTile(Workbench pWorkbench, WorkbenchTile pTile) throws WorkbenchException;

    WorkbenchTile loadTile(RepositoryItem pTileItem, ResultStateImpl pResultState) throws WorkbenchException;

    String[] getSupportedItemDescriptors();

    String getTileName(RepositoryItem pTileItem);

    /**
     * Get all the possible types to which the given wrapper can be added based on this tile's contents (single type).
     * @param pWrapper the AssetWrapper to check for possible child types
     * @return possible types string collection (should never be null or have null elements)
     */
    Collection<String> getPossibleDropTypes(AssetWrapper pWrapper) throws WorkbenchException;
}
