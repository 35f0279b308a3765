// Stand-in for the platform's access right: a named right.
package atg.security;

public class AccessRight {
  private final String mName;

  public AccessRight(String pName) {
    mName = pName;
  }

  public String getName() { return mName; }

  public String toString() { return mName; }
}
