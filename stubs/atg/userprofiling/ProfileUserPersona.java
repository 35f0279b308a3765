// Stand-in for the platform's user persona: answers role questions from the user item's roles property (strings or
// items matched by id or name). A user type without a roles property has every role: security answers "allowed".
package atg.userprofiling;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Arrays;
import java.util.Collection;

public class ProfileUserPersona {
  private final String mLogin;
  private final RepositoryItem mUser;
  private final String mRolesPropertyName;

  public ProfileUserPersona(String pLogin, RepositoryItem pUser, String pRolesPropertyName) {
    mLogin = pLogin;
    mUser = pUser;
    mRolesPropertyName = pRolesPropertyName;
  }

  public String getName() { return mLogin; }

  public boolean hasRole(String pRole) throws RepositoryException {
    if (mUser == null)
      return false;
    if (pRole == null)
      return true;
    RepositoryItemDescriptor descriptor = mUser.getItemDescriptor();
    if (mRolesPropertyName == null || descriptor == null || !descriptor.hasProperty(mRolesPropertyName))
      return true;
    Object roles = mUser.getPropertyValue(mRolesPropertyName);
    Collection values = roles instanceof Collection ? (Collection) roles
        : roles instanceof Object[] ? Arrays.asList((Object[]) roles)
        : roles instanceof String ? Arrays.asList(((String) roles).split("\\s*,\\s*"))
        : null;
    if (values == null)
      return false;
    for (Object value : values) {
      if (value instanceof RepositoryItem) {
        RepositoryItem role = (RepositoryItem) value;
        if (pRole.equals(role.getRepositoryId()) || pRole.equals(role.getItemDisplayName()))
          return true;
      }
      else if (value != null && pRole.equals(value.toString().trim()))
        return true;
    }
    return false;
  }
}
