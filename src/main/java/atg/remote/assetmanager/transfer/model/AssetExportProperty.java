package atg.remote.assetmanager.transfer.model;

/**
 * This class is intended to denote a property part of this
 * set for export. In addition, this class is used in generating
 * headers for the export process (so that multi-valued
 * properties in particular can be correctly identified).
 * 
 * This object will be mostly just String values
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetExportProperty.java#4 $$Change: 1179550 $
 */
public class AssetExportProperty {


  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/AssetExportProperty.java#4 $$Change: 1179550 $";

  private String mType;
  private String mName;
  private String mDisplayName;
  private boolean mMultiValued;

  public AssetExportProperty() {
    super();
  }

  /**
   * Constructs a new property 
   * @param pType
   * @param pName
   */
  public AssetExportProperty(String pType, String pName) {
    // Leaves value and display name null and multiValued false.
    mType = pType;
    mName = pName;
  }

  /**
   * Constructs a new property 
   * @param pType
   * @param pName
   * @param pValue
   */
  public AssetExportProperty(String pType, String pName, String pValue) {
    // Display name stays null and multiValued stays false.
    mType = pType;
    mName = pName;
    mValue = pValue;
  }
  /**
   * @return the type
   */
  public String getType() {
    return mType;
  }

  /**
   * @param pType the type to set
   */
  public void setType(String pType) {
    mType = pType;
  }

  /**
   * @return the name
   */
  public String getName() {
    return mName;
  }

  /**
   * @param pName the name to set
   */
  public void setName(String pName) {
    mName = pName;
  }

  /**
   * @return the displayName
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * @param pDisplayName the displayName to set
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /**
   * @return the multiValued
   */
  public boolean isMultiValued() {
    return mMultiValued;
  }

  /**
   * @param pMultiValued the multiValued to set
   */
  public void setMultiValued(boolean pMultiValued) {
    mMultiValued = pMultiValued;
  }

  /**
   * Set only through the three-argument constructor or setValue, and null otherwise.
   */
  private String mValue;
  
  /**
   * @return the value
   */
  public String getValue() {
    return mValue;
  }

  /**
   * @param pValue the value to set
   */
  public void setValue(String pValue) {
    mValue = pValue;
  }
}
