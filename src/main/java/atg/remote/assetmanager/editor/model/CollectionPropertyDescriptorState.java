package atg.remote.assetmanager.editor.model;

import java.util.List;

/**
 * An CollectionPropertyDescriptorState holds the meta data about a single
 * List or Map in an AssetEditor
 *
 */
public class CollectionPropertyDescriptorState extends PropertyDescriptorState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/CollectionPropertyDescriptorState.java#4 $$Change: 1179550 $";

    /**
     * Null until setColumns is called, unlike the list fields elsewhere in this package that start
     * as empty lists.
     */
    private List<CollectionPropertyColumnState> mColumns;

    /**
     * Defaults to 0, and the setter applies no lower or upper bound.
     */
    private int mPageSize;
    /**
     * The three kind flags are independent booleans. This class does not keep them mutually
     * exclusive, and a new instance reports none of list, map or set.
     */
    private boolean mIsList;
    private boolean mIsMap;
    private boolean mIsSet;
    private boolean mRemoveNullValues;
    private boolean mProhibitDuplicates;
    /**
     * Defaults to false, which by the setter's description leaves security to the parent object.
     */
    private boolean mCheckChildItemsSecurity;

    /**
     * Store the column descriptions of the collection
     *
     * @param pColumns
     *             the columns
     */
    public void setColumns(List<CollectionPropertyColumnState> pColumns) {
        // The caller's list is kept by reference, so later edits to it show through getColumns.
        mColumns = pColumns;
    }


    /**
     * Gets the column descriptions of the collection
     *
     * @return the columns
     */
    public List<CollectionPropertyColumnState> getColumns() {
        return mColumns;
    }


    /**
     * Set the maximum number of items to display on a single page
     *
     * @param pPageSize
     *            the number of items on a page
     */
    public void setPageSize(int pPageSize) {
        mPageSize = pPageSize;
    }
    
    
    /*
     * Gets the maximum number of items to display on a single page
     * 
     * @return the number of items on a page
     */
    public int getPageSize() {
        return mPageSize;
    }


    /**
     * Sets whether this is a List Collection
     *
     * @param pIsList
     *             True if this is a List Collection
     */
    public void setIsList(boolean pIsList) {
        mIsList = pIsList;
    }


    /**
     * Tests whether this is a List Collection
     *
     * @return True if this is a List Collection
     */
    public boolean getIsList() {
        // Because the getter is named getIsList, the bean property name is isList rather than
        // list. Renaming it changes that name for anything that binds by property.
        return mIsList;
    }


    /**
     * Sets whether this is a Map Collection
     *
     * @param pIsMap
     *             True if this is a Map Collection
     */
    public void setIsMap(boolean pIsMap) {
        mIsMap = pIsMap;
    }


    /**
     * Tests whether this is a Map Collection
     *
     * @return True if this is a Map Collection
     */
    public boolean getIsMap() {
        return mIsMap;
    }


    /**
     * Sets the property to be a Set collection
     *
     * @param pIsSet
     *             True if this is a Set Collection
     */
    public void setIsSet(boolean pIsSet) {
        mIsSet = pIsSet;
    }


    /**
     * Tests whether this is a Set Collection
     *
     * @return True if this is a Set Collection
     */
    public boolean getIsSet() {
        return mIsSet;
    }

    /**
     * Sets the property value to automatically remove null items
     *
     * @param pRemoveNullValues
     *             True if we should automatically remove null items
     */
    public void setRemoveNullValues(boolean pRemoveNullValues) {
        mRemoveNullValues = pRemoveNullValues;
    }

    /**
     * Tests whether we should automatically remove null items
     *
     * @return True if we should automatically remove null items
     */
    public boolean getRemoveNullValues() {
        return mRemoveNullValues;
    }

    /**
     * Sets the property value to prohibit duplicates
     *
     * @param pProhibitDuplicates
     *             True if we should prohibit duplicates
     */
    public void setProhibitDuplicates(boolean pProhibitDuplicates) {
        mProhibitDuplicates = pProhibitDuplicates;
    }

    /**
     * Tests whether we should prohibit duplicates
     *
     * @return True if we should prohibit duplicates
     */
    public boolean getProhibitDuplicates() {
        return mProhibitDuplicates;
    }

    /**
     * Sets whether updates to child items of this collections should be 
     * subjected to security out-of-the-box.  False indicates that the parent
     * object is responsible for security.
     *
     * @param pCheckChildItemsSecurity
     *             Whether we should apply security to child items
     */
    public void setCheckChildItemsSecurity(boolean pCheckChildItemsSecurity) {
        mCheckChildItemsSecurity = pCheckChildItemsSecurity;
    }

    /**
     * Whether we should apply security to child items 
     *
     * @return True if we should apply security to child items
     */
    public boolean getCheckChildItemsSecurity() {
        return mCheckChildItemsSecurity;
    }

}
