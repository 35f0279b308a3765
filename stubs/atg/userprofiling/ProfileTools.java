// Stand-in for the platform's profile tools component: the profile repository, the default user type, the property
// names, user lookup by login (a query on the login property) and binding a signed-in user to the session.
package atg.userprofiling;

import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.security.IdentityManager;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

public class ProfileTools extends GenericService {
  private Repository mProfileRepository;
  private String mDefaultProfileType = "user";
  private PropertyManager mPropertyManager = new PropertyManager();
  private ProfileUserAuthority mLoginUserAuthority;

  public Repository getProfileRepository() { return mProfileRepository; }
  public void setProfileRepository(Repository pProfileRepository) { mProfileRepository = pProfileRepository; }

  public String getDefaultProfileType() { return mDefaultProfileType; }
  public void setDefaultProfileType(String pDefaultProfileType) { mDefaultProfileType = pDefaultProfileType; }

  public PropertyManager getPropertyManager() { return mPropertyManager; }
  public void setPropertyManager(PropertyManager pPropertyManager) { mPropertyManager = pPropertyManager; }

  /** Answers role questions about users by login. */
  public synchronized ProfileUserAuthority getLoginUserAuthority() {
    if (mLoginUserAuthority == null)
      mLoginUserAuthority = new ProfileUserAuthority(this);
    return mLoginUserAuthority;
  }

  /**
   * The user item of the type (the default type when null) whose login property equals the login, or null. When a
   * password is given, the item's password property must equal it too.
   */
  public RepositoryItem getItem(String pLogin, String pPassword, String pProfileType) throws RepositoryException {
    if (pLogin == null || mProfileRepository == null)
      return null;
    String type = pProfileType == null ? mDefaultProfileType : pProfileType;
    RepositoryView view = mProfileRepository.getView(type);
    if (view == null)
      return null;
    QueryBuilder builder = view.getQueryBuilder();
    Query query = builder.createComparisonQuery(
        builder.createPropertyQueryExpression(mPropertyManager.getLoginPropertyName()),
        builder.createConstantQueryExpression(pLogin), QueryBuilder.EQUALS);
    RepositoryItem[] items = view.executeQuery(query);
    if (items == null || items.length == 0)
      return null;
    RepositoryItem item = items[0];
    if (pPassword != null && !pPassword.equals(item.getPropertyValue(mPropertyManager.getPasswordPropertyName())))
      return null;
    return item;
  }

  /**
   * Makes the profile's user the security identity of the session of the request in progress (and of this thread
   * while there is no request).
   */
  public void assumeSecurityIdentity(Profile pProfile, IdentityManager pIdentityManager) {
    Object login = pProfile == null ? null : pProfile.getPropertyValue(mPropertyManager.getLoginPropertyName());
    User user = new User(login == null ? null : login.toString(), pProfile);
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request != null)
      request.getSession(true).setAttribute(ThreadSecurityManager.SESSION_USER, user);
    else
      ThreadSecurityManager.setThreadUser(user);
  }
}
