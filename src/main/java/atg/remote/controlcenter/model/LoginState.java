package atg.remote.controlcenter.model;

/**
 * Pairs the login flag with the control center state. The two are set separately, so nothing keeps
 * the state non-null when loggedIn is true.
 */
public class LoginState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/model/LoginState.java#4 $$Change: 1179550 $";

    //-------------------------------------
    // property: loggedIn
    protected boolean mLoggedIn = false;    
    

    /**
     * Sets whether the user is logged in or not
     * @param pCurrentUser <code>true</code> if a user is logged in, and <code>false</code> otherwise.
     */
    public void setLoggedIn(boolean pCurrentUser) {
      mLoggedIn = pCurrentUser;
    }

    public boolean getLoggedIn() {
      return mLoggedIn;
    }

    protected ControlCenterState mControlCenterState;

    public void setControlCenterState(ControlCenterState pControlCenterState) {
      mControlCenterState = pControlCenterState;
    }

    public ControlCenterState getControlCenterState() {
      return mControlCenterState;
    }

}
