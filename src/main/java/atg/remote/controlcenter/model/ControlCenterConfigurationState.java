package atg.remote.controlcenter.model;

import java.util.List;
import java.util.Map;

/**
 * Holds the page setup sent to the client: modules, style sheets, language and authentication
 * details. Every field starts null or false, and nothing here validates or copies what is set.
 */
public class ControlCenterConfigurationState {
  // ---- CLASS INFORMATION ------------------------------------------

  /** Class versions */
  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/model/ControlCenterConfigurationState.java#4 $$Change: 1179550 $";

  // ---- PROPERTIES -------------------------------------------------

  //-------------------------------------
  /** property: additionalModules */
  private List<String> mAdditionalModules;

  /**
   * Kept by reference, so later changes to the caller's list appear here.
   */
  public void setAdditionalModules(List<String> pAdditionalModules) {
    mAdditionalModules = pAdditionalModules;
  }

  /**
   * Gets the additional modules to be loaded within the Control Center application.
   * 
   * @see atg.remote.controlcenter.Configuration#setAdditionalModules(java.util.List)
   * 
   */
  public List<String> getAdditionalModules() {
    return mAdditionalModules;
  }

  //-------------------------------------
  /** property: authenticated */
  private boolean mAuthenticated;

  /**
   * Defaults to false until set.
   */
  public void setAuthenticated(boolean pAuthenticated) {
    mAuthenticated = pAuthenticated;
  }

  public boolean isAuthenticated() {
    return mAuthenticated;
  }

  //-------------------------------------
  /** property: authenticationURL */
  private String mAuthenticationURL;

  public void setAuthenticationURL(String pAuthenticationURL) {
    mAuthenticationURL = pAuthenticationURL;
  }

  public String getAuthenticationURL() {
    return mAuthenticationURL;
  }

  //-------------------------------------
  /** property: flexAppProperties */
  private Map<String, String> mFlexAppProperties;

  /**
   * The map is shared with the caller, not copied.
   */
  public void setFlexAppProperties(Map<String, String> pFlexAppProperties) {
    mFlexAppProperties = pFlexAppProperties;
  }

  public Map<String, String> getFlexAppProperties() {
    return mFlexAppProperties;
  }

  //-------------------------------------
  /** property: iconPath */
  private String mIconPath;

  /**
   * Sets the icon path.
   * 
   * @param pIconPath
   *          icon path
   */
  public void setIconPath(String pIconPath) {
    mIconPath = pIconPath;
  }

  public String getIconPath() {
    return mIconPath;
  }

  //-------------------------------------
  /** property: ieStyleSheets */
  private List<String> mIeStyleSheets;

  /**
   * Sets the style sheets used for Internet Explorer.
   * 
   * @param pIeStyleSheets ie stylesheets
   */
  public void setIeStyleSheets(List<String> pIeStyleSheets) {
    // Separate from styleSheets; setting one never changes the other.
    mIeStyleSheets = pIeStyleSheets;
  }

  public List<String> getIeStyleSheets() {
    return mIeStyleSheets;
  }

  //-------------------------------------
  /** property: language */
  private String mLanguage;

  /**
   * The language code (en-US, it-IT, etc) indicates which
   * user locale resources should be used.
   * 
   * @param pLanguage language code.
   */
  public void setLanguage(String pLanguage) {
    // Stored as given, with no format check.
    mLanguage = pLanguage;
  }

  public String getLanguage() {
    return mLanguage;
  }

  //-------------------------------------
  /** property: pageTitle */
  private String mPageTitle;

  /**
   * This is the page title name for the main page.
   * 
   * @param pPageTitle
   *          page title name
   */
  public void setPageTitle(String pPageTitle) {
    mPageTitle = pPageTitle;
  }

  public String getPageTitle() {
    return mPageTitle;
  }

  //-------------------------------------
  /** property: rightToLeftLanguage */
  private boolean mRightToLeftLanguage;

  /**
   * This boolean value identifies if the language is presented right to left
   * (Hebrew/Arabic).
   * 
   * @param pRightToLeftLanguage
   */
  public void setRightToLeftLanguage(boolean pRightToLeftLanguage) {
    // Not derived from language, so the caller must set the two to agree.
    mRightToLeftLanguage = pRightToLeftLanguage;
  }

  public boolean isRightToLeftLanguage() {
    return mRightToLeftLanguage;
  }

  //-------------------------------------
  /** property: sessionConfirmationString */
  private String mSessionConfirmationString;

  /**
   * This is the string value used to tell the client what html content to look
   * for in order to recognize when a user is logged into the application.
   * 
   * @param pSessionConfirmationString a String value.
   */
  public void setSessionConfirmationString(String pSessionConfirmationString) {
    mSessionConfirmationString = pSessionConfirmationString;
  }

  public String getSessionConfirmationString() {
    return mSessionConfirmationString;
  }

  //-------------------------------------
  /** property: styleSheets */
  private List<String> mStyleSheets;

  /**
   * Sets the style sheets.
   * 
   * @param pStyleSheets style sheets
   */
  public void setStyleSheets(List<String> pStyleSheets) {
    // Kept by reference, like the other list properties.
    mStyleSheets = pStyleSheets;
  }

  public List<String> getStyleSheets() {
    return mStyleSheets;
  }

}
