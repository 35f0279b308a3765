package atg.remote.assetmanager.editor.service.collection;

import atg.core.i18n.MultiBundleFormatter;
import atg.remote.assetmanager.editor.model.CollectionPropertyColumnState;
import atg.servlet.ServletUtil;

import java.util.Map;

/**
 * Generates values for an arbitrary column in a collection that is not bound
 * directly to property of collection elements. A service that uses collections
 * of arbitrary objects created using additional information can use an instance of this class
 *  to display a column containing values calculated using this information
 * <p> 
 *
 * Helper class to add Collection Property Column and Property Data.
 *
 */
public abstract class AuxiliaryColumnGenerator<T> {
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/collection/AuxiliaryColumnGenerator.java#4 $$Change: 1179550 $";

    private String mPropertyName;

    private String mColumnNameResource;

    private MultiBundleFormatter mFormatter;

    /**
     * This holds the data for the row currently being built. The service replaces it before each
     * element, with null when the element has none.
     */
    private T mAuxiliaryData;

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String pPropertName) {
        mPropertyName = pPropertName;
    }

    public String getColumnNameResource() {
        return mColumnNameResource;
    }

    /**
     * Specifies the resource bundle key, which the service needs to use to get
     * the name of the column.
     */
    public void setColumnNameResource(String pColumnNameResource) {
        mColumnNameResource = pColumnNameResource;
    }

    public MultiBundleFormatter getFormatter() {
        return mFormatter;
    }

    public void setFormatter(MultiBundleFormatter pFormatter) {
        mFormatter = pFormatter;
    }

    public T getAuxiliaryData() {
        return mAuxiliaryData;
    }

    public void setAuxiliaryData(T pAuxiliaryData) {
        mAuxiliaryData = pAuxiliaryData;
    }

    /**
     * Generates a CollectionPropertyColumnState instance for the column based
     * on values of its properties and local environment. This method exists
     * because sometimes it may be necessary to make a decision whether a column
     * needs to be generated at all or not based on request parameters.
     *
     * @return
     */
    public CollectionPropertyColumnState createColumnState() {
        // This implementation never returns null. The service skips a null state, so an override
        // can return null to omit the column.
        CollectionPropertyColumnState columnState = new CollectionPropertyColumnState();
        columnState.setType(CollectionPropertyColumnState.SUB_PROPERTY);
        columnState.setPropertyName(mPropertyName);
        columnState.setDisplayName(getColumnDisplayName());
        return columnState;
    }

    /**
     * Adds the value for auxiliary column to the state of collection element (row)
     * This method handles the situation when the 'transient' field returned by
     * getAuxiliaryData() is null by leaving the state unchanged.
     * @param pState
     */
    public void updateElementState(Map<String, Object> pState) {
        // When there is no data, the row gets no entry for this column, not even a null one.
        if (mAuxiliaryData == null) {
            return;
        }
        pState.put(getPropertyName(),
                getCoumnDataForDisplay());
    }

    public String getColumnDisplayName() {
        // Without a formatter, the raw resource key is used as the column's display name.
        return getFormatter() != null ? getFormatter().format(getColumnNameResource(),
                ServletUtil.getCurrentRequest()) : getColumnNameResource();
    }

    /**
     * Return value to be injected into corresponding column of the collection table.
     * 
     * @return
     */
    public abstract Object getCoumnDataForDisplay();


}
