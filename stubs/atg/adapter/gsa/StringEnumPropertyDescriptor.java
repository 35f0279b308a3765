// Stand-in for the repository's enumerated property whose codes are strings.
package atg.adapter.gsa;

public class StringEnumPropertyDescriptor extends EnumPropertyDescriptor {
  public StringEnumPropertyDescriptor() {
    setDataTypes(new int[] { STRING_ENUMERATED });
  }

  public StringEnumPropertyDescriptor(String pName) {
    this();
    setName(pName);
  }

  public String[] getStringCodes() {
    Object[] codes = getEnumeratedCodes();
    String[] strings = new String[codes.length];
    for (int i = 0; i < codes.length; i++)
      strings[i] = String.valueOf(codes[i]);
    return strings;
  }
}
