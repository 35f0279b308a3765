package atg.remote.assetmanager.editor.service.collection;

import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyColumnState;
import atg.remote.assetmanager.editor.model.CollectionPropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.editor.service.CollectionPropertyServiceInfo;
import atg.remote.assetmanager.editor.service.RepositoryAssetSynthPropertyServiceImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.web.viewmapping.MappedPropertyView;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A common superclass for services that work with collections of sub items
 * and need to display additional columns for these sub items that are not 
 * stored directly in the property value.
 * <p>
 * The Asset Manager Service contract requires the service to return only the objects that needs to go
 * into the collection, but some services need to display additional columns
 * that contain other information calculated based on the collection contents. Additional information
 * is required to calculate the values for these columns.
 * To enable the service to work directly with an object that contains all the necessary information,
 * the following methods of superclass have been overriden: retrievePropertyValue(), 
 * createCollectionPropertyServiceInfo(), createElementState().
 * In addition, the field mAuxiliaryDataMap has been added so the service method arguments do not need to
 * be changed to pass the intermediate value to the subclasses.
 * New methods getAuxiliaryDataMap(), and retrieveAdditionalDataForItem() have been
 * added to enable subclasses to provide the additional information needed to calculate values
 * for additional collection value columns.
 */
public abstract class ArbitraryElementDataCollectionPropertyService<T> extends
        RepositoryAssetSynthPropertyServiceImpl {

    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/collection/ArbitraryElementDataCollectionPropertyService.java#4 $$Change: 1179550 $";

    private AuxiliaryColumnGenerator<T>[] mAuxColumnsGenerators;

    /**
     * This maps a generator's property name to the generator. A later generator with the same name
     * replaces an earlier one here, but both stay in the array and both contribute columns.
     */
    protected Map<String, AuxiliaryColumnGenerator<T>> mGeneratorsMap = new ConcurrentHashMap<String, AuxiliaryColumnGenerator<T>>();

    /**
     * This holds the result of the most recent retrievePropertyValue call.
     * createCollectionPropertyState reads it afterwards, so the two must run in that order on this
     * instance.
     */
    protected Map<RepositoryItem, T> mAuxiliaryDataMap;

    /**
     * Assigns an array of objects that generates values for additional display columns
     * to this service.
     * See {@link AuxiliaryColumnGenerator}.
     * 
     * @param pColumnsGenerators
     */
    public void setAuxColumnGenerators(AuxiliaryColumnGenerator<T>[] pColumnsGenerators) {
        mAuxColumnsGenerators = pColumnsGenerators;
        // The map is cleared before rebuilding so generators from an earlier array do not linger.
        // A null array leaves it empty.
        mGeneratorsMap.clear();
        if (pColumnsGenerators == null) {
            return;
        }
        for (AuxiliaryColumnGenerator<T> generator : mAuxColumnsGenerators) {
            mGeneratorsMap.put(generator.getPropertyName(), generator);
        }
    }

    public AuxiliaryColumnGenerator<?>[] getAuxColumnGenerators() {
        return mAuxColumnsGenerators;
    }

    /**
     * Overriden to place the information returned from getAuxiliaryDataMap() into the field
     * so it does not need to be passed in method arguments.
     */
    @Override
    protected Object retrievePropertyValue(RepositoryItem pItem,
            String pPropertyName, DynamicPropertyDescriptor pDesc,
            PropertyDescriptorState pDescriptorState) {
        mAuxiliaryDataMap = getAuxiliaryDataMap(pItem, pPropertyName, pDesc, pDescriptorState);
        // No auxiliary data means a null property value.
        if (mAuxiliaryDataMap == null) {
            return null;
        }
        Collection<RepositoryItem> itemsForDisplaying = null;
        if (mAuxiliaryDataMap instanceof MultivalueMap) {
            // listOfKeys repeats an item once per value. An item with three values is displayed
            // three times, while a plain map yields each item once.
            itemsForDisplaying = ((MultivalueMap<RepositoryItem, T>) mAuxiliaryDataMap).listOfKeys();
        } else {
            itemsForDisplaying = mAuxiliaryDataMap.keySet();
        }
        return postRetrievalProcessing(itemsForDisplaying);
    }

    /**
     * Override this method if we need to perform any action with retrieved collection
     * before returning it to asset manager.
     *
     * @param pItemsForDisplaying
     * @return
     */
    protected Collection<RepositoryItem> postRetrievalProcessing(
            Collection<RepositoryItem> pItemsForDisplaying) {
        return pItemsForDisplaying;
    }

    /**
     * Returns the additional data that service will use on eas intermediate collection value item.
     * This method should return exactly the same objects that will be returned from
     * retrivePropertyValue() method call.
     * The one difference between retrivePropertyValue() and this method is that this method
     * returns the 'full data set', while retrivePropertyValue() returns the collection
     * that is a subset of the 'full data set' (for example the servce may filter out SKU items from the
     *  'full data set' by active state).
     *
     * @param pItem
     * @param pPropertyName
     * @param pDesc
     * @param pDescriptorState
     * @return
     */
    protected abstract Map<RepositoryItem, T> getAuxiliaryDataMap(RepositoryItem pItem,
            String pPropertyName, DynamicPropertyDescriptor pDesc,
            PropertyDescriptorState pDescriptorState);

    /**
     * This implementation returns instance of ArbitraryElementDataCollectionPropertyServiceInfo
     */
    @Override
    protected CollectionPropertyServiceInfo createCollectionPropertyServiceInfo() {
        return new ArbitraryElementDataCollectionPropertyServiceInfo<T>();
    }

    /**
     * Overriden to add descriptions of additional columns for naming/type information
     */
    @Override
    protected CollectionPropertyDescriptorState createCollectionPropertyDescriptorState(
            AssetEditorInfo pEditorInfo, String pPropertyName,
            RepositoryPropertyDescriptor pRepPropertyDescriptor,
            RepositoryItemDescriptor pComponentRepositoryItemDescriptor,
            MappedPropertyView pPropertyView) {
        CollectionPropertyDescriptorState propertyState = super
                .createCollectionPropertyDescriptorState(pEditorInfo,
                        pPropertyName,
                        pRepPropertyDescriptor,
                        pComponentRepositoryItemDescriptor,
                        pPropertyView);
        // Without generators the descriptor state is returned unchanged.
        if (getAuxColumnGenerators() == null) {
            return propertyState;
        }

        for (AuxiliaryColumnGenerator<?> auxColumnGenerator : getAuxColumnGenerators()) {
            CollectionPropertyColumnState state = auxColumnGenerator.createColumnState();
            // A generator that returns null contributes no column.
            if (state != null) {
                propertyState.getColumns().add(state);
            }
        }
        return propertyState;

    }

    /**
     * Retrives service info associated with the current run of the collection service.
     * 
     * @param pEditorInfo
     * @param pPropertyName
     * @return
     */
    @SuppressWarnings("unchecked")
    protected ArbitraryElementDataCollectionPropertyServiceInfo<T> getCurrentServiceInfo(
            AssetEditorInfo pEditorInfo, String pPropertyName) {
        Object serviceInfo = pEditorInfo.getAssetPropertyServiceData().get(
                pPropertyName);
        // A missing entry is null and fails this check too, so an IllegalStateException is thrown.
        if (!(serviceInfo instanceof ArbitraryElementDataCollectionPropertyServiceInfo)) {
            throw new IllegalStateException(
                    String
                            .format(
                                    "Collection service info %s for property %s must be a subclass of ArbitraryElementDataCollectionPropertyServiceInfo",
                                    serviceInfo, pPropertyName));
        }
        return (ArbitraryElementDataCollectionPropertyServiceInfo<T>) serviceInfo;
    }

    /**
     * Overriden to associate values of the intmeediate item with the generated state.
     * In addition, a copy of the intermediate data field is placed into the
     * current ArbitraryElementDataCollectionPropertyServiceInfo so we can use
     *  it to calculate additional columns when creating the element states.
     */
    @Override
    protected PropertyState createCollectionPropertyState(
            AssetEditorInfo pEditorInfo, String pPropertyName, Object pValue) {

        // A null value stores nothing. Later lookups for this UID see whatever was stored before,
        // or null.
        if (pValue != null) {
            // A MultivalueMap is cloned so the stored copy has its own read indexes, although its
            // value lists are shared with the source. A plain map is stored as the same instance.
            Map<RepositoryItem, T> container = mAuxiliaryDataMap instanceof MultivalueMap
                    ? ((MultivalueMap) mAuxiliaryDataMap).clone() : mAuxiliaryDataMap;

            // Data is kept per editor UID so that editors sharing one service info do not see each
            // other's rows.
            getCurrentServiceInfo(pEditorInfo, pPropertyName).setAdditionalData(pEditorInfo.getUID(),
                    container);
        }


        return super.createCollectionPropertyState(pEditorInfo, pPropertyName,
                pValue);
    }

    /** 
     * Overriden to supply additional column 
     * information to the generators before the super implementaion of this method is called.
     * Then the genrators are called to get the actual information for display in the collection table.
     */
    @Override
    protected Map createElementState(AssetEditorInfo pEditorInfo,
            String pPropertyName, List<CollectionPropertyColumnState> pColumnData,
            int pIndex, Object pValue, Object pKey) {

        Map<RepositoryItem, T> container = getCurrentServiceInfo(pEditorInfo,
                pPropertyName).getAdditionalData(pEditorInfo.getUID());
        // With a MultivalueMap, each call takes the next value for the item. A repeated item
        // therefore gets its values in order, one per row.
        T auxiliaryData = retrieveAdditionalDataForItem(container, pValue);
        // Generators keep the data as instance state, which getSubPropertyColumnValue reads. It is
        // set before super builds the row. A null result also clears the previous row's data.
        for (AuxiliaryColumnGenerator<T> generator : mGeneratorsMap.values()) {
            generator.setAuxiliaryData(auxiliaryData);
        }
        Map<String, Object> state = super.createElementState(pEditorInfo,
                pPropertyName, pColumnData, pIndex, pValue, pKey);
        // Generators run after super, so their entries overwrite any super entry under the same
        // property name.
        for (AuxiliaryColumnGenerator<T> generator : mGeneratorsMap.values()) {
            generator.updateElementState(state);
        }
        return state;

    }

    @Override
    protected Object getSubPropertyColumnValue(RepositoryItem pItem,
            CollectionPropertyColumnState pColumnState) {
        // Columns without a generator fall back to the normal sub-property lookup.
        if (!mGeneratorsMap.containsKey(pColumnState.getPropertyName())) {
            return super.getSubPropertyColumnValue(pItem, pColumnState);
        }
        AuxiliaryColumnGenerator<T> generator = mGeneratorsMap.get(pColumnState.getPropertyName());
        return generator.getCoumnDataForDisplay();
    }

    /** 
     * Method that retrieves the additional data associated with item value.
     * 
     * @param pContainer
     * @param pItem
     *  
     * @return
     */
    protected T retrieveAdditionalDataForItem(Map<RepositoryItem, T> pContainer, Object pItem) {

        // A null container yields null data for every item.
        return pContainer != null ? pContainer.get(pItem) : null;
    }

    @Override
    public CollectionEditorReturnState getAllCollectionItems(AssetEditorInfo pEditorInfo, String pPropertyName) {
        // This first call only checks the service info type and throws if it is wrong. Its result
        // is not used.
        getCurrentServiceInfo(pEditorInfo, pPropertyName);
        Map<RepositoryItem, T> dataForAdditionalColumns = getCurrentServiceInfo(pEditorInfo,
                pPropertyName).getAdditionalData(pEditorInfo.getUID());
        // The read indexes are reset so that listing all items starts again from each item's first
        // value.
        if (dataForAdditionalColumns instanceof MultivalueMap) {
            ((MultivalueMap<RepositoryItem, T>) dataForAdditionalColumns).resetAccessHistory();
        }
        return super.getAllCollectionItems(pEditorInfo, pPropertyName);
    }
}
