// Stand-in for the repository's property descriptor: the data type code of the definition file and collection
// flags.
package atg.adapter.gsa;

import atg.repository.RepositoryPropertyDescriptor;

public class GSAPropertyDescriptor extends RepositoryPropertyDescriptor {
  public static final int STRING = 0;
  public static final int BIG_STRING = 1;
  public static final int BOOLEAN = 2;
  public static final int ENUMERATED = 3;
  public static final int STRING_ENUMERATED = 4;
  public static final int INT = 5;
  public static final int LONG = 6;
  public static final int DOUBLE = 7;
  public static final int FLOAT = 8;
  public static final int DATE = 9;
  public static final int TIMESTAMP = 10;
  public static final int ITEM = 11;
  public static final int SET = 12;
  public static final int LIST = 13;
  public static final int MAP = 14;
  public static final int ARRAY = 15;
  public static final int SHORT = 16;
  public static final int BYTE = 17;
  public static final int BINARY = 18;

  private int[] mDataTypes = { STRING };
  private boolean mProhibitDuplicates;
  private boolean mAllowNullValues = true;
  private String mOtherSide;

  public GSAPropertyDescriptor() { }

  public GSAPropertyDescriptor(String pName) {
    super(pName);
  }

  /** The data type code of the property (and of its elements for a collection). */
  public int[] getDataTypes() { return mDataTypes; }
  public void setDataTypes(int[] pTypes) { mDataTypes = pTypes; }
  public boolean isProhibitDuplicates() { return mProhibitDuplicates; }
  public void setProhibitDuplicates(boolean pValue) { mProhibitDuplicates = pValue; }
  public boolean getAllowNullValues() { return mAllowNullValues; }
  public void setAllowNullValues(boolean pValue) { mAllowNullValues = pValue; }
  /** "type.property": the collection of another item type that this collection reads from the other side. */
  public String getOtherSide() { return mOtherSide; }
  public void setOtherSide(String pOtherSide) { mOtherSide = pOtherSide; }
}
