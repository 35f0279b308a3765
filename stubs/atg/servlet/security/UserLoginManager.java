// Stand-in for the platform's login manager component: hands out the identity manager that checks credentials.
package atg.servlet.security;

import atg.nucleus.GenericService;
import atg.security.IdentityManager;
import atg.servlet.DynamoHttpServletRequest;

public class UserLoginManager extends GenericService {
  private IdentityManager mIdentityManager;

  public IdentityManager getIdentityManager() { return mIdentityManager; }
  public void setIdentityManager(IdentityManager pIdentityManager) { mIdentityManager = pIdentityManager; }

  /** The identity manager for the request (the same one for every request). */
  public IdentityManager getIdentityManager(DynamoHttpServletRequest pRequest) {
    return mIdentityManager;
  }
}
