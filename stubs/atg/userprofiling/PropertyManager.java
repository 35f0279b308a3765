// Stand-in for the platform's profile property manager: the names of the profile properties that sign-in and
// the user display read.
package atg.userprofiling;

/**
 * A plain holder of profile property names with fixed defaults; its setters accept any value, null
 * included.
 */
public class PropertyManager {
  private String mLoginPropertyName = "login";
  private String mPasswordPropertyName = "password";
  private String mFirstNamePropertyName = "firstName";
  private String mLastNamePropertyName = "lastName";
  private String mRolesPropertyName = "roles";

  public String getLoginPropertyName() { return mLoginPropertyName; }
  public void setLoginPropertyName(String pName) { mLoginPropertyName = pName; }
  public String getPasswordPropertyName() { return mPasswordPropertyName; }
  public void setPasswordPropertyName(String pName) { mPasswordPropertyName = pName; }
  public String getFirstNamePropertyName() { return mFirstNamePropertyName; }
  public void setFirstNamePropertyName(String pName) { mFirstNamePropertyName = pName; }
  public String getLastNamePropertyName() { return mLastNamePropertyName; }
  public void setLastNamePropertyName(String pName) { mLastNamePropertyName = pName; }
  public String getRolesPropertyName() { return mRolesPropertyName; }
  public void setRolesPropertyName(String pName) { mRolesPropertyName = pName; }
}
