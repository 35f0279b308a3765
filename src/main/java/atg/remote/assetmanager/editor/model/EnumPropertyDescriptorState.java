package atg.remote.assetmanager.editor.model;

/**
 * An EnumPropertyDescriptorState holds the meta data about a ATG platform enumerated property
 * enumeration in an AssetEditor
 *
 */
public class EnumPropertyDescriptorState extends PropertyDescriptorState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/EnumPropertyDescriptorState.java#4 $$Change: 1179550 $";
  
  /**
   * Codes, values and localized values line up by array index, and no length check is made between
   * them.
   */
  private Object[] mEnumeratedCodes;

  private String[] mEnumeratedValues;
  
  /**
   * Defaults to false, so unless it is set, the value rather than the code is what gets saved.
   */
  private boolean mUseCodeForValue;

  /**
   * Null until set; nothing here falls back to mEnumeratedValues when it is absent.
   */
  private String[] mLocalizedEnumeratedValues;

  /**
   * Set the enumerated codes, where the values are an array of values which are part of the enumeration
   * @param pEnumeratedCodes -
   *               the array of enumerated codes.  Can contain strings, doubles or ints
   */
  public void setEnumeratedCodes(Object[] pEnumeratedCodes) {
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

  /**
   * If this is set to true, we will use the corresponding enum code 
   * for the value (ie: the value will be stored as an integer in the database).  
   * The mEnumeratedValues element will be used to display values to the user.
   * 
   * An example would be, if there is a property called 'booleanInt' with codes
   * 0,1 and values True, False.  If mUseCodeForValue is true, and
   * 0 is selected in the combo, then the asset property will be updated to 
   * value 0, instead of "True", which is the normal behavior when not using codes for values.
   * @param pUseCodeForValue
   *               if true, then the corresponding enum code will be used instead of the enum value when saving
   */
  public void setUseCodeForValue(boolean pUseCodeForValue) {
    // With codes {10, 20} and values {"Low", "High"}, picking the second entry saves 20 when this
    // is true and "High" when it is false.
    mUseCodeForValue = pUseCodeForValue;
  }


  /**
   * Gets whether to use the code for the value setting
   */
  public boolean getUseCodeForValue() {
    return mUseCodeForValue;
  }

  /**
   * Set the localized enumerated values, which will correspond to the enumerated
   * codes.  These are used as the text in the combo box on the UI.
   * @param pLocalizedEnumeratedValues
   *               an array of values to be used in an enumeration
   */
  public void setLocalizedEnumeratedValues(String[] pLocalizedEnumeratedValues) {
    mLocalizedEnumeratedValues = pLocalizedEnumeratedValues;
  }


  /**
   * Gets the localized enumerated values value
   */
  public String[] getLocalizedEnumeratedValues() {
    return mLocalizedEnumeratedValues;
  }


}
