// Stand-in for the platform's session manager: HTTP sessions by id. Sessions are registered when the platform
// helpers meet them (ServletUtil.getParentSessionId, ServletUtil.getCurrentUserProfile); an invalidated or
// collected session is dropped.
package atg.servlet.sessiontracking;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class DynamoSessionManager {
  private final Map<String, WeakReference<HttpSession>> mSessions = new HashMap<>();

  public synchronized void registerSession(HttpSession pSession) {
    if (pSession != null && !(pSession instanceof GenericHttpSession))
      mSessions.put(pSession.getId(), new WeakReference<>(pSession));
  }

  public synchronized void removeSession(String pSessionId) {
    mSessions.remove(pSessionId);
  }

  /** The live session with this id, or null. */
  public synchronized HttpSession getSession(String pSessionId) {
    if (pSessionId == null)
      return null;
    WeakReference<HttpSession> reference = mSessions.get(pSessionId);
    HttpSession session = reference == null ? null : reference.get();
    if (session != null) {
      try {
        session.getCreationTime();
        return session;
      }
      catch (IllegalStateException e) {
        session = null;
      }
    }
    mSessions.remove(pSessionId);
    return null;
  }
}
