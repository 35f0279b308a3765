package atg.remote.assetmanager.editor.model;

/**
 * An CollectionPropertyColumnState represents the state of a single Item in an
 * AssetEditor
 *
 */
public class CollectionPropertyColumnState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/CollectionPropertyColumnState.java#4 $$Change: 1179550 $";
      
    /**
     * Column kinds stored in mType. The six values are distinct and start at 1, so the int default
     * 0 of a new instance matches none of them.
     */
    public static final int LIST_INDEX = 1;
    public static final int MAP_KEY = 2;
    public static final int ITEM_ID = 3;
    public static final int ITEM_DISPLAY_NAME = 4;
    public static final int SUB_PROPERTY = 5;
    public static final int VALUE = 6;

    private String mDisplayName;
    private String mPropertyName;
    private String mSubPropertyName;
    /**
     * Meant to hold one of the constants above, but setType accepts any int without checking it.
     */
    private int mType;
    private String mColumnClass;
    /**
     * Null until set; nothing in this class supplies fallback text.
     */
    private String mNullValueText;
    
    /**
     * Sets the display name of the Property
     *
     * @param pDisplayName
     *             the display name
     */
    public void setDisplayName(String pDisplayName) {
        mDisplayName = pDisplayName;
    }


    /**
     * Gets the display name of the Property
     *
     * @return the display name
     */
    public String getDisplayName() {
        return mDisplayName;
    }


    /**
     * Sets the name of the Property
     *
     * @param pPropertyName
     *             the name
     */
    public void setPropertyName(String pPropertyName) {
        mPropertyName = pPropertyName;
    }


    /**
     * Gets the name of the Property
     *
     * @return the name
     */
    public String getPropertyName() {
        return mPropertyName;
    }

    
    /**
     * Sets the name of the sub-property
     *
     * @param pSubPropertyName
     *             the name of the sub-property
     */
    public void setSubPropertyName(String pSubPropertyName) {
        mSubPropertyName = pSubPropertyName;
    }


    /**
     * Gets the name of the sub-property
     *
     * @return the name of the sub-property
     */
    public String getSubPropertyName() {
        return mSubPropertyName;
    }


    /**
     * Sets the type of the Property
     *
     * @param pType
     *             the type
     */
    public void setType(int pType) {
        // No range check is made, so values outside 1 to 6 are stored as given.
        mType = pType;
    }


    /**
     * Gets the type of the Property
     *
     * @return the type
     */
    public int getType() {
        return mType;
    }

    
    /**
     * Sets the class of the column
     *
     * @param pColumnClass
     *             the class
     */
    public void setColumnClass(String pColumnClass) {
        mColumnClass = pColumnClass;
    }


    /**
     * Gets the class of the column
     *
     * @return the class
     */
    public String getColumnClass() {
        return mColumnClass;
    }

    
    /**
     * Sets the text to display for null values
     *
     * @param pNullValueText
     *             the text
     */
    public void setNullValueText(String pNullValueText) {
        mNullValueText = pNullValueText;
    }


    /**
     * Gets the text to display for null values
     *
     * @return the text
     */
    public String getNullValueText() {
        return mNullValueText;
    }
}
