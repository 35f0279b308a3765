// Stand-in for the platform's thread security identity: the user set for this thread, else the user the session of
// the request in progress signed in as.
package atg.security;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import javax.servlet.http.HttpSession;

public class ThreadSecurityManager {
  /** The session attribute that holds the signed-in User. */
  public static final String SESSION_USER = "atg.security.User";

  private static final ThreadLocal<User> sThreadUser = new ThreadLocal<>();

  public static void setThreadUser(User pUser) {
    if (pUser == null)
      sThreadUser.remove();
    else
      sThreadUser.set(pUser);
  }

  public static User currentUser() {
    User user = sThreadUser.get();
    if (user != null)
      return user;
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request == null)
      return null;
    try {
      HttpSession session = request.getSession(false);
      return session == null ? null : (User) session.getAttribute(SESSION_USER);
    }
    catch (IllegalStateException e) {
      return null;
    }
  }
}
