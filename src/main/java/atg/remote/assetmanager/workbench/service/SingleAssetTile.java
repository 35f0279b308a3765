package atg.remote.assetmanager.workbench.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.model.AssetChangeDetails;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.toolbar.service.ToolbarException;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.remote.assetmanager.workbench.model.SingleAssetState;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.remote.assetmanager.workbench.model.WorkbenchTileState;
import atg.repository.PropertiesChangedEvent;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.web.util.AssetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class represents a single asset displayed directly in the workbench.
 */
public class SingleAssetTile extends WorkbenchTile {

	public static String CLASS_VERSION =
		"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/SingleAssetTile.java#4 $$Change: 1179550 $";

	private String mIcon;

	private String mTypeIcon;

	private SimpleAsset mAsset;

	/**
	 * Set the url to the icon for this asset.
	 * 
	 * @param pIcon the url to the icon.
	 */
	public void setIcon(String pIcon) {
		this.mIcon = pIcon;
	}

	/**
	 * Get the url to the icon for this asset.
	 * 
	 * @return the url to the icon for this asset.
	 */
	public String getIcon() {
		return mIcon;
	}

	/**
	 * Get the url to the type icon for this asset.
	 * 
	 * @return the url to the type icon for this asset.
	 */
	public String getTypeIcon() {
		return mTypeIcon;
	}

	/**
	 * Set the url to the type icon for this asset.
	 * 
	 * @param typeIcon the url to the type icon for this asset.
	 */
	public void setTypeIcon(String typeIcon) {
		this.mTypeIcon = typeIcon;
	}

	/**
	 * Get the asset represented by this single asset tile.
	 * 
	 * @return the asset represented by this tile.
	 */
	public SimpleAsset getAsset() {
		return mAsset;
	}

	/**
	 * Set the asset represented by this single asset tile.
	 * 
	 * @param asset the asset represented by this tile.
	 */
	public void setAsset(SimpleAsset asset) {
		this.mAsset = asset;
	}

	/**
	 * Errors from resolving the asset or looking up its operations and child types are logged, not
	 * thrown. A state is therefore always returned, with the identity fields below still set.
	 */
	@Override
	public WorkbenchTileState toWorkbenchTileState() {
		SingleAssetState sas = new SingleAssetState();
		AssetWrapper aw = null;

		try {
			aw = ServiceUtils.getAsset(mAsset.getAssetURI());
			if (aw != null) {
				sas.setStatus(ServiceUtils.getAssetStatus(aw));
				sas.setReadOnly(SecurityUtils.isReadonlyAsset(aw));
				sas.setPossibleParentTypes(WorkbenchUtils.getPossibleParentTypes(aw));
				sas.setPossibleChildTypes(obtainPossibleChildTypes(aw));
				sas.setPossibleOperations(ToolbarUtils.getOperationsForAsset(aw));

				// Only a dirty tile pulls the current name and preview image from the resolved
				// asset, so the values copied into the state below reflect the change. The dirty
				// flag is not cleared here.
				if(getDirty()){
					String newName = aw.getDisplayName();
					String oldName = mAsset.getDisplayName();
					// Assumes the cached display name is non-null.
					if(!oldName.equals(newName)) mAsset.setDisplayName(newName);

					setIcon(ServiceUtils.getPreviewImageURL(aw));
				}

			} else {
				// asset has been deleted or otherwise is no longer accessible
				sas.setStatus("deleted");
				sas.setReadOnly(false);
				sas.setIcon(getTypeIcon());
				sas.setPreviewImageURL(getIcon());
			}
			
		} catch (AssetResolverException e) {
			ServiceUtils.logErrorInSessionInfo("error resolving asset for uri " + mAsset.getAssetURI(), e);
		} catch (ToolbarException te){
			ServiceUtils.logErrorInSessionInfo("error getting operations for asset with uri " + mAsset.getAssetURI(), te);
		} catch (WorkbenchException we){
			ServiceUtils.logErrorInSessionInfo("error getting possible child types for asset with uri " + mAsset.getAssetURI(), we);
		}

		// These fields are set whatever the resolution outcome, so a deleted or unresolvable asset
		// still yields an identifiable tile state.
		sas.setRendererClassName(getRendererClassName());
		sas.setAssetId(mAsset.getId());
		sas.setAssetURI(mAsset.getAssetURI());
		sas.setDisplayName(mAsset.getDisplayName());
		sas.setProgress(getProgress());
		sas.setTileId(getTileId());
		sas.setType(getType());
		sas.setIcon(getTypeIcon());
		sas.setPreviewImageURL(getIcon());
		
		// The repository path comes from the container part of the asset URI. The cast requires
		// the unwrapped repository to be a GenericService.
		Repository repository = ServiceUtils.getRepositoryFromNameOrPath(ServiceUtils.getContainerPath(mAsset.getAssetURI()));
		sas.setRepositoryPath(((GenericService) ServiceUtils.getUnwrappedRepository(repository)).getAbsoluteName());
			
		return sas;
	}

	/**
	 * Nothing to reset: the tile's only content is its one asset.
	 */
	@Override
	public void reset() {
		
	}

	@Override
	public WorkbenchChangeState refresh(RefreshInfo pRefreshInfo) throws WorkbenchException {
		WorkbenchChangeState result = new WorkbenchChangeState();
		Map<String, AssetChangeDetails> changeMap = pRefreshInfo.getAssetChangeDetailsMap();

		if(changeMap != null){
			// Only a change entry keyed by this tile's exact asset URI triggers an update.
			// Otherwise the result carries a null updated-tiles list.
			AssetChangeDetails acd = changeMap.get(mAsset.getAssetURI());
			if(acd != null){

				if(result.getUpdatedTiles() == null)
					result.setUpdatedTiles(new ArrayList<WorkbenchTileState>());

				result.getUpdatedTiles().add(toWorkbenchTileState());

			}
		}

		return result;
	}

	@Override
	public void startOperation() throws WorkbenchException {

	}

	@Override
	public void endOperation() throws WorkbenchException {

	}

	@Override
	public void initialize(Object pCaller) throws WorkbenchException {
		// The preview image is resolved once, before listening starts. Any failure, including
		// runtime exceptions, is wrapped, so a tile that fails here never starts listening.
		if( mAsset != null){
			try {
				setIcon(ServiceUtils.getPreviewImageURL(mAsset.getAssetURI()));
			} catch (Exception e) {
				throw new WorkbenchException(e);
			} 
		}

		startListening();
	}

	@Override
	public void cleanup() throws WorkbenchException {
		super.stopListening();		
	}

	@Override
	public List<SimpleAsset> getItems() {
		// Always a one-element list; with no asset set, that element is null.
		return Arrays.asList(mAsset);
	}

	public void propertiesChanged(PropertiesChangedEvent pEvent) {

		// Insert and cache invalidation events never change the dirty flag.
		if(pEvent.getType() == PropertiesChangedEvent.INSERT ||  pEvent.getType() == PropertiesChangedEvent.CACHE_INVALIDATE) return;

		String bucketType = ServiceUtils.getTypeFromFullType(getType());

		// For a change to this tile's own item, a delete always marks it dirty and an update only when
		// properties are present. It returns without checking bound properties.
		if(bucketType.equals(pEvent.getItemDescriptorName()) && getAsset().getId().equals(pEvent.getRepositoryId())){
			if(pEvent.getType() == PropertiesChangedEvent.DELETE) setDirty(true);
			else if(pEvent.getType() == PropertiesChangedEvent.UPDATE){
				if(pEvent.getProperties() != null)
					setDirty(true);
			}
			return;
		}

		// Any other item may be the one bound to the preview image property. The flag is only set,
		// never cleared, so an earlier dirty mark is kept.
		try {
			// check whether the changed item is bound to this asset's preview image property
			RepositoryItem item = AssetUtil.getRepositoryItem(getAsset().getAssetURI());
			if(item == null)
				return;

			if(WorkbenchUtils.isBoundPropertyUpdated(pEvent.getRepositoryId(), item, getPreviewImagePropertyName()))
				setDirty(true);
		} catch (AssetResolverException e) {
			ServiceUtils.logErrorInSessionInfo("Error in Bucket while getting the repository item with id " +
					getAsset().getId(), e);
		}
	}

}
