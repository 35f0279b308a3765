package atg.remote.controlcenter.service;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.net.URLParamUtils;
import atg.core.util.StringUtils;
import atg.flex.service.RemoteOperationException;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.common.service.SessionInfo;
import atg.remote.controlcenter.Configuration;
import atg.remote.controlcenter.FlashVars;
import atg.remote.controlcenter.model.ApplicationState;
import atg.remote.controlcenter.model.ControlCenterConfigurationState;
import atg.remote.controlcenter.model.ControlCenterCreationState;
import atg.remote.controlcenter.model.ControlCenterState;
import atg.remote.controlcenter.model.DialogState;
import atg.remote.controlcenter.model.LoginState;
import atg.remote.controlcenter.model.SessionExpirationState;
import atg.repository.RepositoryItem;
import atg.security.IdentityManager;
import atg.service.asset.AssetUtils;
import atg.service.dynamo.DynamoProperties;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.security.UserLoginManager;
import atg.userprofiling.ProfileTools;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * This is the main Nucleus component for the Control Center.
 *
 */
public class ControlCenterService
  extends GenericService
  implements ApplicationConstants
{
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ControlCenterService.java#4 $$Change: 1179550 $";


  /** Value of authentication URL for anonymous mode */
  protected String mAuthenticationURL;
  /** Configuration information for the Control Center. */
  protected Configuration mConfigurationInfo;
  /** @see #getDateFormatString */
  protected String mDateFormatString;
  /** @see #getDestinationParameter */
  protected String mDestinationParameter;
  /** Path to FlashVars component */
  protected String mFlashVarsPath;
  /** Control Center resource formatter */
  protected MultiBundleFormatter mResourceFormatter;

  /** Set method for AuthenticationURL property. */
  public void setAuthenticationURL(String pAuthenticationURL) {
    mAuthenticationURL = pAuthenticationURL;
  }

  /** Get method for AuthenticationURL property. */
  public String getAuthenticationURL() {
    return mAuthenticationURL;
  }

  /** Set method for ConfigurationInfo property. */
  public void setConfigurationInfo(Configuration pConfigurationInfo) {
    mConfigurationInfo = pConfigurationInfo;
  }

  /** Get method for ConfigurationInfo property. */
  public Configuration getConfigurationInfo() {
    return mConfigurationInfo;
  }

  /**
   * Get the format for dates and times.  If it is not set,
   * the format is created from DateFormat.
   *
   * @see DateFormat
   * @beaninfo
   *   description: the format for dates and times
   */
  public String getDateFormatString() {
    if (StringUtils.isBlank(mDateFormatString)) {
      // The pattern is computed once, from the locale of whichever request first reads it, and
      // kept in the component field. Later callers with other locales get the same pattern until
      // setDateFormatString replaces it with a non-blank value.
      mDateFormatString = ((SimpleDateFormat) DateFormat.getDateTimeInstance
                           (DateFormat.LONG, DateFormat.MEDIUM,
                            ServletUtil.getUserLocale())).toPattern();
      // Only a generated pattern goes through convertTo4DigitYear; a pattern set through the
      // property is returned as configured.
      mDateFormatString = FlexDateUtils.convertTo4DigitYear(mDateFormatString);
    }
    return mDateFormatString;
  }
  
  /**
   * Set the format for dates and times.
   */
  public void setDateFormatString(String pDateFormatString) {
    mDateFormatString = pDateFormatString;
  }

  /** Set method for DestinationParameter property. */
  public void setDestinationParameter(String pDestinationParameter) {
    mDestinationParameter = pDestinationParameter;
  }

  /** Get method for DestinationParameter property. */
  public String getDestinationParameter() {
    return mDestinationParameter;
  }

  /** Set method for FlashVarsPath property. */
  public void setFlashVarsPath(String pFlashVarsPath) {
    mFlashVarsPath = pFlashVarsPath;
  }

  /** Get method for FlashVarsPath property. */
  public String getFlashVarsPath() {
    return mFlashVarsPath;
  }

  /** Set method for ResourceFormatter property. */
  public void setResourceFormatter(MultiBundleFormatter pResourceFormatter) {
    mResourceFormatter = pResourceFormatter;
  }

  /** Get method for ResourceFormatter property. */
  public MultiBundleFormatter getResourceFormatter() {
    return mResourceFormatter;
  }
  
  //-----------------------------------
  // dynamic content property: ModuleURLs
  private List<String> mModuleURLs = new ArrayList<String>();
  /**
   * Set the list of URLs to additional modules as a
   * list of Strings.
   */
  public void setModuleURLs(List<String> pModuleURLs) {
    // The list is stored as given, not copied, and is handed to each ControlCenterCreationState by
    // reference.
    mModuleURLs = pModuleURLs;
  }

  /**
   * Get the list of module URLs as a list of Strings.
   */
  public List<String> getModuleURLs() {
    return mModuleURLs;
  }

  //-----------------------------------
  // property: BccAccessRole

  /** Role required for access to BCC */
  protected String mBccAccessRole;

  /**
   * Set the value of the BCC access role property.
   */
  public void setBccAccessRole(String pBccAccessRole) {
    mBccAccessRole = pBccAccessRole;
  }

  /**
   * Get the BCC access role property.
   */
  public String getBccAccessRole() {
    return mBccAccessRole;
  }

  //-----------------------------------
  // property: BccCommunityRoot

  /** Root of BCC under the community context root */
  protected String mBccCommunityRoot;

  /**
   * Set the BCC root property, which is the community
   * context root of the BCC.
   */
  public void setBccCommunityRoot(String pBccCommunityRoot) {
    mBccCommunityRoot = pBccCommunityRoot;
  }

  /**
   * Get the root location of the BCC under the community.
   */
  public String getBccCommunityRoot() {
    return mBccCommunityRoot;
  }
  

  //-----------------------------------
  // property: AboutURL

  /** The about page URL for the app. */
  protected String mAboutURL = "/ControlCenter/about.jsp";
  
  /**
   * Set the "about" link URL for this app.
   * This can be a relative URL to the app root,
   * an absolute one within the ATG server, or 
   * a fully qualified URL.
   */
  public void setAboutURL(String pAboutURL)
  {
    mAboutURL = pAboutURL;
  }

  /**
   * Get the "about" link URL for this app.
   * This can be a relative URL to the app root,
   * an absolute one within the ATG server, or 
   * a fully qualified URL.
   */
  public String getAboutURL()
  {
    return mAboutURL;
  }


  //-----------------------------------
  // property: DocumentationURL

  /** The documentation page URL for the app. */
  protected String mDocumentationURL;
  
  /**
   * Set the "documentation" link URL for this app.
   * This can be a relative URL to the app root,
   * an absolute one within the ATG server, or 
   * a fully qualified URL.
   */
  public void setDocumentationURL(String pDocumentationURL)
  {
    mDocumentationURL = pDocumentationURL;
  }

  /**
   * Get the "documentation" link URL for this app.
   * This can be a relative URL to the app root,
   * an absolute one within the ATG server, or 
   * a fully qualified URL.
   */
  public String getDocumentationURL()
  {
    return mDocumentationURL;
  }


  //-----------------------------------
  // property: ApplicationManager
  
  /** This is a component that manages access to the other 
   * top-level tabs (applications) within the Control Center.
   */
  protected ApplicationManager mApplicationManager;
  
  /**
   * The property to set one of our ApplicationManager 
   * business-logic components.
   */
  public void setApplicationManager(ApplicationManager pApplicationManager) 
  {
    mApplicationManager = pApplicationManager;
  }

  /**
   * Get one of our ApplicationManager business-logic components.
   * @see #setApplicationManager
   */
  public ApplicationManager getApplicationManager() {
    return mApplicationManager;
  }

  //-----------------------------------
  // property: Profile
  /** Return the current user profile. */
  protected atg.userprofiling.Profile mProfile;
  public void setProfile(atg.userprofiling.Profile pProfile)
  {
    mProfile = pProfile;
  }
  public atg.userprofiling.Profile getProfile()
  {
    return mProfile;
  }

  //-----------------------------------
  // property: ProfileTools
  /** Return the profile tools object. */
  protected ProfileTools mProfileTools;
  public void setProfileTools(atg.userprofiling.ProfileTools
                              pProfileTools)
  {
    mProfileTools = pProfileTools;
  }
  public atg.userprofiling.ProfileTools getProfileTools()
  {
    return mProfileTools;
  }


  //-----------------------------------
  // property: EnableMemoryMonitor
  /** If true, the BCC displays a memory monitor on the splash screen. */
  protected boolean mEnableMemoryMonitor;
  /** Return true if the memory monitor on the splash screen is enabled. */
  public boolean isEnableMemoryMonitor() {
    return mEnableMemoryMonitor;
  }
  /** Set the EnableMemoryMonitor property. */
  public void setEnableMemoryMonitor(boolean pEnableMemoryMonitor) {
    mEnableMemoryMonitor = pEnableMemoryMonitor;
  }


  //-----------------------------------
  // property: WarningTimeout
  /** 
   * The warning timeout interval in seconds; the session timeout
   * should be greater than this value.
   */
  protected int mWarningTimeout = 900;
  /**
   * Value is in seconds. initializeSessionTimer warns when the session timeout, after any
   * WebSphere halving, is not greater than this value.
   */
  public int getWarningTimeout() {
    return mWarningTimeout;
  }
  public void setWarningTimeout(int pWarningTimeout) {
    mWarningTimeout = pWarningTimeout;
  }


  //-----------------------------------
  // property: KeepAliveForPendingResponse
  /** 
   * If true, the session is kept alive while a response is pending.
   */
  protected boolean mKeepAliveForPendingResponse = false;
  public boolean getKeepAliveForPendingResponse() {
    return mKeepAliveForPendingResponse;
  }
  public void setKeepAliveForPendingResponse(boolean pValue) {
    mKeepAliveForPendingResponse = pValue;
  }


  //-----------------------------------
  // property: LiveScrolling
  /** If true, live scrolling is enabled.  Default: true. */
  protected boolean mLiveScrolling = true;

  /** Return true if Live Scrolling is enabled. */
  public boolean isLiveScrolling() {
    return mLiveScrolling;
  }

  /** Set the LiveScrolling property. */
  public void setLiveScrolling(boolean pLiveScrolling) {
    mLiveScrolling = pLiveScrolling;
  }


  //-----------------------------------
  // property: SsoEnabled
  /** If the SSO is enabled for this Server. */
  protected boolean mSsoEnabled = false;

  /** Return true if SSO is enabled. */
  public boolean isSsoEnabled() {
    return mSsoEnabled;
  }

  /** Set the SsoEnabled property. */
  public void setSsoEnabled(boolean pSsoEnabled) {
    mSsoEnabled = pSsoEnabled;
  }


  //-----------------------------------
  // property: LogoutSuccessURL

  /** The URL to use when logging out user from SSO. */
  protected String mLogoutSuccessURL;


  /**
   * Set the logout success URL property.  This property
   * is used to redirect the user to another site when logging
   * in/logging out from SSO-enabled environment.
   */
  public void setLogoutSuccessURL(String pLogoutSuccessURL) {
    mLogoutSuccessURL = pLogoutSuccessURL;
  }


  /**
   * Get the logout success URL property.  This property
   * is used to redirect the user to another site when logging
   * in/logging out from SSO-enabled environment.
   */
  public String getLogoutSuccessURL() {
    return mLogoutSuccessURL;
  }


  //-----------------------------------
  // property: UserLoginManager

  /** The component used to login/logout user. */
  protected UserLoginManager mUserLoginManager;


  /**
   * Set the user login manager component property.  This property
   * is used to look up the identity manager for logins.
   */
  public void setUserLoginManager(UserLoginManager pUserLoginManager) {
    mUserLoginManager = pUserLoginManager;
  }


  /**
   * Get the user login manager component property.  This property
   * is used to look up the identity manager for logins.
   */
  public UserLoginManager getUserLoginManager() {
    return mUserLoginManager;
  }


  //-----------------------------------
  // property: UserType

  /** The current user type. */
  protected String mUserType;

  /** Return type of the currently logged in user.  */
  public String getUserType() {
    return mUserType;
  }

  /** Set the type of the currently logged in user. */
  public void setUserType(String pUserType) {
    mUserType = pUserType;
  }


  /**
   * Specifies whether to invalidate all child sessions or current session only. 
   */
  private boolean mInvalidateAllChildSessions = true;
  /**
   * Sets whether all child sessions are invalidated along with
   * the current session.
   * Default: true
   */
  public void setInvalidateAllChildSessions(boolean pInvalidateAllChildSessions)
  {
    mInvalidateAllChildSessions = pInvalidateAllChildSessions;
  }

  /**
   * Returns whether all child sessions are invalidated along with
   * the current session.
   * Default: true
   */
  public boolean isInvalidateAllChildSessions()
  {
    return mInvalidateAllChildSessions;
  }


  /**
   * List of custom created dialog states.
   * @beaninfo description: An array of perspective DialogState objects.
   */
  private DialogState[] mDialogStates;
  
  /**
   * Sets the list of dialog states.
   * @param pDialogStates An array of perspective DialogState objects.
   */
  public void setDialogStates(DialogState[] pDialogStates)
  {
    mDialogStates = pDialogStates;
  }
  
  /**
   * A list of custom created dialog states.
   * 
   * @return a list of dialog states, or null if there are no states
   */
  public DialogState[] getDialogStates()
  {
    return mDialogStates;
  }


  /**
   * Returns a "ControlCenterCreationState".   This is used
   * to display the splash screen.
   * @Return the ControlCenterCreationState 
   **/
  public ControlCenterCreationState createControlCenter() 
    throws RemoteOperationException
  {
    try {
      
      ControlCenterCreationState state = new ControlCenterCreationState();

      state.setModuleURLs(getModuleURLs());
      // A null current profile throws here and is reported as a RemoteOperationException like any
      // other failure.
      state.setTransientProfile(ServletUtil.getCurrentUserProfile().isTransient());

      return state;
            
    } catch (Exception e) {
      if(isLoggingError())
          logError(e);    	
      String errorMsg = mResourceFormatter.format("bcc.error.createBCC",
          getCurrentDateTime(), ServletUtil.getCurrentRequest());

      throw new RemoteOperationException(errorMsg);
    }

  
  }

/**
 * Returns a "ControlCenterConfigurationState".  This retrieves the locale
 * specific configuration for the Control Center.  If the <b>isAuthenticated</b>
 * attribute is false on the response from this call, the authentication URL
 * is returned instead of the configuration.
 *
 * @return the ControlCenterConfigurationState
 * @param pRequestUrl the current page URL
 **/
 public ControlCenterConfigurationState getControlCenterConfiguration(String pRequestUrl) 
  throws RemoteOperationException
 {
   try {
      
     ControlCenterConfigurationState state = new ControlCenterConfigurationState();
     DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
     boolean isTransient = ServletUtil.getCurrentUserProfile().isTransient();
     
     // If the session is anonymous (transient), return the AuthenticationURL and don't proceed.
     state.setAuthenticated(!isTransient);
     if (isTransient) {
       StringBuilder buf = new StringBuilder();
       String url = getAuthenticationURL();
       if (url != null) {
         buf.append(url);
       } else {
         DynamoProperties conf = (DynamoProperties) request.resolveName("/atg/dynamo/Configuration");
         buf.append("http://");
         buf.append(conf.getSiteHttpServerName());
         buf.append(':');
         buf.append(conf.getSiteHttpServerPort());
         buf.append(getBccCommunityRoot());
       }

       // Append the request params
       String destParam = getDestinationParameter();
       if (destParam != null) {
         // The delimiter depends only on the configured URL. In the fallback branch url is null,
         // so '?' is always used, which assumes the community root carries no query string of its
         // own.
         char delim = (url != null && url.indexOf('?') != -1) ? '&' : '?';
         buf.append(delim);
         buf.append(destParam);
         buf.append('=');
         buf.append(URLEncoder.encode(pRequestUrl, "UTF-8"));
       }
         
       state.setAuthenticationURL(buf.toString());
     } else {
    
       // Authenticated profile here - put everything in the state object
       Map<String, String[]> params = URLParamUtils.parseParams(pRequestUrl);       
       state.setSessionConfirmationString(Long.toString(request.getSessionConfirmationNumber()));
       String reqLocale = ServletUtil.getUserLocale().toString();

       String[] localeParam = params.get("locale");
       // A locale request parameter overrides the user locale only when it has exactly one value;
       // repeated values fall back to the user locale.
       if (localeParam != null && localeParam.length == 1) {
         reqLocale = localeParam[0];
       }

       // Direction is decided by string prefix alone, so "ar_EG" and "he" both give right-to-left.
       // The language is then sent in hyphen form, e.g. "ar_EG" becomes "ar-EG".
       boolean rtl =
         reqLocale.startsWith("he") ||
         reqLocale.startsWith("ar");
       state.setRightToLeftLanguage(rtl);   
       state.setLanguage(reqLocale.replace('_', '-'));
    
          
       Configuration config = getConfigurationInfo();
       // ConfigurationInfo must be set; its page title key is resolved through the resource
       // formatter for this request.
       state.setPageTitle(getResourceFormatter().format(config.getPageTitleResourceKey(), request));
       state.setIconPath(config.getIconPath());
       state.setAdditionalModules(config.getAdditionalModules());
      
      
       // Both lists start with the same shared sheets, and the direction-specific sheet is
       // appended last so it comes after them. A missing shared list or missing directional sheet
       // just leaves that entry out.
       List<String> styleSheets = new ArrayList<String>();
       List<String> ieStyleSheets = new ArrayList<String>();
       if (config.getStyleSheets() != null) {
         styleSheets.addAll(config.getStyleSheets());
         ieStyleSheets.addAll(config.getStyleSheets());
       }

       if (rtl) {
         if (config.getRightToLeftStyleSheet() != null) {
           styleSheets.add(config.getRightToLeftStyleSheet());
         }
         if (config.getRightToLeftIEStyleSheet() != null) {
           ieStyleSheets.add(config.getRightToLeftIEStyleSheet());
         }
       } else {
         if (config.getLeftToRightStyleSheet() != null) {
           styleSheets.add(config.getLeftToRightStyleSheet());
         }
         if (config.getLeftToRightIEStyleSheet() != null) {
           ieStyleSheets.add(config.getLeftToRightIEStyleSheet());
         }         
       }
       
       state.setStyleSheets(styleSheets);
       state.setIeStyleSheets(ieStyleSheets);
    
       // Flex app properties
       Map<String, String> flexAppProperties = new HashMap <String, String> ();

       flexAppProperties.put("backgroundColor", config.getApplicationBackgroundColor());
       flexAppProperties.put("elementId", config.getApplicationElementId());
       flexAppProperties.put("swfName", config.getApplicationSwfName());
    
       FlashVars flashVarsComponent = (FlashVars) request.resolveName(getFlashVarsPath());
    

       // If nothing resolves at FlashVarsPath, the flashVars key is left out of the properties
       // entirely.
       if (flashVarsComponent != null) {
         String flashVars = flashVarsComponent.getValueWithoutRequestParameters();
      
         // Add back parameters
         StringBuilder  buf = new StringBuilder();
         Iterator<Map.Entry<String, String[]>> iterator = params.entrySet().iterator();
         while (iterator.hasNext()) {
           Map.Entry<String, String[]> entry = iterator.next();
           String [] value = entry.getValue();
           // Only single-valued parameters are carried over, each appended as "&key=value" after
           // the base string, e.g. base "a=1" with locale=[fr_FR] gives "a=1&locale=fr_FR".
           // Multi-valued and null entries are dropped.
           if (value != null && value.length == 1) {
             buf.append('&');
             buf.append(entry.getKey());
             buf.append('=');
             buf.append(value[0]);
           }
         }
         flexAppProperties.put("flashVars", flashVars + buf.toString());          
       }
         
       state.setFlexAppProperties(flexAppProperties);
     }
      
     return state;
    }
    catch (Exception e) {
      // Any failure, including a missing configuration, is logged and replaced by a
      // RemoteOperationException with a localized message and the current time; the original
      // exception does not reach the client.
      if(isLoggingError())
        logError(e);
    	
      String msg = mResourceFormatter.format("bcc.error.getBCCConfiguration",
          getCurrentDateTime(), ServletUtil.getCurrentRequest());
      throw new RemoteOperationException(msg);
    }
  
  
  
  }
  
  /**
   * Called to setup the initial ControlCenter state.
   *
   * @return A ControlCenterState object which contains the initial
   *      state of the control center
   */
  public ControlCenterState initializeControlCenter() 
      throws RemoteOperationException {
    return initializeControlCenter(null);
  }

  /**
   * Called to setup the initial ControlCenter state.
   *
   * @param pRequestParameters A Map of parameters extracted from the
   *                           request URL. The initial ControlCenter
   *                           state will be altered by these parameters.
   *
   * @return A ControlCenterState object which contains the initial
   *      state of the control center
   */
  public ControlCenterState initializeControlCenter(Map pRequestParameters)
      throws RemoteOperationException {
    // A null map is replaced by an empty one so the parameter lookups and the debug loop below
    // need no null checks.
    if (pRequestParameters == null) {
      pRequestParameters = new HashMap();
    }

    ControlCenterState state = new ControlCenterState();
    try {

      if (isLoggingDebug()) {
        logDebug("initializeControlCenter: request parameters:");
        Iterator iter = pRequestParameters.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          logDebug("  " + entry.getKey().toString() + "=" +
                   entry.getValue().toString());
        }
      }

      // The "id" parameter picks the selected tab; without it the manager's initial application is
      // used.
      String applicationId = (String)pRequestParameters.get("id");
      if (applicationId == null) {
        applicationId = mApplicationManager.getInitialApplication();
      }

      setNonApplicationProperties(pRequestParameters, state);

      // Get the list of applications.
      List<ApplicationState> apps = getApplications(applicationId, pRequestParameters);
      state.setApplications(apps);

      // Set the selected application.  If we can't find the
      // app passed in as a parameter, just select the first.
      if (apps != null && apps.size() > 0) {

        ApplicationState appState = null;
        // The loop does not stop at the first match, so if several states share the id the last
        // one is selected. If nothing matches, the first application is selected.
        for (ApplicationState as : apps) {
          if (as.getApplicationId().equals(applicationId)) {
            appState = as;
          }
        }
        if (appState == null) {
          appState = apps.get(0);
        }
        state.setSelectedApplication(appState);

        ApplicationContext currentContext = ApplicationContext.getCurrentContext();
        // Without a current ApplicationContext the selection is still returned but not recorded in
        // a context.
        if (currentContext != null) {
          currentContext.setApplicationId(appState.getApplicationId());
        }
      }

      return state;
    }
    catch (Exception e) {
      if(isLoggingError())
        logError(e);
    	
      String errorMsg = mResourceFormatter.format("bcc.error.initializeBCC",
          getCurrentDateTime(), ServletUtil.getCurrentRequest());

      throw new RemoteOperationException(errorMsg);
    }
  }

  /**
   * Verifies that the given username and password are valid.  If so,
   * the current session is associated with the given username.
   *
   * @param pUsername User's username
   * @param pPassword User's password
   *
   * @return LoginState
   * @throws RemoteOperationException
   */
  public LoginState login(String pUsername, String pPassword)
      throws RemoteOperationException {
    return login(pUsername, pPassword, null);
  }

  /**
   * Verifies that the given username and password are valid.  If so,
   * the current session is associated with the given username.
   *
   * @param pUsername User's username
   * @param pPassword User's password
   * @param pRequestParameters A Map of parameters extracted from the
   *                           request URL. The initial ControlCenter
   *                           state will be altered by these parameters.
   *
   * @return LoginState
   * @throws RemoteOperationException
   */
  public LoginState login(String pUsername, String pPassword,
                          Map pRequestParameters)
      throws RemoteOperationException {
    DynamoHttpServletRequest request = null;
    try {
      atg.remote.controlcenter.model.LoginState state = new atg.remote.controlcenter.model.LoginState();
      request = ServletUtil.getCurrentRequest();


      IdentityManager identityManager =
        this.getUserLoginManager().getIdentityManager(request);

      // authenticate the password
      if (identityManager.checkAuthenticationByPassword(pUsername, pPassword)) {

        state.setLoggedIn(true);

        // get the user's profile and attach it to the session
        RepositoryItem user = getProfileTools().getItem(pUsername, null,
                                                        getUserType());
        // The control center state is built only after the profile is bound and the security
        // identity assumed; moving initializeControlCenter earlier would build it before the login
        // took effect.
        getProfile().setDataSource(user);

        // Assume the security identity of the profile
        getProfileTools().assumeSecurityIdentity(getProfile(), identityManager);
        
        state.setControlCenterState(initializeControlCenter(pRequestParameters));
        String roleName = getBccAccessRole();
        if (roleName != null) {
          // The role is checked only when BccAccessRole is set. A user without the role stays
          // logged in but gets an empty application list, and the list from
          // Collections.emptyList() is immutable.
          boolean hasAccess = getProfileTools().getLoginUserAuthority().getUserPersonaByLogin(pUsername).hasRole(roleName);
          if (!hasAccess) 
            state.getControlCenterState().setApplications(Collections.emptyList());
        }
      }
      
      return state;
    }
    catch (Exception e) {
      // Failures during authentication, profile lookup or state building all surface as one
      // localized RemoteOperationException.
      if(isLoggingError())
        logError(e);
    	
      String msg = getResourceFormatter().format("bcc.error.login",
          getCurrentDateTime(), request);
      throw new RemoteOperationException(msg);
    }
  }


  /**
   * This method is called when a user selects a new application tab
   *
   * @param pApplicationId ID of the initial application
   */
  public Object initializeApplication(String pApplicationId) {
    return initializeApplication(pApplicationId, null);
  }

  /**
   * This method is called when a user selects a new application tab
   *
   * @param pApplicationId ID of the initial application
   */
  public Object initializeApplication(String pApplicationId,
                                      Map pRequestParameters)
  {
    return mApplicationManager.initializeApplication(pApplicationId, pRequestParameters);
  }

  /**
   * This method is called when the user selects a new app tab.  It
   * keeps the current ApplicationContext's active app up-to-date.
   *
   * @param pApplicationId ID of the new current application
   */
  public void onApplicationChange(String pApplicationId)
  {
    ApplicationContext ac = ApplicationContext.getCurrentContext();
    if (ac != null) {
      ac.setApplicationId(pApplicationId);
    }
  }

  /**
   * Returns a "SessionExpirationState" containing the session expiration time in seconds.
   **/
  public SessionExpirationState initializeSessionTimer() {
    // getSession() creates a session if none exists, so a timeout is always available here.
    int sessionTimeout = ServletUtil.getCurrentRequest().getSession().
        getMaxInactiveInterval();

    // On WebSphere the session timeout is reduced to one half.
    if(ServletUtil.isWebSphere()){
      // On WebSphere the reported timeout is halved before use, e.g. 1800 seconds becomes 900,
      // which with the default WarningTimeout of 900 triggers the warning below.
      sessionTimeout = sessionTimeout / 2;    	  
    }

    // The mismatch is only logged, and only when warning logging is on; the state is still built
    // with the values as they are.
    if(sessionTimeout <= getWarningTimeout() && isLoggingWarning()){
      StringBuilder warning = new StringBuilder("Session timeout interval(");
      warning.append(sessionTimeout).append(") must be greater than warning timeout(");
      warning.append(getWarningTimeout()).append(") interval!");
      logWarning(warning.toString());
    }

    return new atg.remote.controlcenter.model.SessionExpirationState(sessionTimeout, getWarningTimeout(), getKeepAliveForPendingResponse());
  }


  /**
   * This method is called when a user's session has expired.  If the
   * pInvalidate parameter is true, the current session and its session
   * name contexts are invalidated.
   */
  public void updateSession(boolean pInvalidate) 
  {
    if (pInvalidate) {
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      // getSession(false) avoids creating a new session only to invalidate it; with no session, or
      // with pInvalidate false, nothing happens.
      HttpSession session = request.getSession(false);
      if(session != null) {
        ServletUtil.invalidateSessionsAndSessionNameContexts(request, session, isInvalidateAllChildSessions());
        // On WebLogic the request is also marked so later code in the same request can see the
        // session was invalidated.
        if (ServletUtil.isWebLogic()) {
          // Flag the fact that the session is now invalid.
          request.setAttribute(DynamoHttpServletRequest.SESSION_INVALIDATED,
                               Boolean.TRUE);
        }
      }
    }
  }
  
  //--------------------------------------------------
  //Methods for saving the various states for future use
    
  /**
   * Updates the "expanded" status for the application child list.
   * We store this in the SessionInfo.
   */
  public void updateApplicationExpanded(String pChildApplicationId, boolean pApplicationExpanded)
  {
    // Expanded flags are kept per session in SessionInfo, keyed by child application id.
    SessionInfo sessionInfo = ServiceUtils.getSessionInfo();
    sessionInfo.addExpandedForChildApplication(pChildApplicationId, pApplicationExpanded);
  }
    
  //--------------------------------------------------  
  //Protected methods

  /**
   * Get the list of all applications and some initial state information for
   * each application as a list of ApplicationState objects.
   */
  protected List<ApplicationState> getApplications(String pApplicationId,
                                                   Map pRequestParameters)
    throws ApplicationConfigurationException
  {
    return mApplicationManager.getApplications(pApplicationId, pRequestParameters);
  }

  /**
   * Bundles the user names, URLs, date format info and SSO settings into
   * the pControlCenterState object.
   * @param pRequestParameters A Map of parameters extracted from the request URL.
   * @param pControlCenterState The ControlCenter object to set properties on
   */
  protected void setNonApplicationProperties(Map pRequestParameters, ControlCenterState pControlCenterState)
      throws Exception {
    String firstName = "";
    String lastName = "";

    RepositoryItem profile = ServletUtil.getCurrentUserProfile();
    if (profile != null)
    {
      // Set the user's name
      firstName = (String)profile.getPropertyValue
                               (mProfileTools.getPropertyManager().getFirstNamePropertyName());
      lastName = (String)profile.getPropertyValue
                              (mProfileTools.getPropertyManager().getLastNamePropertyName());

      // With no first name, the login name is shown instead and the last name is cleared, e.g.
      // login "user1" with last name "Doe" yields "user1" and "". Without a profile both names
      // stay empty and no user URI is set.
      if (StringUtils.isEmpty(firstName)) {
        firstName = (String)profile.getPropertyValue
                            (mProfileTools.getPropertyManager().getLoginPropertyName());
        lastName = "";
      }

      // now add the user uri
      pControlCenterState.setUserUri(AssetUtils.createAssetURI(profile));
    }

    pControlCenterState.setFirstName(firstName);
    pControlCenterState.setLastName(lastName);

    // Set the location of the root of this BCC under the community
    pControlCenterState.setBccCommunityRoot(getBccCommunityRoot());           
    
    // Set the properties for the graphical components
    pControlCenterState.setAboutURL(getAboutURL());
    pControlCenterState.setDocumentationURL(getDocumentationURL());
    pControlCenterState.setEnableMemoryMonitor(isEnableMemoryMonitor());
    pControlCenterState.setLiveScrolling(isLiveScrolling());
    
    // set the date-format stuff
    pControlCenterState.setDateFormats(getDateFormats());
    // Date formats and first day of week follow the current user locale, not the cached
    // DateFormatString.
    pControlCenterState.setFirstDayOfWeek(FlexDateUtils.getLocaleFirstDayOfWeek(ServletUtil.getUserLocale()));
          
    // set SSO properties
    pControlCenterState.setSsoEnabled(isSsoEnabled());
    pControlCenterState.setLogoutSuccessURL(getLogoutSuccessURL());
  }
  

  /**
   * Get the current date and time as a string.
   */
  protected String getCurrentDateTime() {
    // A new SimpleDateFormat is created per call because SimpleDateFormat instances are not
    // thread-safe and must not be shared between concurrent callers.
    SimpleDateFormat dateFormat = new SimpleDateFormat(getDateFormatString());
    return dateFormat.format(new Date(System.currentTimeMillis()));
  }

  /**
   * Gather the date formats.
   * @return map of formatters
   */
  protected Map<String, String> getDateFormats() {
    return FlexDateUtils.getLocaleDateFormats(ServletUtil.getUserLocale());
  }
  
  
}
