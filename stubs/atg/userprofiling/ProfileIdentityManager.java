// Stand-in for the platform's identity manager over the profile repository: a login and password are valid when a
// user item with that login has that value in its password property.
package atg.userprofiling;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.IdentityManager;
import atg.security.SecurityException;

public class ProfileIdentityManager implements IdentityManager {
  private ProfileTools mProfileTools;

  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pProfileTools) { mProfileTools = pProfileTools; }

  public boolean checkAuthenticationByPassword(String pLogin, String pPassword) throws SecurityException {
    if (pLogin == null || pPassword == null || mProfileTools == null)
      return false;
    try {
      RepositoryItem user = mProfileTools.getItem(pLogin, null, null);
      if (user == null)
        return false;
      Object password = user.getPropertyValue(mProfileTools.getPropertyManager().getPasswordPropertyName());
      return password != null && pPassword.equals(password.toString());
    }
    catch (RepositoryException e) {
      throw new SecurityException("cannot look up the user " + pLogin, e);
    }
  }
}
