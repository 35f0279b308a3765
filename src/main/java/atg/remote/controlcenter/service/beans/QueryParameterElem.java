package atg.remote.controlcenter.service.beans;

/**
 * A query parameter of a destination page.
 */
public class QueryParameterElem {

  /** The key. */
  private String mKey;

  /** The value. */
  private String mValue;

  /**
   * Returns the key.
   */
  public String getKey() {
    return mKey;
  }

  /**
   * Sets the key.
   */
  public void setKey(String pKey) {
    mKey = pKey;
  }

  /**
   * Returns the value.
   */
  public String getValue() {
    return mValue;
  }

  /**
   * Sets the value.
   */
  public void setValue(String pValue) {
    mValue = pValue;
  }
}
