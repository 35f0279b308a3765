package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;

import java.util.Collection;

/**
 *
 * This service implementation updates a parent relationship.  The
 * property whose value is passed to this service is the child, but
 * we are sort of upside down in terms of creation.  The parent needs to be a
 * property on the child and hence as a result, when the child is updated, we need
 * to add that child to the parent.
 */

public class ReverseSinglePropertyServiceImpl
        extends RepositoryAssetPropertyServiceImpl {
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/ReverseSinglePropertyServiceImpl.java#5 $$Change: 1197398 $";
    
    /* Markers to indicate adding or removing a property from the reverse item */
    private final static String UPDATE_PROPERTY_VALUE = "update";
    private final static String REMOVE_PROPERTY_VALUE = "remove";
    
    /** Name of property that the reverse relationship should exist on **/
    private String mReversePropertyName;

    public void setReversePropertyName(String pReversePropertyName)
    {
        mReversePropertyName = pReversePropertyName;
    }

    public String getReversePropertyName()
    {
        return mReversePropertyName;
    }
    
    /** Boolean indicating that when the reverse parent child property is a single property, 
     * we should clear it out in the case of the user clearing this property (or changing the value)
     */
    private boolean mRemoveParentProperty = true;
    
    /**
     * Sets whether removing a parent to a child should remove the property on the child.
     * 
     * @param pRemoveParentProperty
     */
    public void setRemoveParentProperty(boolean pRemoveParentProperty) {
        mRemoveParentProperty = pRemoveParentProperty;
    }
    
    /**
     * Returns whether removing a parent to a child should remove the property on the child.
     * Only applicable with single property loading.
     */
    public boolean getRemoveParentProperty() {
        return mRemoveParentProperty;
    }

    /**
     * Adds the current asset's id to, or removes it from, the reverse property of the given item
     * and saves the item.
     * @param pEditorInfo
     * @param pReverseItem
     * @param reversePropName
     * @param pOperation
     */
    protected void updateItem(AssetEditorInfo pEditorInfo, MutableRepositoryItem pReverseItem, String reversePropName, String pOperation)
    {
        try
        {
            // A reverse property name that the item's descriptor does not define means nothing is
            // changed and nothing is saved.
            RepositoryItemDescriptor rid = pReverseItem.getItemDescriptor();
            DynamicPropertyDescriptor propDescriptor = rid.getPropertyDescriptor(reversePropName);

            if (propDescriptor != null) {

                AssetWrapper parentAsset = pEditorInfo.getAssetWrapper();
                String parentId = parentAsset.getId();

                Object reverseValue = pReverseItem.getPropertyValue(reversePropName);
                // A multi-valued reverse property is edited only when its value is a Collection of
                // String components. Any other shape is left as is, but the item is still saved
                // below.
                if (propDescriptor.isMultiValued()) {
                    if (reverseValue instanceof Collection) {
                        Collection coll = (Collection) reverseValue;

                        if (propDescriptor.getComponentPropertyType().getName().equals("java.lang.String")) {
                            if (pOperation.equals(UPDATE_PROPERTY_VALUE)) {
                                // The contains check keeps the parent id from being added twice.
                                // The read-only warning is raised only when an add would actually
                                // happen.
                                if (!coll.contains(parentId)) {
                                    if (SecurityUtils.isReadonlyItem(pReverseItem)) {
                                        String error = AssetManagerResources.format("ReversePropertyServiceImpl.error.noWritePermission",
                                                pReverseItem.getItemDisplayName(),
                                                ServletUtil.getCurrentRequest());
                                        pEditorInfo.getAssetService().addWarning(error);
                                    } else
                                    {
                                        // The collection returned by getPropertyValue is mutated
                                        // in place. setPropertyValue is never called in the
                                        // multi-valued case.
                                        coll.add(parentId);
                                    }
                                }
                            } else if (getRemoveParentProperty() && pOperation.equals(REMOVE_PROPERTY_VALUE)) {
                                if (SecurityUtils.isReadonlyItem(pReverseItem)) {
                                    String error = AssetManagerResources.format("ReversePropertyServiceImpl.error.noWritePermission",
                                            pReverseItem.getItemDisplayName(),
                                            ServletUtil.getCurrentRequest());
                                    pEditorInfo.getAssetService().addWarning(error);
                                } else {
                                    // Collection.remove drops one occurrence, and does nothing if
                                    // the id is absent.
                                    coll.remove(parentId);
                                }
                            }



                        }
                    }
                } else {
                    // Check if this is a string and if it is null or not null setting appropriately.
                    if (propDescriptor.getPropertyType().getName().equals("java.lang.String")) {
                        // An update overwrites whatever parent id the single-valued reverse
                        // property held before.
                        if (pOperation.equals(UPDATE_PROPERTY_VALUE)) {

                            if (SecurityUtils.isReadonlyItem(pReverseItem)) {
                                String error = AssetManagerResources.format("ReversePropertyServiceImpl.error.noWritePermission",
                                        pReverseItem.getItemDisplayName(),
                                        ServletUtil.getCurrentRequest());
                                pEditorInfo.getAssetService().addWarning(error);
                            } else {
                                pReverseItem.setPropertyValue(reversePropName, parentId);
                            }
                        }  else if (getRemoveParentProperty() && pOperation.equals(REMOVE_PROPERTY_VALUE)) {

                            if (SecurityUtils.isReadonlyItem(pReverseItem)) {
                                String error = AssetManagerResources.format("ReversePropertyServiceImpl.error.noWritePermission",
                                        pReverseItem.getItemDisplayName(),
                                        ServletUtil.getCurrentRequest());
                                pEditorInfo.getAssetService().addWarning(error);
                            } else {
                                pReverseItem.setPropertyValue(reversePropName, null);
                            }

                        }

                    }
                }


                // The save runs whenever the descriptor exists, even if a read-only warning was
                // issued or nothing changed.
                MutableRepository reverseRepository = (MutableRepository) pReverseItem.getRepository();
                reverseRepository.updateItem(pReverseItem);

            }
        }
        catch (RepositoryException re)
        {
            // Repository failures are printed and rethrown unchecked to the caller.
            re.printStackTrace();
            throw new RuntimeException(re);
        }
    }
    
    /**
     * Overriding the applyItemPropertyUpdate to handle reverse item property updates
     */
    @Override
    protected void applyItemPropertyUpdate(AssetEditorInfo pEditorInfo, MutableRepositoryItem pItem, PropertyUpdate pUpdate) {

        // When no reverse property name is configured, the reverse update is skipped and only
        // the forward update is applied.
        String reversePropName = getReversePropertyName();

        if (!StringUtils.isEmpty(reversePropName))
        {
            
            Object updateVal = pUpdate.getPropertyValue();     
            // Only a String value or null triggers reverse handling. Any other value type goes
            // straight to the super call below.
            if (updateVal instanceof String) {
                String updateValue = (String) pUpdate.getPropertyValue();
                try
                {
                    // The String value is handed to the asset resolver as a reference to the item
                    // that must point back to this asset.
                    AssetWrapper reverseAsset = AssetUtils.getAssetResolver().resolveAsset(updateValue);
                    MutableRepositoryItem reverseItem = (MutableRepositoryItem) reverseAsset.getAsset();
                    // A changed value detaches this asset from the item it pointed to before.
                    RepositoryItem oldItem = (RepositoryItem) ((RepositoryItem) pEditorInfo.getAssetWrapper().getAsset())
                            .getPropertyValue(pUpdate.getPropertyName());
                    if (oldItem != null && !oldItem.getRepositoryId().equals(reverseItem.getRepositoryId()))
                        updateItem(pEditorInfo, (MutableRepositoryItem) oldItem, reversePropName, REMOVE_PROPERTY_VALUE);
                    updateItem(pEditorInfo, reverseItem, reversePropName, UPDATE_PROPERTY_VALUE);
                }
                catch (AssetResolverException e)
                {
                    // Resolver failures are only printed. The forward update is still applied by
                    // the super call below.
                    e.printStackTrace();
                }
            } else if (updateVal == null) {
                
                /* This is a use case where the user has cleared out a single 
                 * value property that is associated to a single value property on a parent item. */
                
                AssetWrapper parentItem = pEditorInfo.getAssetWrapper();
                // This reads the value the asset holds before super.applyItemPropertyUpdate runs
                // below, which is the parent being detached.
                RepositoryItem item = (RepositoryItem) parentItem.getAsset();
                
                RepositoryItem parentProperty = (RepositoryItem) item.getPropertyValue(pUpdate.getPropertyName());
                MutableRepositoryItem reverseItem = (MutableRepositoryItem) parentProperty;
                
                // A value that is already empty has no item to detach.
                if (reverseItem != null)
                    updateItem(pEditorInfo, reverseItem, reversePropName, REMOVE_PROPERTY_VALUE);
                
            }

        }

        // The reverse item is updated and saved before the forward property is applied.
        super.applyItemPropertyUpdate(pEditorInfo, pItem, pUpdate);
    }

}
