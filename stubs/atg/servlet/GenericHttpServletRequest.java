// Stand-in for the platform's in-memory HTTP request for requests made outside the servlet container (background
// work): method, URI, query-string parameters, attributes and a session made by createDefaultGenericHttpSession().
package atg.servlet;

import atg.core.net.URLParamUtils;
import atg.servlet.sessiontracking.GenericHttpSession;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

public class GenericHttpServletRequest implements HttpServletRequest {
  private String mMethod = "GET";
  private String mRequestURI = "/";
  private String mQueryString;
  private String mContextPath = "";
  private String mServletPath = "";
  private String mPathInfo;
  private String mCharacterEncoding = "UTF-8";
  private Locale mLocale = Locale.getDefault();
  private final Map<String, Object> mAttributes = new HashMap<>();
  private final Map<String, String> mHeaders = new LinkedHashMap<>();
  private HttpSession mSession;

  public GenericHttpServletRequest() { }

  /** The session this request makes when it needs one. */
  protected GenericHttpSession createDefaultGenericHttpSession() {
    return new GenericHttpSession();
  }

  public String getMethod() { return mMethod; }
  public void setMethod(String pMethod) { mMethod = pMethod; }

  public String getRequestURI() { return mRequestURI; }
  public void setRequestURI(String pRequestURI) {
    mRequestURI = pRequestURI;
    int question = pRequestURI == null ? -1 : pRequestURI.indexOf('?');
    if (question >= 0) {
      mRequestURI = pRequestURI.substring(0, question);
      mQueryString = pRequestURI.substring(question + 1);
    }
  }

  public String getQueryString() { return mQueryString; }
  public void setQueryString(String pQueryString) { mQueryString = pQueryString; }

  public StringBuffer getRequestURL() { return new StringBuffer("http://localhost").append(mRequestURI); }
  public String getContextPath() { return mContextPath; }
  public String getServletPath() { return mServletPath; }
  public String getPathInfo() { return mPathInfo; }
  public String getPathTranslated() { return null; }

  public synchronized HttpSession getSession(boolean pCreate) {
    if (mSession == null && pCreate)
      mSession = createDefaultGenericHttpSession();
    return mSession;
  }

  public HttpSession getSession() { return getSession(true); }

  /**
   * Unlike the Servlet API, which gives the session a new id, this returns the session's current
   * id unchanged.
   */
  public String changeSessionId() {
    HttpSession session = getSession(false);
    if (session == null)
      throw new IllegalStateException("no session");
    return session.getId();
  }

  public String getRequestedSessionId() {
    HttpSession session = getSession(false);
    return session == null ? null : session.getId();
  }

  public boolean isRequestedSessionIdValid() { return getSession(false) != null; }
  public boolean isRequestedSessionIdFromCookie() { return false; }
  public boolean isRequestedSessionIdFromURL() { return false; }
  public boolean isRequestedSessionIdFromUrl() { return false; }

  public String getAuthType() { return null; }
  public Cookie[] getCookies() { return null; }

  /**
   * The header is read as a plain number of milliseconds, whereas the Servlet API converts an HTTP
   * date string; a date in that form throws NumberFormatException here.
   */
  public long getDateHeader(String pName) {
    String value = getHeader(pName);
    return value == null ? -1 : Long.parseLong(value);
  }

  public String getHeader(String pName) { return mHeaders.get(pName.toLowerCase()); }

  public Enumeration<String> getHeaders(String pName) {
    String value = getHeader(pName);
    return Collections.enumeration(value == null ? Collections.<String>emptyList() : Collections.singletonList(value));
  }

  public Enumeration<String> getHeaderNames() { return Collections.enumeration(new ArrayList<>(mHeaders.keySet())); }

  public int getIntHeader(String pName) {
    String value = getHeader(pName);
    return value == null ? -1 : Integer.parseInt(value);
  }

  public String getRemoteUser() { return null; }
  public boolean isUserInRole(String pRole) { return false; }
  public Principal getUserPrincipal() { return null; }
  public boolean authenticate(HttpServletResponse pResponse) { return false; }
  /**
   * Does nothing with the credentials, whereas the Servlet API's login checks them or throws
   * ServletException.
   */
  public void login(String pUser, String pPassword) { }
  public void logout() { }
  public Collection<Part> getParts() { return new ArrayList<>(); }
  public Part getPart(String pName) { return null; }

  public <T extends HttpUpgradeHandler> T upgrade(Class<T> pHandlerClass) {
    throw new UnsupportedOperationException("upgrade");
  }

  public Object getAttribute(String pName) {
    synchronized (mAttributes) {
      return mAttributes.get(pName);
    }
  }

  public Enumeration<String> getAttributeNames() {
    synchronized (mAttributes) {
      return Collections.enumeration(new ArrayList<>(mAttributes.keySet()));
    }
  }

  public void setAttribute(String pName, Object pValue) {
    synchronized (mAttributes) {
      if (pValue == null)
        mAttributes.remove(pName);
      else
        mAttributes.put(pName, pValue);
    }
  }

  public void removeAttribute(String pName) { setAttribute(pName, null); }

  public String getCharacterEncoding() { return mCharacterEncoding; }
  public void setCharacterEncoding(String pEncoding) { mCharacterEncoding = pEncoding; }
  public int getContentLength() { return 0; }
  public long getContentLengthLong() { return 0; }
  public String getContentType() { return null; }

  public ServletInputStream getInputStream() {
    // The body is always empty, so the first read gives -1, whatever content a real request would
    // carry.
    ByteArrayInputStream empty = new ByteArrayInputStream(new byte[0]);
    return new ServletInputStream() {
      public int read() { return empty.read(); }
      public boolean isFinished() { return true; }
      public boolean isReady() { return true; }
      public void setReadListener(ReadListener pListener) { }
    };
  }

  public BufferedReader getReader() {
    // Decodes as UTF-8 whatever setCharacterEncoding set, whereas the Servlet API uses the
    // request's character encoding.
    return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
  }

  /** The parameters of the query string. */
  public Map<String, String[]> getParameterMap() {
    return URLParamUtils.parseParams(mQueryString == null ? "" : "?" + mQueryString);
  }

  public String getParameter(String pName) {
    String[] values = getParameterMap().get(pName);
    return values == null || values.length == 0 ? null : values[0];
  }

  public Enumeration<String> getParameterNames() { return Collections.enumeration(getParameterMap().keySet()); }
  public String[] getParameterValues(String pName) { return getParameterMap().get(pName); }

  /**
   * Protocol, host, addresses and ports are fixed values rather than those of a real connection.
   */
  public String getProtocol() { return "HTTP/1.1"; }
  public String getScheme() { return "http"; }
  public String getServerName() { return "localhost"; }
  public int getServerPort() { return 80; }
  public String getRemoteAddr() { return "127.0.0.1"; }
  public String getRemoteHost() { return "localhost"; }
  public int getRemotePort() { return 0; }
  public String getLocalName() { return "localhost"; }
  public String getLocalAddr() { return "127.0.0.1"; }
  public int getLocalPort() { return 80; }

  public Locale getLocale() { return mLocale; }
  public void setLocale(Locale pLocale) { mLocale = pLocale == null ? Locale.getDefault() : pLocale; }
  public Enumeration<Locale> getLocales() { return Collections.enumeration(Collections.singletonList(mLocale)); }

  public boolean isSecure() { return false; }
  public RequestDispatcher getRequestDispatcher(String pPath) { return null; }
  public String getRealPath(String pPath) { return null; }
  /**
   * Gives null, whereas the Servlet API returns the web application's context.
   */
  public ServletContext getServletContext() { return null; }

  public AsyncContext startAsync() { throw new IllegalStateException("no async support"); }

  public AsyncContext startAsync(ServletRequest pRequest, ServletResponse pResponse) {
    throw new IllegalStateException("no async support");
  }

  public boolean isAsyncStarted() { return false; }
  public boolean isAsyncSupported() { return false; }
  public AsyncContext getAsyncContext() { throw new IllegalStateException("no async support"); }
  public DispatcherType getDispatcherType() { return DispatcherType.REQUEST; }
}
