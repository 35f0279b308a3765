// Stand-in for the repository's enumerated property: options (value and code); the item holds the value, or the
// code when useCodeForValue is set.
package atg.adapter.gsa;

import atg.repository.EnumeratedPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class EnumPropertyDescriptor extends GSAPropertyDescriptor implements EnumeratedPropertyDescriptor {
  private final List<String> mValues = new ArrayList<>();
  private final List<Object> mCodes = new ArrayList<>();
  private final List<String> mResources = new ArrayList<>();
  private boolean mUseCodeForValue;

  public EnumPropertyDescriptor() {
    setDataTypes(new int[] { ENUMERATED });
    setTypeName("enumerated");
  }

  public EnumPropertyDescriptor(String pName) {
    this();
    setName(pName);
  }

  /** Adds an option; a null code means the option's position. pResource is a key in the resource bundle, or null. */
  public void addOption(String pValue, Object pCode, String pResource) {
    mCodes.add(pCode != null ? pCode : Integer.valueOf(mValues.size()));
    mValues.add(pValue);
    mResources.add(pResource);
  }

  public String[] getEnumeratedValues() { return mValues.toArray(new String[0]); }
  public Object[] getEnumeratedCodes() { return mCodes.toArray(); }
  public boolean getUseCodeForValue() { return mUseCodeForValue; }
  public void setUseCodeForValue(boolean pValue) { mUseCodeForValue = pValue; }

  public String[] getLocalizedEnumeratedValues() {
    return getLocalizedEnumeratedValues(Locale.getDefault());
  }

  /** The options' display texts: the option's resource in the property's bundle, else the value. */
  public String[] getLocalizedEnumeratedValues(Locale pLocale) {
    ResourceBundle bundle = getLocalizedResourceBundle(pLocale);
    String[] texts = new String[mValues.size()];
    for (int i = 0; i < texts.length; i++) {
      texts[i] = mValues.get(i);
      if (bundle != null && mResources.get(i) != null) {
        try {
          texts[i] = bundle.getString(mResources.get(i));
        }
        catch (MissingResourceException e) {
          // keep the value
        }
      }
    }
    return texts;
  }

  /** The code of a value (or of a code), or null when it is neither. */
  public Integer convertValueToCode(Object pValue) {
    int index = indexOf(pValue);
    if (index < 0)
      return null;
    Object code = mCodes.get(index);
    if (code instanceof Integer)
      return (Integer) code;
    try {
      return Integer.valueOf(String.valueOf(code));
    }
    catch (NumberFormatException e) {
      return index;
    }
  }

  /** The value of a code (or of a value), or null. */
  public String convertCodeToValue(Object pCode) {
    int index = indexOf(pCode);
    return index < 0 ? null : mValues.get(index);
  }

  /** A value, code or the text of either in the form the item holds (value, or code with useCodeForValue). */
  public Object toPropertyValue(Object pValueOrCode) {
    int index = indexOf(pValueOrCode);
    if (index < 0)
      return null;
    return mUseCodeForValue ? mCodes.get(index) : mValues.get(index);
  }

  private int indexOf(Object pValueOrCode) {
    if (pValueOrCode == null)
      return -1;
    String text = String.valueOf(pValueOrCode);
    if (!(pValueOrCode instanceof Number)) {
      for (int i = 0; i < mValues.size(); i++)
        if (mValues.get(i).equals(text))
          return i;
    }
    for (int i = 0; i < mCodes.size(); i++)
      if (String.valueOf(mCodes.get(i)).equals(text))
        return i;
    for (int i = 0; i < mValues.size(); i++)
      if (mValues.get(i).equalsIgnoreCase(text))
        return i;
    return -1;
  }
}
