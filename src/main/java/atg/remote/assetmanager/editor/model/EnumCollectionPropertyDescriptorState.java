package atg.remote.assetmanager.editor.model;

/**
 * An EnumCollectionPropertyDescriptorState holds the meta data about a single
 * List or Map in an AssetEditor
 *
 */
public class EnumCollectionPropertyDescriptorState 
  extends CollectionPropertyDescriptorState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/EnumCollectionPropertyDescriptorState.java#4 $$Change: 1179550 $";
  
  /**
   * Codes and values are matched by array index. Nothing here checks that both arrays are set or
   * that they have the same length.
   */
  private Object[] mEnumeratedCodes;

  private String[] mEnumeratedValues;

  /**
   * Set the enumerated codes, where the values are an array of values which are part of the enumeration
   * @param pEnumeratedCodes -
   *               the array of enumerated codes.  Can contain strings, doubles or ints
   */
  public void setEnumeratedCodes(Object[] pEnumeratedCodes) {
    // Stored by reference, so later changes to the caller's array show through the getter.
    mEnumeratedCodes = pEnumeratedCodes;
  }


  /**
   * Gets the enumerated codes
   */
  public Object[] getEnumeratedCodes() {
    return mEnumeratedCodes;
  }


  /**
   * Set the enumerated values, which will correspond to the enumerated
   * codes.  These are used as the text in the combo box on the UI.
   * @param pEnumeratedValues
   *               an array of values to be used in an enumeration
   */
  public void setEnumeratedValues(String[] pEnumeratedValues) {
    mEnumeratedValues = pEnumeratedValues;
  }


  /**
   * Gets the enumerated values value
   */
  public String[] getEnumeratedValues() {
    return mEnumeratedValues;
  }


}
