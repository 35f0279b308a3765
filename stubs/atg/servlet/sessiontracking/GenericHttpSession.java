// Stand-in for the platform's in-memory HTTP session for requests made outside the servlet container. One made with
// the id of a live container session (see DynamoSessionManager) shares that session's attributes, so a background
// request resolves the components of the session it was started from.
package atg.servlet.sessiontracking;

import atg.servlet.NameContextManager;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class GenericHttpSession implements HttpSession {
  private final String mId;
  private final long mCreationTime = System.currentTimeMillis();
  private long mLastAccessedTime = mCreationTime;
  private int mMaxInactiveInterval = 1800;
  private boolean mValid = true;
  private final Map<String, Object> mAttributes = new HashMap<>();

  public GenericHttpSession() {
    this(UUID.randomUUID().toString());
  }

  public GenericHttpSession(String pId) {
    mId = pId == null ? UUID.randomUUID().toString() : pId;
  }

  /** The live container session with this id, or null. */
  private HttpSession live() {
    return NameContextManager.getSessionManager().getSession(mId);
  }

  private void checkValid() {
    if (!mValid)
      throw new IllegalStateException("session " + mId + " is invalid");
  }

  public String getId() { return mId; }
  public long getCreationTime() { checkValid(); return mCreationTime; }
  /**
   * Answers even after invalidate, where the Servlet API throws IllegalStateException.
   */
  public long getLastAccessedTime() { return mLastAccessedTime; }
  /**
   * Gives null, whereas the Servlet API returns the web application's context.
   */
  public ServletContext getServletContext() { return null; }
  public void setMaxInactiveInterval(int pInterval) { mMaxInactiveInterval = pInterval; }
  public int getMaxInactiveInterval() { return mMaxInactiveInterval; }
  public HttpSessionContext getSessionContext() { return null; }
  public boolean isNew() { return false; }

  public Object getAttribute(String pName) {
    checkValid();
    mLastAccessedTime = System.currentTimeMillis();
    HttpSession live = live();
    if (live != null)
      return live.getAttribute(pName);
    synchronized (mAttributes) {
      return mAttributes.get(pName);
    }
  }

  public Object getValue(String pName) { return getAttribute(pName); }

  public Enumeration<String> getAttributeNames() {
    checkValid();
    HttpSession live = live();
    if (live != null)
      return live.getAttributeNames();
    synchronized (mAttributes) {
      return Collections.enumeration(new java.util.ArrayList<>(mAttributes.keySet()));
    }
  }

  public String[] getValueNames() {
    return Collections.list(getAttributeNames()).toArray(new String[0]);
  }

  public void setAttribute(String pName, Object pValue) {
    checkValid();
    if (pValue == null) {
      removeAttribute(pName);
      return;
    }
    HttpSession live = live();
    if (live != null) {
      live.setAttribute(pName, pValue);
      return;
    }
    synchronized (mAttributes) {
      mAttributes.put(pName, pValue);
    }
  }

  public void putValue(String pName, Object pValue) { setAttribute(pName, pValue); }

  public void removeAttribute(String pName) {
    checkValid();
    HttpSession live = live();
    if (live != null) {
      live.removeAttribute(pName);
      return;
    }
    synchronized (mAttributes) {
      mAttributes.remove(pName);
    }
  }

  public void removeValue(String pName) { removeAttribute(pName); }

  /** Invalidates this stand-in session (not the container session it shares attributes with). */
  public void invalidate() {
    checkValid();
    mValid = false;
    synchronized (mAttributes) {
      mAttributes.clear();
    }
  }
}
