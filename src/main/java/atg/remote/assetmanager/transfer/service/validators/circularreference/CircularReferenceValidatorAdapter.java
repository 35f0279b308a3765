/*
 * Checks a collection-valued asset property for edits that would create a circular reference
 * before the asset is saved. validate reads the submitted ids and resolves the edited item, using
 * a transient item when the asset is new. It then looks up the reference definition for the
 * property and turns each id into a repository item through convertAssetIdsToItems. Those items go
 * to CircularReferenceValidator together with a map of child-to-parent links among transient
 * items. Ids with no stored item become transient items from one TransientRepositoryItemsStorage,
 * and updateTransientHierarchy records their links so the check can follow edges that exist only
 * in the pending edit. The item, new-item id and asset type must be set before validate; the
 * storage and the hierarchy map last as long as the instance.
 */
package atg.remote.assetmanager.transfer.service.validators.circularreference;

import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.service.validators.CircularReferenceValidator;
import atg.remote.assetmanager.editor.service.validators.ReferenceInfo;
import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.remote.assetmanager.transfer.service.validators.CollectionFieldValidator;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class validates possibility of saving asset field with collection of
 * values which can lead to circular reference in repository. All values from
 * this field are converted to RepositoryItem instances and validated with
 * CircularReferenceValidator class. Values which are not present in
 * repository are represented by transient RepositoryItem objects.
 */
public class CircularReferenceValidatorAdapter
        extends CollectionFieldValidator {
    public static String CLASS_VERSION = 
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/circularreference/CircularReferenceValidatorAdapter.java#4 $$Change: 1179550 $";

    /**
     * Performs the actual cycle check; validate calls it without a null check, so it must be set
     * first.
     */
    private CircularReferenceValidator mCRV;

    /**
     * @return the cRV
     */
    public CircularReferenceValidator getCircularReferenceValidator() {
        return mCRV;
    }

    /**
     * @param pCRV the cRV to set
     */
    public void setCircularReferenceValidator(CircularReferenceValidator pCRV) {
        this.mCRV = pCRV;
    }

    /**
     * @param pItem the item to set
     */
    public void setItem(RepositoryItem pItem) {
        this.mItem = pItem;
    }

    /**
     * @param pNewItemId new item id
     */
    public void setNewItemId(String pNewItemId) {
        this.mNewItemId = pNewItemId;
    }

    /**
     * @param pAssetType the assetType to set
     */
    public void setAssetType(String pAssetType) {
        this.mAssetType = pAssetType;
    }

    /**
     * Item being edited; null means the asset is new and not yet stored, and then mNewItemId and
     * mAssetType describe it. validate clears it once the check has run, so it has to be set again
     * before the next call.
     */
    private RepositoryItem mItem;

    private String mNewItemId;
    
    private String mAssetType;
    
    /**
     * One storage per adapter, so the same id and asset type give back the same transient object
     * across calls, which lets map lookups and the validator match them.
     */
    private TransientRepositoryItemsStorage mTRIS = 
        new TransientRepositoryItemsStorage();

    /**
     * Maps each child item to the parents it gains through links that involve transient items;
     * filled by updateTransientHierarchy, passed to the validator and never cleared.
     */
    private Map<RepositoryItem, List<RepositoryItem>> mTransientHierarchy =
        new HashMap<RepositoryItem, List<RepositoryItem>>();

    @Override
    protected ValidationResult validate() {
        // process multiple value field, falling back to a single entry value
        String[] references = getComponentValues();
        // With no multi-value input, falls back to the single value: an empty component list with
        // value " prod1 " checks just "prod1", and a blank value has nothing to check.
        if (getComponentValues() == null || references.length == 0) {
            String singleId = getValue();
            if (singleId == null || singleId.trim().length() == 0) {
                return ValidationResult.SUCCESS;
            }
            references = new String[] {
                singleId.trim()
            };
        }
        // A new asset is represented by a transient item built from its new id and type; with no
        // id there is nothing to link, so the check passes.
        boolean currentItemIsTransient = mItem == null;
        if (currentItemIsTransient) {
            if (StringUtils.isBlank(mNewItemId)) {
                return ValidationResult.SUCCESS;
            }
            mItem = mTRIS.getRepopsitoryItem(mNewItemId, mAssetType);
        }
        String normalizedType = "";
        try {
            // If the type cannot be read, the error is logged and the lookup below proceeds with
            // the empty string.
            normalizedType = ServiceUtils.getNormalizedType(mItem);
        } catch (RepositoryException e) {
            ServiceUtils.logErrorInSessionInfo(
                    "Can't norminize type for item with id "
                            + mItem.getRepositoryId(), e);
        }
        // The definition gives the referent type and whether the property links child to parent
        // (reverse); a property with no definition is not checked for cycles and passes.
        ReferenceInfo ri = CircularReferenceValidator.getPropertyListDefinition(
                normalizedType, getPropertyDescriptor().getName());
        if (ri == null) {
            return ValidationResult.SUCCESS;
        }

        boolean isChildToParentLink = ri.isReverse();
        List<RepositoryItem> componentValues = 
            convertAssetIdsToItems(references, ri.getReferentType(), 
                    isChildToParentLink);
        // Only a transient edited item needs its links recorded here, because the stored
        // repository knows nothing about it; values already recorded as transient in
        // convertAssetIdsToItems get their link appended a second time.
        if (currentItemIsTransient){
            for (RepositoryItem componentValue : componentValues) {
                updateTransientHierarchy(componentValue, isChildToParentLink);
            }
        }

        boolean notValid = !mCRV.validate(mItem, getPropertyDescriptor()
                .getName(), componentValues, mTransientHierarchy);
        // Reset so that a later call without setItem treats the asset as new instead of reusing
        // this item.
        mItem = null;
        if (notValid) {
            setMessage(AssetManagerResources.format("error.circularReference",
                    ServletUtil.getCurrentRequest()));
            return ValidationResult.FAILURE;
        }
        return ValidationResult.SUCCESS;
    }

    /**
     * Builds the item list in the same order as pIds. The repository is found in Nucleus from the
     * container path of the referent type and then unwrapped. Each id that is not found, or whose
     * lookup throws, is replaced by a transient item from the shared storage, and that item's link
     * is recorded in the hierarchy. If the descriptor lookup fails, the error is logged and every
     * item lookup runs with a null descriptor name.
     */
    private List<RepositoryItem> convertAssetIdsToItems(
            String[] pIds, String pChildFullType, boolean isChildToParentLink) {
        List<RepositoryItem> result = new LinkedList<RepositoryItem>();
        Repository rep = (Repository) Nucleus.getGlobalNucleus()
                    .resolveName(
                            ServiceUtils
                                    .getContainerPathFromFullType(pChildFullType));
        rep = ServiceUtils.getUnwrappedRepository(rep);
        String ridName = null;
        try {
            ridName = ServiceUtils.getItemDescriptor(pChildFullType, true)
                    .getItemDescriptorName();
        } catch (RepositoryException e) {
            ServiceUtils
                    .logErrorInSessionInfo(
                            "Can't get item descriptor for asset type "
                                    + pChildFullType, e);
        }
        for (String itemId : pIds) {
            RepositoryItem item = null;
            try {
                item = rep.getItem(itemId, ridName);
            } catch (RepositoryException e) {
                StringBuilder message = new StringBuilder(
                        "Can't get item by id ");
                message.append(itemId);
                message.append("and descriptor name ");
                message.append(ridName);
                ServiceUtils.logErrorInSessionInfo(message.toString(), e);
            }
            if (item != null) {
                result.add(item);
            } else {
                RepositoryItem transientItem = 
                    mTRIS.getRepopsitoryItem(itemId, pChildFullType);
                result.add(transientItem);
                updateTransientHierarchy(transientItem, isChildToParentLink);
            }
        }
        return result;
    }

    /**
     * Records one parent link for a child. For a forward link the edited item is the parent, so
     * editing A to hold B adds A to the list for B; for a reverse link it adds B to the list for
     * A. Lists are created on first use and duplicates are kept.
     */
    private void updateTransientHierarchy(RepositoryItem pComponentValue, 
            boolean isChildToParentLink) {
        //we will try to find new item and pComponentValue in transientHierarchy 
        //and save it there
        RepositoryItem parent = null;
        RepositoryItem child = null;
        if (isChildToParentLink){
            parent = pComponentValue;
            child = mItem;
        } else {
            parent = mItem;
            child = pComponentValue;
        }
        List<RepositoryItem> deps = mTransientHierarchy.get(child);
        if (deps == null){
            deps = new LinkedList<RepositoryItem>();
            mTransientHierarchy.put(child, deps);
        }
        deps.add(parent);
    }
}
