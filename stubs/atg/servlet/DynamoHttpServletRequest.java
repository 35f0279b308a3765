// Stand-in for the platform's request: wraps the servlet container's request and resolves component paths,
// keeping session components in the HTTP session and request components in the request.
package atg.servlet;

import atg.core.net.URLParamUtils;
import atg.naming.NameResolver;
import atg.nucleus.Nucleus;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class DynamoHttpServletRequest extends HttpServletRequestWrapper implements NameResolver {
  public static final String SESSION_INVALIDATED = "atg.servlet.sessionInvalidated";
  static final String SESSION_COMPONENTS = "atg.nucleus.sessionComponents";
  private final Map<String, Object> mRequestComponents = new HashMap<>();

  public DynamoHttpServletRequest(HttpServletRequest pRequest) {
    super(pRequest);
  }

  public Nucleus getNucleus() {
    return Nucleus.getGlobalNucleus();
  }

  public Object resolveName(String pName) {
    return resolveName(pName, true);
  }

  public Object resolveName(String pName, boolean pCreate) {
    return getNucleus().resolveName(pName, getSessionComponents(), mRequestComponents, pCreate);
  }

  /** The session components of this request's HTTP session, created with the session. */
  public Map<String, Object> getSessionComponents() {
    HttpSession session = getSession(true);
    synchronized (session) {
      Map<String, Object> components = (Map<String, Object>) session.getAttribute(SESSION_COMPONENTS);
      if (components == null) {
        components = new HashMap<>();
        session.setAttribute(SESSION_COMPONENTS, components);
      }
      return components;
    }
  }

  public Map<String, Object> getRequestComponents() {
    return mRequestComponents;
  }

  /** The session attribute that holds the session confirmation number. */
  public static final String SESSION_CONFIRMATION_NUMBER = "atg.servlet.sessionConfirmationNumber";
  private static final SecureRandom sRandom = new SecureRandom();

  private String mMethod;
  private String mRequestLocalePath;
  private Object mRequestLocale;
  private Object mNameResolverFactory;
  private Object mMimeTyper;
  private Object mWindowScopeManager;
  private DynamoHttpServletResponse mResponse;
  private Nucleus mNucleus;

  /** A request over an in-memory request (for background work); setRequest replaces it. */
  public DynamoHttpServletRequest() {
    super(new GenericHttpServletRequest());
  }

  public String getMethod() {
    return mMethod != null ? mMethod : super.getMethod();
  }

  public void setMethod(String pMethod) { mMethod = pMethod; }

  public String getRequestLocalePath() { return mRequestLocalePath; }
  public void setRequestLocalePath(String pRequestLocalePath) { mRequestLocalePath = pRequestLocalePath; }
  public Object getRequestLocale() { return mRequestLocale; }
  public void setRequestLocale(Object pRequestLocale) { mRequestLocale = pRequestLocale; }
  public Object getNameResolverFactory() { return mNameResolverFactory; }
  public void setNameResolverFactory(Object pNameResolverFactory) { mNameResolverFactory = pNameResolverFactory; }
  public Object getMimeTyper() { return mMimeTyper; }
  public void setMimeTyper(Object pMimeTyper) { mMimeTyper = pMimeTyper; }
  public Object getWindowScopeManager() { return mWindowScopeManager; }
  public void setWindowScopeManager(Object pWindowScopeManager) { mWindowScopeManager = pWindowScopeManager; }
  public DynamoHttpServletResponse getResponse() { return mResponse; }
  public void setResponse(DynamoHttpServletResponse pResponse) { mResponse = pResponse; }

  /** Kept for callers that copy it; components always resolve in the global container. */
  public void setNucleus(Nucleus pNucleus) { mNucleus = pNucleus; }

  /** A request parameter, else a request attribute of that name. */
  public Object getObjectParameter(String pName) {
    String value = getParameter(pName);
    return value != null ? value : getAttribute(pName);
  }

  /** A parameter of the query string only (not of the body). */
  public String getQueryParameter(String pName) {
    String query = getQueryString();
    if (query == null)
      return null;
    String[] values = URLParamUtils.parseParams("?" + query).get(pName);
    return values == null || values.length == 0 ? null : values[0];
  }

  /** A random number kept with the HTTP session, the same for every request of the session. */
  public long getSessionConfirmationNumber() {
    HttpSession session = getSession(true);
    synchronized (session) {
      Long number = (Long) session.getAttribute(SESSION_CONFIRMATION_NUMBER);
      if (number == null) {
        number = sRandom.nextLong() & Long.MAX_VALUE;
        session.setAttribute(SESSION_CONFIRMATION_NUMBER, number);
      }
      return number;
    }
  }
}
