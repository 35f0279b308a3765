package atg.remote.controlcenter.service.beans;

/**
 * A named value of an application, handed to its initializer.
 */
public class PropertyElem {

  /** The name. */
  private String mName;

  /** The value. */
  private String mValue;

  /**
   * Returns the name.
   */
  public String getName() {
    return mName;
  }

  /**
   * Sets the name.
   */
  public void setName(String pName) {
    mName = pName;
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
