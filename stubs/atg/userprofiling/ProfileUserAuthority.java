// Stand-in for the platform's login user authority: personas of the users of the profile repository, by login.
package atg.userprofiling;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class ProfileUserAuthority {
  private final ProfileTools mProfileTools;

  public ProfileUserAuthority(ProfileTools pProfileTools) {
    mProfileTools = pProfileTools;
  }

  /** The persona of the user with this login (a persona without a user item when there is none). */
  public ProfileUserPersona getUserPersonaByLogin(String pLogin) throws RepositoryException {
    RepositoryItem user = mProfileTools.getItem(pLogin, null, null);
    return new ProfileUserPersona(pLogin, user, mProfileTools.getPropertyManager().getRolesPropertyName());
  }
}
