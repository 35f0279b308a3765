package atg.remote.controlcenter.model;

public class SessionExpirationState {
  /** Class versions */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/model/SessionExpirationState.java#4 $$Change: 1179550 $";

  // ---- PROPERTIES -------------------------------------------------

  //-------------------------------------
  // property: sessionTimeout
  protected int mSessionTimeout;

  /**
   * Creates an instance of this class.
   */
  public SessionExpirationState() {
    // Leaves both timeouts at 0 and keepAliveForPendingResponse false.
    super();
  }

  /**
   * Creates an instance of this class.
   */
  public SessionExpirationState(int pSessionTimeout, int pWarningTimeout, boolean pKeepAliveForPendingResponse) {
    // Values are stored as given. Nothing checks that the warning timeout is smaller than the
    // session timeout.
    super();
    mSessionTimeout = pSessionTimeout;
    mWarningTimeout = pWarningTimeout;
    mKeepAliveForPendingResponse = pKeepAliveForPendingResponse;
  }

  /**
   * Get the configured session timeout.
   * 
   * @return the session timeout.
   */
  public int getSessionTimeout() {
    return mSessionTimeout;
  }

  /**
   * The parameter shares the field's name, so this. is needed to reach the field; without it the
   * assignment would change only the parameter.
   */
  public void setSessionTimeout(int mSessionTimeout) {
    this.mSessionTimeout = mSessionTimeout;
  }

  //-------------------------------------
  // property: warningTimeout
  protected int mWarningTimeout;

  /**
   * Get the configured warning timeout.
   * 
   * @return the warning timeout.
   */
  public int getWarningTimeout() {
    return mWarningTimeout;
  }

  public void setWarningTimeout(int mWarningTimeout) {
    this.mWarningTimeout = mWarningTimeout;
  }

  //-------------------------------------
  // property: keepAliveForPendingResponse
  protected boolean mKeepAliveForPendingResponse = false;

  /**
   * When set true the client-side timer is restarted for each reply.
   * 
   * @return the keepAliveForPendingResponse flag.
   */
  public boolean getKeepAliveForPendingResponse() {
    return mKeepAliveForPendingResponse;
  }

  public void setKeepAliveForPendingResponse(boolean pValue) {
    this.mKeepAliveForPendingResponse = pValue;
  }
}
