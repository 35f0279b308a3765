package atg.remote.assetmanager.operations.service;

import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.asset.AssetResolverException;

import java.util.HashMap;
import java.util.Map;

/**
 * Repository operation service helper that refuses to delete assets of the configured
 * types while they still have children.
 */
public class DeleteWhenEmptyOperationServiceHelper extends BaseRepositoryOperationServiceHelper {

	/**
	 * Public and not final, so any code can reassign it; it is never read in this class.
	 */
	public static String CLASS_VERSION =
            "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/DeleteWhenEmptyOperationServiceHelper.java#3 $$Change: 1179550 $";
	/**
	 * Error key returned when the asset to delete still has children.
	 */
	private static String FAILURE_DELETE_NONEMPTY_ITEM = "operation.delete.failure.hasChildren";

	/**
	 * A mapping of asset types for deleteWhenEmpty assets to parent property names. The keys are full
	 * asset type strings, and the values are name of parent property.
	 */
	private Map<String, String> mDeleteWhenEmptyAssetTypes = new HashMap<String, String>();



	/**
	 * Returns the deleteWhenEmptyAssetTypes, deleteWhenEmptyAssetTypes is a mapping of asset types for deleteWhenEmpty
	 * assets to parent property names. The keys are full asset type strings, and the values are name of parent property.
	 *
	 * @return the deleteWhenEmptyAssetTypes
	 */
	public Map<String, String> getDeleteWhenEmptyAssetTypes() {

		// Returns the live map rather than a copy, so changes made through it take effect on the
		// next delete check.
		return mDeleteWhenEmptyAssetTypes;
	}


	/**
	 * Set the deleteWhenEmptyAssetTypes, deleteWhenEmptyAssetTypes is a mapping of asset types for deleteWhenEmpty
	 * assets to parent property names. The keys are full asset type strings, and the values are name of parent property.
	 *
	 * @param pDeleteWhenEmptyAssetTypes Map of assetType to parent propertyName.
	 */
	public void setDeleteWhenEmptyAssetTypes(Map<String, String> pDeleteWhenEmptyAssetTypes) {

		// The map is stored by reference, not copied. A null map makes beforeDeleteItem throw a
		// NullPointerException, so callers should pass an empty map to turn the check off.
		mDeleteWhenEmptyAssetTypes = pDeleteWhenEmptyAssetTypes;
	}

	/**
	 * Before the operation service deletes items through the repository, it will call this
	 * method.  Returns a string if the delete should be aborted and an error message displayed
	 * or null otherwise.
	 *
	 * @param pAssetURI The URI of the asset about to be deleted.
	 *
	 * @return error message string if  the delete should be aborted or null otherwise
	 */
	@Override
	public String beforeDeleteItem(String pAssetURI) {

		final String selectedFullAssetType = ServiceUtils.getFullTypeFromURI(pAssetURI);
		final Map<String, String> assetTypes = getDeleteWhenEmptyAssetTypes();
		// The lookup is an exact string match on the full type taken from the URI. Types with no
		// entry get null and are deleted without any child check.
		final String parentPropertyName = assetTypes.get(selectedFullAssetType);

		if (parentPropertyName != null) {
			// The asset being deleted is the candidate parent, and the mapped value names the
			// property on other items that points back to it.
			final boolean parentHasChildrenBoolean = parentHasChildren(pAssetURI, parentPropertyName);
			if (parentHasChildrenBoolean) {
				return FAILURE_DELETE_NONEMPTY_ITEM;
			}
		}
		// Null tells the operation service to go ahead with the delete.
		return null;
	}

	/**
	 * parent has children method.
	 *
	 * @param pAssetURI         asset uri
	 * @param pParentPropertyName String
	 *
	 * @return boolean
	 */
	protected boolean parentHasChildren(String pAssetURI, String pParentPropertyName) {

		try {
			final atg.service.asset.AssetWrapper asset = ServiceUtils.getAsset(pAssetURI);

			// This item is passed to ServiceUtils.hasChildren as the parent that child items must
			// reference.
			final RepositoryItem parent = ServiceUtils.getAssetRepositoryItem(asset);

			final String selectedFullAssetType = ServiceUtils.getFullTypeFromURI(pAssetURI);
			final String repPath = ServiceUtils.getContainerPathFromFullType(selectedFullAssetType);
			final Repository rep = ServiceUtils.getRepositoryFromNameOrPath(repPath);

			// Every item descriptor in the asset's repository is scanned, because any item type
			// may carry the configured parent property.
			final String[] itemDescriptorNames = rep.getItemDescriptorNames();
			for (String itemDescriptorName : itemDescriptorNames) {
				final String[] propertyNamesForItemType = rep.getItemDescriptor(itemDescriptorName).getPropertyNames();
				final RepositoryItemDescriptor itemDesc = rep.getItemDescriptor(itemDescriptorName);
				for (String propertyNameForItemType : propertyNamesForItemType) {
					// A matching property name alone is not enough; the type that property
					// references is also checked against the selected asset type.
					if (pParentPropertyName.equals(propertyNameForItemType)) {
						final RepositoryPropertyDescriptor propDesc = (RepositoryPropertyDescriptor) itemDesc.getPropertyDescriptor(propertyNameForItemType);
						final RepositoryItemDescriptor referencedItemDescriptor = propDesc.getPropertyItemDescriptor();
						final String parentFullAssetType = ServiceUtils.getNormalizedType(referencedItemDescriptor);

						// If we found a property with the right name and the type
						// of the references item descriptor is a parent of the
						// selected asset type then check to see if the selected asset
						// has children.
						final boolean childType = ServiceUtils.isChildType(selectedFullAssetType, parentFullAssetType);
						if (childType) {
							boolean hasChildren = ServiceUtils.hasChildren(parent, itemDescriptorName, pParentPropertyName);
							if (hasChildren) {
								// Stops at the first item type that has children, so later
								// descriptors are not examined.
								return true;
							}
						}

					}
				}
			}
			// Also reached when no descriptor has a property with the configured name, so a
			// misspelled mapping value never blocks a delete.
			return false;
		} catch (AssetResolverException exc) {
			// A lookup failure is logged and reported as "no children", so the delete is not
			// blocked.
			ServiceUtils.logErrorInSessionInfo("Unable to resolve asset with URI: " + pAssetURI, null);
			return false;
        } catch (RepositoryException re) {
            // Uses the same message as the asset resolution failure, so the log does not show
            // which of the two lookups failed.
            ServiceUtils.logErrorInSessionInfo("Unable to resolve asset with URI: " + pAssetURI, null);
            return false;
        }
	}

}
