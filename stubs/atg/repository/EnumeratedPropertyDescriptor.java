// Stand-in for the repository layer's enumerated property: values, codes and their localized names.
package atg.repository;

public interface EnumeratedPropertyDescriptor {
  String[] getEnumeratedValues();
  String[] getLocalizedEnumeratedValues();
  String[] getLocalizedEnumeratedValues(java.util.Locale pLocale);
  Object[] getEnumeratedCodes();
  boolean getUseCodeForValue();
  String getName();
}
