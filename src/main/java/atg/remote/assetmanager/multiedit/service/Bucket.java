package atg.remote.assetmanager.multiedit.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.model.AssetListPage;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.multiedit.model.AssetBucketState;
import atg.remote.assetmanager.toolbar.model.OperationState;
import atg.remote.assetmanager.toolbar.service.ToolbarException;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.remote.assetmanager.workbench.model.WorkbenchAssetWrapper;
import atg.remote.assetmanager.workbench.model.WorkbenchChangeState;
import atg.remote.assetmanager.workbench.model.WorkbenchTileState;
import atg.remote.assetmanager.workbench.service.WorkbenchException;
import atg.remote.assetmanager.workbench.service.WorkbenchTile;
import atg.remote.assetmanager.workbench.service.WorkbenchUtils;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.web.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An instance of this class acts as a state object for a single bucket.
 * For asset buckets, it also acts as a wrapper around a list of assets.
 */
public class Bucket extends WorkbenchTile {

	public static String CLASS_VERSION =
			"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/service/Bucket.java#4 $$Change: 1179550 $";

	// user defined name for the bucket
	private String mLabel;
	public void setLabel(String pLabel) {
		mLabel = pLabel;
	}
	public String getLabel() {
		return mLabel;
	}

	// user defined icon to display for the bucket
	private String mIcon;
	public void setIcon(String pIcon) {
		mIcon = pIcon;
	}
	public String getIcon() {
		return mIcon;
	}

	private List<SimpleAsset> mItems;
	public void setItems(List<SimpleAsset> pItems) {
		mItems = pItems;
	}
	@Override
	public List<SimpleAsset> getItems() {
		return mItems;
	}

	private String mDisplayNameProperty;
	/**
	 * The result is cached after the first non-null lookup. A type with no display-name property
	 * is looked up again on every call.
	 */
	public String getDisplayNameProperty() throws RepositoryException {

		if (mDisplayNameProperty == null) {
			RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(getType());
			RepositoryPropertyDescriptor propDesc = desc.getDisplayNameProperty();
			mDisplayNameProperty = (propDesc == null) ? null : propDesc.getName();
		}
		return mDisplayNameProperty;
	}

	private int mPageSize;
	public void setPageSize(int pPageSize) {
		mPageSize = pPageSize;
	}
	public int getPageSize() {
		return mPageSize;
	}

	private int mNumAssetsAdded;
	public void setNumAssetsAdded(int pNumAssetsAdded) {
		mNumAssetsAdded = pNumAssetsAdded;
	}
	public int getNumAssetsAdded() {
		return mNumAssetsAdded;
	}

	private boolean mListenForChanges = true;
	public void setListenForChanges(boolean pListenForChanges) {
		mListenForChanges = pListenForChanges;
	}
	public boolean getListenForChanges() {
		return mListenForChanges;
	}

	/* (non-Javadoc)
	 * @see atg.remote.assetmanager.workbench.service.WorkbenchTile#getDirty()
	 */
	@Override
	public boolean getDirty() {
		// Dirty only while at least one item id is queued by propertiesChanged.
		return (mDirtyItems != null && mDirtyItems.size() > 0);
	}

	private String mDescription;
	public void setDescription(String pDescription) {
		mDescription = pDescription;
	}
	public String getDescription() {
		return mDescription;
	}


	@Override
	public void startOperation() throws WorkbenchException {
	}

	@Override
	public void endOperation() throws WorkbenchException {
	}

	/**
	 * pCaller must be a MultiEditBucketService, or the cast throws. The flag is copied before
	 * startListening, so the override below sees it.
	 */
	@Override
	public void initialize(Object pCaller) throws WorkbenchException {

		setListenForChanges(((MultiEditBucketService)pCaller).getListenForChanges());
		startListening();
	}

	@Override
	public void cleanup() throws WorkbenchException {

		stopListening();
	}

	/**
	 * Since asset buckets always return the entire list, this operation
	 * will never trigger the return of any new assets.
	 *
	 * @param pRefreshInfo
	 * @throws WorkbenchException
	 */
	@Override
	public WorkbenchChangeState refresh(RefreshInfo pRefreshInfo) throws WorkbenchException {

		// Always an empty change state, because the client already holds the whole item list.
		return new WorkbenchChangeState();
	}

	public boolean isEmpty () {
		return getItems() == null || getItems().isEmpty();
	}

	/**
	 * This method is responsible for adding an asset,
	 *
	 * @param pItem
	 *        The new item to add to this tile
	 */
	public boolean addItemNoTypeCheck(SimpleAsset pItem) throws WorkbenchException {

		if(getItems() == null) {
			setItems(new ArrayList<SimpleAsset>());
		}

		if(containsAssetURI(pItem.getAssetURI())) {
			return false;
		}
		else {
			getItems().add(WorkbenchUtils.wrapAsset(pItem));
		}

		setNumAssetsAdded(getNumAssetsAdded() + 1);

		return true;
	}

	/**
	 * Removes all assets with the matching asset uri from this bucket.
	 * If an assetUri does not match any assets, it is just ignored.
	 * @param pAssetURIs
	 * @return the number of assets that were removed
	 */
	public int removeItems(List<String> pAssetURIs) {

		int count = 0;

		if(pAssetURIs == null || pAssetURIs.isEmpty()) {
			return 0;
		}

		// getItemForURI finds only the first match, so each listed URI removes at most one item. A
		// URI listed twice counts once, because the second lookup finds nothing.
		for (String uriToRemove : pAssetURIs) {

			SimpleAsset item = getItemForURI(uriToRemove);
			if (item != null) {
				removeItem(item);
				count++;
			}
		}
		return count;
	}


	/**
	 * This method is called to chunk the bucket information and send it to the
	 * client for rendering
	 * @return the tile state object to be transported to the client
	 */
	@Override
	public WorkbenchTileState toWorkbenchTileState() {

		AssetBucketState abs = new AssetBucketState();
		if (mItems != null && !mItems.isEmpty()) {
			String assetURI = null;
			List <OperationState> operationsToAdd = new ArrayList<>();
			Set<String> operationIds = new HashSet<>();

			// A failure on one asset is logged, and the loop moves on to the next asset.
			for (SimpleAsset asset : mItems) {
				assetURI = (asset).getAssetURI();
				try {
					AssetWrapper aw = ServiceUtils.getAsset(assetURI);
					if (aw != null) {

						// Collect the possible operations of every asset in the bucket
						Collection<OperationState> assetPossibleOperations = ToolbarUtils.getOperationsForAsset(aw);
						if (assetPossibleOperations != null && !assetPossibleOperations.isEmpty()) {
							if (abs.getPossibleOperations() == null) {
								abs.setPossibleOperations(new ArrayList <OperationState>());
							}

							for (OperationState assetOp : assetPossibleOperations) {
								// Prevent adding multiple elements of the same operation
								if (!operationIds.contains(assetOp.getId())) {
									operationIds.add(assetOp.getId());
									operationsToAdd.add(assetOp);
								}
							}

							// Only operations whose ids were not seen for earlier assets are
							// added. The scratch list is cleared for the next asset.
							abs.getPossibleOperations().addAll(operationsToAdd);
							operationsToAdd.clear();
						}

						// Child types, parent types and repository path come from the first asset
						// that resolves. Later assets do not change them.
						if (abs.getPossibleChildTypes() == null) {
							abs.setPossibleChildTypes (obtainPossibleChildTypes(aw));
						}

						if (abs.getPossibleParentTypes() == null ) {
							abs.setPossibleParentTypes (WorkbenchUtils.getPossibleParentTypes (aw));
						}

						if (abs.getRepositoryPath() == null) {
							RepositoryItem repItem = (RepositoryItem) aw.getAsset();
							abs.setRepositoryPath (((GenericService)
							ServiceUtils.getUnwrappedRepository(repItem.getRepository())).getAbsoluteName());
						}
					}
				} catch (AssetResolverException are) {
					ServiceUtils.logErrorInSessionInfo("error resolving asset for uri " + assetURI, are);
				} catch (ToolbarException te) {
					ServiceUtils.logErrorInSessionInfo("error getting operations for asset with uri " + assetURI, te);
				} catch (WorkbenchException we) {
					ServiceUtils.logErrorInSessionInfo(
						"error getting possible child types for asset with uri " + assetURI, we);
				}

			}
		}
		// loop through and see if any of the assets are unsited;
		// if so, mark them unsited for the display
		if(getDirty()) {
			boolean needSort = false;
			// getDirtyItems returns a copy, so items can be removed inside this loop without
			// disturbing it.
			for(String id : getDirtyItems()) {

				SimpleAsset sa = getItemForId(id);
				if(sa == null) {
					continue;
				}

				try {
					AssetWrapper aw = ServiceUtils.getAsset(sa.getAssetURI());

					// An asset that no longer resolves is taken out of the bucket, which also
					// lowers the added counter.
					if(aw == null) {
						removeItem(sa);
						continue;
					}
					String newName = aw.getDisplayName();
					String oldName = sa.getDisplayName();
					if(!oldName.equals(newName)) {
						sa.setDisplayName(newName);
						needSort = true;
					}

					((WorkbenchAssetWrapper)sa).setUnsited(WorkbenchUtils.isAssetUnsited(aw));
					((WorkbenchAssetWrapper)sa).setPreviewImageURL(ServiceUtils.getPreviewImageURL(aw));
				} catch (AssetResolverException e) {
					ServiceUtils.logErrorInSessionInfo("error resolving asset for uri " + sa.getAssetURI(), e);
				} catch (WorkbenchException e) {
					ServiceUtils.logErrorInSessionInfo("Error detecting if asset is unsited. URI: "
							+ sa.getAssetURI(), e);
				}
			}
			// Sorting happens only when a display name actually changed.
			if(needSort) {
				sortItems();
			}
		}
		// An empty bucket asks the client to remove the tile. The bucket label is passed as the
		// message parameter.
		if(getItems() == null || getItems().size() == 0) {
			setMarkedForDelete(true);
			setMarkedForDeleteReason("workbench.message.stackRemoved");
			setMarkedForDeleteReasonParameters(new Object[]{getLabel()});
		}

		abs.setRendererClassName(getRendererClassName());
		abs.setTileId(getTileId());
		abs.setProgress(getProgress());
		abs.setType(getType());
		abs.setLabel(getLabel());
		abs.setDescription(getDescription());
		abs.setIcon(getIcon());
		abs.setPageSize(getPageSize());
		abs.setTotalCount((getItems() == null) ? 0
				: getItems().size());
		// The counter is reported and then zeroed, so each snapshot shows only the changes since
		// the previous one.
		abs.setNumAssetsAdded(getNumAssetsAdded());
		setNumAssetsAdded(0);
		return abs;
	}

	/**
	 * Clears the items in the tile
	 */
	@Override
	public void reset() {
		setItems(new ArrayList<SimpleAsset>());
	}

	/**
	 * Retrieves the items in the list based on the start index and the page
	 * size.
	 *
	 * @param pStartIndex
	 *            the start index of the list
	 * @param pPageSize
	 *            the page size to retrieve
	 * @return an asset list page object
	 */
	public AssetListPage getAssetListPage(int pStartIndex, int pPageSize) throws AssetResolverException {


		AssetListPage alp = new AssetListPage();

		// Example: with 25 items, start 20 and page size 10, the end index 30 is clamped to 25,
		// and items 20 to 24 are returned. A start at or beyond the total leaves the page without
		// items.
		int totalCount = getItems().size();
		alp.setTotalCount(totalCount);

		alp.setIndex(pStartIndex);

		if (pStartIndex < totalCount) {
			int endIndex = pStartIndex + pPageSize;

			if (endIndex >= totalCount) {
				endIndex = totalCount;
			}

			alp.setItems(getItems().subList(pStartIndex, endIndex));
		}

		return alp;
	}

	/**
	 * Items are sorted by natural String order of display name, which is case-sensitive. Every
	 * item needs a non-null display name.
	 */
	public void sortItems() {
		if(getItems() != null) {
			Collections.sort(getItems(), new Comparator<SimpleAsset>() {
				@Override
				public int compare(SimpleAsset pObj1, SimpleAsset pObj2) {
					return pObj1.getDisplayName().compareTo(pObj2.getDisplayName());
				};
			});
		}
	}

	/**
	 * Called from the propListener; handles changes which may
	 * affect an asset display name in a bucket. If the changed
	 * repository id matches an id located in the items, then
	 * we get the asset and update the tile asset's display name.
	 *
	 * If the bucket is an asset bucket, then if the child property
	 * is changed, we mark the item with the changed child property
	 * as dirty.
	 */
	public void propertiesChanged(PropertiesChangedEvent pEvent) {

		// Only update and delete events mark items dirty. Insert and cache invalidation events return
		// at once.
		int eventType = pEvent.getType();
		// insert and cache invalidation events are ignored
		if (eventType == PropertiesChangedEvent.INSERT) {
			return;
		}
		else if (eventType == PropertiesChangedEvent.CACHE_INVALIDATE) {
			return;
		}

		String eventRepositoryId = pEvent.getRepositoryId();

		List<String> affectedItems = new ArrayList<>();
		if (getItems() == null) {
			return;
		}
		for (SimpleAsset item : getItems()) {

			// The first item whose id matches the event ends the scan.
			if (item.getId().equals(eventRepositoryId))
			{
				affectedItems.add(eventRepositoryId);
				break;
			}

			// Items of another item type are checked to see whether the changed item is bound to
			// them through the preview image property.
			if (!getType().equals(pEvent.getItemDescriptorName()))
			{
				try
				{
					RepositoryItem repItem = AssetUtil.getRepositoryItem(item.getAssetURI());
					if (WorkbenchUtils.isBoundPropertyUpdated(eventRepositoryId,repItem,
							getPreviewImagePropertyName()))
					{
						affectedItems.add(repItem.getRepositoryId());
					}
				} catch (AssetResolverException e) {
					ServiceUtils.logErrorInSessionInfo("Error in Bucket while getting the " +
																	"repository item with id " + item.getId(), e);
				}
			}
		}

		if (eventType == 1 || eventType == 0)
		{
			for (String itemId : affectedItems) {

				addDirtyItem(itemId);
			}
		}
	}

	private SimpleAsset getItemForId(String pId) {



		for(SimpleAsset sa : getItems()) {

			if(sa.getId().equals(pId)) {
				return sa;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see atg.remote.assetmanager.workbench.service.WorkbenchTile#stopListening()
	 */
	@Override
	protected void stopListening() throws WorkbenchException {

		if(!getListenForChanges()) {
			return;
		}
		super.stopListening();
	}

	/* (non-Javadoc)
	 * @see atg.remote.assetmanager.workbench.service.WorkbenchTile#startListening()
	 */
	@Override
	protected void startListening() throws WorkbenchException {

		if(!getListenForChanges()) {
			return;
		}
		super.startListening();
	}

	/**
	 * This lowers the added counter even for items added before the last snapshot, so the counter
	 * is net of removals.
	 */
	private void removeItem(SimpleAsset pItem) {
		getItems().remove(pItem);
		setNumAssetsAdded(getNumAssetsAdded() - 1);
	}


	private void refreshDisplayName(String pAssetURI) throws AssetResolverException {

		AssetWrapper aw = ServiceUtils.getAsset(pAssetURI);
		RepositoryItem item = ServiceUtils.getAssetRepositoryItem(aw);
		String displayName = item.getItemDisplayName();
		getItemForURI(pAssetURI).setDisplayName(displayName);
	}

	private boolean containsAssetURI(String pAssetURI) {

		return (getItemForURI(pAssetURI) != null);
	}

	private SimpleAsset getItemForURI(String pAssetURI) {

		for(SimpleAsset item : getItems()) {
			if(item.getAssetURI().equals(pAssetURI)) {
				return item;
			}
		}
		return null;
	}

	private List<String> mDirtyItems;
	private boolean mDirtyLockAvailable = true;
	/**
	 * The list is created on first use. getDirty depends on it staying null or empty until then.
	 */
	private synchronized void addDirtyItem(String pItemId) {

		if(!mDirtyLockAvailable) {

			try {
				wait();
			} catch (InterruptedException e) {

			}
		}
		mDirtyLockAvailable = false;
		if(mDirtyItems == null) {
			mDirtyItems = new ArrayList<>();
		}
		mDirtyItems.add(pItemId);
		mDirtyLockAvailable = true;

	}

	private synchronized List<String> getDirtyItems() {

		if(!mDirtyLockAvailable) {

			try {
				wait();
			} catch (InterruptedException e) {

			}
		}
		mDirtyLockAvailable = false;
		List<String> result = new ArrayList<String>();
		result.addAll(mDirtyItems);
		mDirtyItems.clear();
		mDirtyLockAvailable = true;
		return result;
	}



}
