// Stand-in for the platform's servlet helpers: the request of the call in progress and its locale, the current
// user profile, and the session helpers that background requests use.
package atg.servlet;

import atg.naming.MapNameContext;
import atg.naming.NameContext;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.userprofiling.Profile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ServletUtil {
  private static final ThreadLocal<DynamoHttpServletRequest> sCurrentRequest = new ThreadLocal<>();
  private static final ThreadLocal<RepositoryItem> sCurrentUserProfile = new ThreadLocal<>();

  /** The path of the session's profile component. */
  public static final String PROFILE_PATH = "/atg/userprofiling/Profile";

  public static DynamoHttpServletRequest getCurrentRequest() {
    return sCurrentRequest.get();
  }

  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) {
    if (pRequest == null)
      sCurrentRequest.remove();
    else
      sCurrentRequest.set(pRequest);
  }

  public static Locale getUserLocale() {
    DynamoHttpServletRequest request = getCurrentRequest();
    return request != null && request.getLocale() != null ? request.getLocale() : Locale.getDefault();
  }

  /** The locale of the given request, else the user's locale. */
  public static Locale getUserLocale(DynamoHttpServletRequest pRequest) {
    return pRequest != null && pRequest.getLocale() != null ? pRequest.getLocale() : getUserLocale();
  }

  /**
   * The profile set for this thread by setCurrentUserProfile, else the session's /atg/userprofiling/Profile resolved
   * through the request in progress; null outside a request.
   */
  public static Profile getCurrentUserProfile() {
    RepositoryItem profile = sCurrentUserProfile.get();
    if (profile instanceof Profile)
      return (Profile) profile;
    if (profile != null)
      return new Profile(profile);
    DynamoHttpServletRequest request = getCurrentRequest();
    if (request == null)
      return null;
    Object component = request.resolveName(PROFILE_PATH);
    registerSession(request);
    return component instanceof Profile ? (Profile) component : null;
  }

  /** Makes the profile the current user profile of this thread (null clears it). */
  public static void setCurrentUserProfile(RepositoryItem pProfile) {
    if (pProfile == null)
      sCurrentUserProfile.remove();
    else
      sCurrentUserProfile.set(pProfile);
  }

  /** The id of the request's HTTP session (created if needed), which background requests use to reach it. */
  public static String getParentSessionId(DynamoHttpServletRequest pRequest) {
    if (pRequest == null)
      return null;
    HttpSession session = pRequest.getSession(true);
    NameContextManager.getSessionManager().registerSession(session);
    return session.getId();
  }

  private static void registerSession(DynamoHttpServletRequest pRequest) {
    try {
      HttpSession session = pRequest.getSession(false);
      if (session != null)
        NameContextManager.getSessionManager().registerSession(session);
    }
    catch (IllegalStateException e) {
      // no session to register
    }
  }

  /** The name context that holds the session components of the HTTP session. */
  public static NameContext getSessionNameContext(DynamoHttpServletRequest pRequest, HttpSession pSession,
      Nucleus pNucleus) {
    if (pSession == null)
      return null;
    synchronized (pSession) {
      Map<String, Object> components = (Map<String, Object>) pSession.getAttribute(
          DynamoHttpServletRequest.SESSION_COMPONENTS);
      if (components == null) {
        components = new HashMap<>();
        pSession.setAttribute(DynamoHttpServletRequest.SESSION_COMPONENTS, components);
      }
      return new MapNameContext(components);
    }
  }

  /** Invalidates the session, and with it its session components. */
  public static void invalidateSessionsAndSessionNameContexts(DynamoHttpServletRequest pRequest, HttpSession pSession,
      boolean pInvalidateChildSessions) {
    if (pSession == null)
      return;
    String id = pSession.getId();
    try {
      pSession.invalidate();
    }
    catch (IllegalStateException e) {
      // already invalid
    }
    NameContextManager.getSessionManager().removeSession(id);
  }

  /** The host is not WebSphere. */
  public static boolean isWebSphere() {
    return false;
  }

  /** The host is not WebLogic. */
  public static boolean isWebLogic() {
    return false;
  }
}
