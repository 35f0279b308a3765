// Stand-in for the repository's date and timestamp property: its default may be "now".
package atg.adapter.gsa;

import java.util.Date;

public class DatePropertyDescriptor extends GSAPropertyDescriptor {
  private boolean mUseNowForDefault;

  public DatePropertyDescriptor() { }

  public DatePropertyDescriptor(String pName) {
    super(pName);
  }

  public boolean getUseNowForDefault() { return mUseNowForDefault; }
  public void setUseNowForDefault(boolean pValue) { mUseNowForDefault = pValue; }

  public Object getDefaultValue() {
    if (!mUseNowForDefault)
      return super.getDefaultValue();
    long now = System.currentTimeMillis();
    return getPropertyType() == java.sql.Timestamp.class ? new java.sql.Timestamp(now) : new Date(now);
  }
}
