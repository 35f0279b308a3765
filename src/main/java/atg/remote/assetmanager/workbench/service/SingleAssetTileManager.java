package atg.remote.assetmanager.workbench.service;

import atg.assetmanager.workbench.WorkbenchTools;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.model.ResultStateImpl;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.remote.assetmanager.workbench.model.WorkbenchTileState;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetInfo;
import atg.service.asset.AssetUtils;
import atg.servlet.ServletUtil;
import atg.web.service.IconRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A workbench tile manager responsible for managing Single Asset Tiles.
 */
public class SingleAssetTileManager extends BaseWorkbenchTileManager {

	public static String CLASS_VERSION =
		"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/SingleAssetTileManager.java#4 $$Change: 1179550 $";

	private IconRegistry mIconRegistry = null;

	/**
	 * Gets the IconRegistry component that the SingleAssetTileManager uses to determine
	 * the icon to associate with a single asset tile. 
	 */
	public IconRegistry getIconRegistry() {
		return mIconRegistry;
	}

	/**
	 * Sets the IconRegistry component that the SingleAssetTileManager uses to determine
	 * the icon to associate with a single asset tile. 
	 */
	public void setIconRegistry(IconRegistry pIconRegistry) {
		this.mIconRegistry = pIconRegistry;
	}

	/**
	 * Gets the name of the renderer to use to display a workbench tile.
	 * 
	 * @return the renderer class name.
	 */
	public String getTileRendererClassName() {
		return mTileRendererClassName;
	}

	/**
	 * Sets the name of the renderer to use to display a workbench tile.
	 * 
	 * @param tileRendererClassName the renderer class name.
	 */
	public void setTileRendererClassName(String tileRendererClassName) {
		this.mTileRendererClassName = tileRendererClassName;
	}

	/** A WorkbenchTools instance, used to get property/item-descriptor names. */
	private WorkbenchTools mWorkbenchTools;
	/** The renderer class that will render the tiles */
	private String mTileRendererClassName;


	/**
	 * Gets the WorkbenchTools instance, used to get the SingleAssetTile 
	 * item-descriptor name when saving.
	 * 
	 * @return the tools instances.
	 */
	public WorkbenchTools getWorkbenchTools() {
		return mWorkbenchTools;
	}

	/**
	 * Sets the WorkbenchTools instance, used to get the SingleAssetTile 
	 * item-descriptor name when saving.
	 * 
	 * @param pWorkbenchTools the tools instances.
	 */
	public void setWorkbenchTools(WorkbenchTools pWorkbenchTools) {
		this.mWorkbenchTools = pWorkbenchTools;
	}

	/**
	 * Filled lazily by getSupportedItemDescriptors.
	 */
	private String[] mSupportedItemDescriptors;

	/**
	 * Assets whose URI is already shown by a single-asset tile on the workbench are skipped and
	 * reported; each of the rest gets a new tile. The URI set is not updated inside the loop, so
	 * two entries in pAssets with the same URI both get tiles.
	 */
	@Override
	public List<WorkbenchTile> createTiles(List<SimpleAsset> pAssets, WorkbenchChangeState pStateToFill, Workbench pWorkbench)
	throws WorkbenchException {
		List<WorkbenchTile> result = new ArrayList<WorkbenchTile>();

		// An empty input returns before the workbench is read and leaves pStateToFill untouched.
		if(pAssets.isEmpty())
			return result;

		// check for assets already in the workbench
		Set<String> assetURIs = getWorkbenchSingleAssetTileAssetURIs(pWorkbench);
		
		// if so remove from further processing, and notify in an info message 
		SingleAssetTile sat = null;
		List<WorkbenchTileState> createdAssets = new ArrayList<WorkbenchTileState>();
		List<SimpleAsset> duplicateAssets = new ArrayList<SimpleAsset>();
		for(SimpleAsset asset : pAssets){
			if(assetURIs.contains(asset.getAssetURI())) {
				duplicateAssets.add(asset);
				continue;
			}

			sat = createSingleAssetTile(asset);
			result.add(sat);
			// The state is built after createSingleAssetTile has initialized the tile, so the
			// preview icon is already set.
			createdAssets.add(sat.toWorkbenchTileState());
		}

		if (pStateToFill != null) {
			// Appends when a list exists, so created-tile entries already in the state are kept.
			if (pStateToFill.getCreatedTiles() == null) {
				pStateToFill.setCreatedTiles(createdAssets);
			} else {
				pStateToFill.getCreatedTiles().addAll(createdAssets);
			}

			// any info messages?
			if (duplicateAssets.size() > 0) {
				// One duplicate is reported by its display name; more are reported by count only,
				// e.g. three duplicates give the plural message with 3.
				if(duplicateAssets.size() == 1){
					pStateToFill.addInfoMessage(AssetManagerResources.format("workbench.addToWorkbench.duplicate.singularAsset",
							duplicateAssets.get(0).getDisplayName(), ServletUtil.getCurrentRequest()), null);
				}else{
					pStateToFill.addInfoMessage(AssetManagerResources.format("workbench.addToWorkbench.duplicate.multipleSingularAssets",
							duplicateAssets.size(), ServletUtil.getCurrentRequest()), null);
				}
			}
		}

		return result;
	}

	@Override
	public void addAssetsToTile(WorkbenchTile pTile, List<SimpleAsset> pAssets, WorkbenchChangeState pStateToFill, Workbench pWorkbench)
	throws WorkbenchException {
		// not needed for a single asset tile
	}

	/**
	 * Stores the container name, type and id under the tile id. These are the three values
	 * loadTile reads back to rebuild the asset URI. Any failure is wrapped.
	 */
	@Override
	public RepositoryItem saveTile(Workbench pWorkbench, WorkbenchTile pTile) throws WorkbenchException {
		SingleAssetTile tile = (SingleAssetTile) pTile;
		WorkbenchTools wbTools = getWorkbenchTools();

		try {
			MutableRepositoryItem ri = wbTools.getRepositoryItemForUpdate(pTile.getTileId(), 
					wbTools.getWorkbenchSingleAssetTileItemDescriptorName());

			// other properties
			AssetInfo ai = ServiceUtils.getAssetInfo(tile.getAsset().getAssetURI());
			ri.setPropertyValue(wbTools.getRepositoryNamePropertyName(), ai.getContainerName());
			ri.setPropertyValue(wbTools.getDescriptorNamePropertyName(), ai.getType());
			ri.setPropertyValue(wbTools.getRepositoryIdPropertyName(), tile.getAsset().getId());

			wbTools.saveRepositoryItem(ri);
			return ri;
		} catch (Exception e) {
			throw new WorkbenchException(e);
		}
	}

	@Override
	public WorkbenchTile loadTile(RepositoryItem pRepositoryItem, ResultStateImpl pStateToFill) throws WorkbenchException {
		WorkbenchTile tile = null;

		WorkbenchTools wbTools = getWorkbenchTools();
		String repositoryName = (String) pRepositoryItem.getPropertyValue(wbTools.getRepositoryNamePropertyName());
		String descriptorName = (String) pRepositoryItem.getPropertyValue(wbTools.getDescriptorNamePropertyName());
		String repositoryId = (String) pRepositoryItem.getPropertyValue(wbTools.getRepositoryIdPropertyName());

		try {
			// The URI is rebuilt only from the stored repository name, descriptor and id; all
			// other URI parts are null.
			String assetURI = AssetUtils.createAssetURI(null, null, null, repositoryName, 
					descriptorName, repositoryId, null);
			SimpleAsset asset = WorkbenchUtils.getSimpleAssetForURI(assetURI);

			// An asset that can no longer be found yields null instead of an exception. The stored
			// tile id replaces the one generated in createSingleAssetTile, so the reloaded tile
			// maps back to its saved item.
			if(asset != null){
				tile = createSingleAssetTile(asset);
				((SingleAssetTile)tile).setTileId(pRepositoryItem.getRepositoryId());
			}

			return tile;
		} catch (Exception e) {
			throw new WorkbenchException(e);
		}
	}

	@Override
	public String[] getSupportedItemDescriptors() {
		// Built once, on the first call after tools are set. Before that it returns null and tries
		// again on the next call.
		if (mSupportedItemDescriptors == null && getWorkbenchTools() != null) {
			mSupportedItemDescriptors = new String[1];
			mSupportedItemDescriptors[0] = getWorkbenchTools().getWorkbenchSingleAssetTileItemDescriptorName();
		}

		return mSupportedItemDescriptors;
	}

	/**
	 * Creates a SingleAssetTile for the specified asset.
	 * @param pAsset The asset to include in the tile.
	 * @return the newly-created SingleAssetTile.
	 * @throws WorkbenchException if an error occurs when generating the tile id or initializing the tile.
	 */
	protected SingleAssetTile createSingleAssetTile(SimpleAsset pAsset) throws WorkbenchException {
		// The manager and asset are set before the id is generated and initialize runs, because
		// initialize resolves the asset's preview image and then starts listening.
		SingleAssetTile tile = new SingleAssetTile();
		tile.setManager(this);
		tile.setRendererClassName(getTileRendererClassName());
		tile.setAsset(pAsset);
		try {
			tile.setTileId(getWorkbenchTools().generateNextId(getWorkbenchTools().getWorkbenchSingleAssetTileItemDescriptorName()));
		} catch (Exception e) {
			throw new WorkbenchException(e);
		}

		String type = ServiceUtils.getNormalizedTypeFromURI(pAsset.getAssetURI());
		tile.setType(type);

		AssetInfo assetInfo = AssetUtils.getAssetResolver().getAssetInfo(pAsset.getAssetURI());

		// Requires an icon registry to be configured. A null URL leaves the type icon unset, so
		// the tile state carries a null icon.
		IconRegistry.IconUrl url = getIconRegistry().getLargeIconUrl(assetInfo.getContainerPath(), 
				assetInfo.getType(), assetInfo.getAssetFamily());
		//set the icon URL for this tile
		if (url != null) {
			tile.setTypeIcon(url.getRelativeUrl());
		}

		// Fills the icon only when it is absent, and does so on the SimpleAsset passed in.
		if(pAsset.getIcon() == null){
			pAsset.setIcon(ServiceUtils.getIconUrl(type, assetInfo.getAssetFamily(), getIconRegistry(), null));
		}

		tile.initialize(this);

		return tile;
	}

	/**
	 * Helper method that gets the asset URIs for the assets already part of the 
	 * specified Workbench instance.
	 * 
	 * @param pWorkbench The Workbench instance.
	 * 
	 * @return a Set of asset URI Strings.
	 */
	private Set<String> getWorkbenchSingleAssetTileAssetURIs(Workbench pWorkbench) {
		Set<String> result = new HashSet<String>();
		
		// Only SingleAssetTile instances are counted, so other tile kinds holding the same asset
		// do not block creation.
		for(WorkbenchTile tile : pWorkbench.getTiles()){
			if(tile instanceof SingleAssetTile){
				result.add(((SingleAssetTile) tile).getAsset().getAssetURI());
			}
		}

		return result;
	}

	@Override
	public String getTileName(RepositoryItem pRepositoryItem) {


		WorkbenchTools wbTools = getWorkbenchTools();
		String repositoryName = (String) pRepositoryItem.getPropertyValue(wbTools.getRepositoryNamePropertyName());
		String descriptorName = (String) pRepositoryItem.getPropertyValue(wbTools.getDescriptorNamePropertyName());
		String repositoryId = (String) pRepositoryItem.getPropertyValue(wbTools.getRepositoryIdPropertyName());
		// Looks up the display name of "repositoryName:descriptorName" and falls back to the raw
		// descriptor name on failure. For example, descriptor "d" and id "42" give "d:42" when the
		// lookup fails.
		String type = repositoryName + ":" + descriptorName;
		try {
			type = ServiceUtils.getTypeDisplayNameForFullyQualifiedType(type);
		} catch (RepositoryException e) {
			type = descriptorName;
		}

		return type+":"+repositoryId;
	}
}
