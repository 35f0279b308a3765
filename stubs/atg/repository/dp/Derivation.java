// Stand-in for the platform's derivation of a derived property (only for the code's casts).
package atg.repository.dp;

public class Derivation {
  private boolean mOverrideable;

  public boolean isOverrideable() { return mOverrideable; }
  public void setOverrideable(boolean pValue) { mOverrideable = pValue; }
}
