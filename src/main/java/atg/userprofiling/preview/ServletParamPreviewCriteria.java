package atg.userprofiling.preview;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;

import javax.servlet.http.HttpSession;

/**
 * A preview criteria that decides the preview mode from the servlet request and session: a
 * request parameter named by {@link #getParameterName()} switches preview on ("true") or off
 * (any other value) and, when {@link #isRememberInSession()} is set, the choice is kept in the
 * session attribute named by {@link #getSessionAttributeName()} for the following requests.
 * Without the parameter, the session attribute decides; without either, preview is off.
 */
public class ServletParamPreviewCriteria
extends GenericService {

  //-------------------------------------
  // Property: parameterName
  //-------------------------------------

  /** The request parameter that switches preview on or off. */
  private String mParameterName = "preview";

  /**
   * @return the name of the request parameter that switches preview on or off
   */
  public String getParameterName() {
    return mParameterName;
  }

  /**
   * @param pParameterName the name of the request parameter; null or empty disables the check
   */
  public void setParameterName(String pParameterName) {
    mParameterName = pParameterName;
  }

  //-------------------------------------
  // Property: sessionAttributeName
  //-------------------------------------

  /** The session attribute that keeps the preview mode. */
  private String mSessionAttributeName = "atg.userprofiling.preview";

  /**
   * @return the name of the session attribute that keeps the preview mode
   */
  public String getSessionAttributeName() {
    return mSessionAttributeName;
  }

  /**
   * @param pSessionAttributeName the name of the session attribute; null or empty disables the
   *   check
   */
  public void setSessionAttributeName(String pSessionAttributeName) {
    mSessionAttributeName = pSessionAttributeName;
  }

  //-------------------------------------
  // Property: rememberInSession
  //-------------------------------------

  /** Whether a preview mode given by the request parameter is kept in the session. */
  private boolean mRememberInSession = true;

  /**
   * @return true if a preview mode given by the request parameter is kept in the session
   */
  public boolean isRememberInSession() {
    return mRememberInSession;
  }

  /**
   * @param pRememberInSession whether a preview mode given by the request parameter is kept in
   *   the session
   */
  public void setRememberInSession(boolean pRememberInSession) {
    mRememberInSession = pRememberInSession;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * @param pRequest the current DynamoHttpServletRequest
   * @return true if the preview mode should be in effect.
   */
  public boolean shouldDoPreview(DynamoHttpServletRequest pRequest) {
    if (pRequest == null) {
      return false;
    }

    if (!StringUtils.isEmpty(getParameterName())) {
      String parameter = pRequest.getParameter(getParameterName());
      if (parameter != null) {
        boolean preview = Boolean.parseBoolean(parameter.trim());
        if (isRememberInSession() && !StringUtils.isEmpty(getSessionAttributeName())) {
          pRequest.getSession(true).setAttribute(getSessionAttributeName(), Boolean.valueOf(preview));
        }
        return preview;
      }
    }

    if (!StringUtils.isEmpty(getSessionAttributeName())) {
      HttpSession session = pRequest.getSession(false);
      Object value = (session == null) ? null : session.getAttribute(getSessionAttributeName());
      if (value != null) {
        return Boolean.parseBoolean(value.toString());
      }
    }

    return false;
  }
}
