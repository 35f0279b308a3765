// Stand-in for the platform's security identity: the login name of a signed-in user and its profile.
package atg.security;

public class User {
  private final String mLogin;
  private final Object mProfile;

  public User(String pLogin, Object pProfile) {
    mLogin = pLogin;
    mProfile = pProfile;
  }

  public String getLogin() { return mLogin; }
  public Object getProfile() { return mProfile; }

  public String toString() { return "User(" + mLogin + ")"; }
}
