package atg.remote.controlcenter.model;

import java.util.List;
import java.util.Map;

/**
 * Holds the per-user state sent to the client: user names and URI, help and about links, the
 * application list and selection, and display options. All fields start null, false or 0, and
 * nothing here validates them.
 */
public class ControlCenterState {
  /** Class versions */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/model/ControlCenterState.java#4 $$Change: 1179550 $";

  /**
   * Defaults to false, which leaves the memory monitor off until set.
   */
  protected boolean mEnableMemoryMonitor;

  public boolean isEnableMemoryMonitor() {
    return mEnableMemoryMonitor;
  }

  public void setEnableMemoryMonitor(boolean pEnableMemoryMonitor) {
    mEnableMemoryMonitor = pEnableMemoryMonitor;
  }

  // Holds the location of the BCC community that the user can access to receive support and interaction with other Control Center users.
  protected String mBccCommunityRoot;

  /**
   * Sets the url for all of the community requests to go to.
   * 
   * @param pBccCommunityRoot request URL
   */
  public void setBccCommunityRoot(String pBccCommunityRoot) {
    mBccCommunityRoot = pBccCommunityRoot;
  }

  /**
   * The url for all of the community requests to go to.
   * 
   * @return url as a string value.
   */
  public String getBccCommunityRoot() {
    return mBccCommunityRoot;
  }

  // Holds the URL to go to for the About modal display of the ControlCenter Product.
  protected String mAboutURL;

  /**
   * Sets the url for about page which is a modal window containing all of the product information for the Control Center product.
   * 
   * @param pAboutURL url to navigate to
   */
  public void setAboutURL(String pAboutURL) {
    mAboutURL = pAboutURL;
  }

  /**
   * The url for about page which is a modal window containing all of the product information for the Control Center product.
   * 
   * @return url as a string value.
   */
  public String getAboutURL() {
    return mAboutURL;
  }

  // Holds the URL that the user will access to be taken to the control center documentation
  protected String mDocumentationURL;

  /**
   * Sets the url for the Control Center documentation.
   * 
   * @param pDocumentationURL url to navigate to
   */
  public void setDocumentationURL(String pDocumentationURL) {
    mDocumentationURL = pDocumentationURL;
  }

  /**
   * The url for the Control Center documentation.
   * 
   * @return url as a string value.
   */
  public String getDocumentationURL() {
    return mDocumentationURL;
  }

  // Holds the first name value for the user.
  protected String mFirstName;

  /**
   * Sets the first name value for the user.
   * 
   * @param pFirstName first name
   */
  public void setFirstName(String pFirstName) {
    mFirstName = pFirstName;
  }

  /**
   * Gets the first name value for the user.
   * 
   * @return first name
   */
  public String getFirstName() {
    return mFirstName;
  }

  // Holds the last name value for the user.
  protected String mLastName;

  /**
   * Sets the last name value for the user.
   * 
   * @param pLastName last name
   */
  public void setLastName(String pLastName) {
    mLastName = pLastName;
  }

  /**
   * Gets the last name value for the user.
   * 
   * @return last name
   */
  public String getLastName() {
    return mLastName;
  }

  // Holds the URI of the user.
  protected String mUserUri;

  /**
   * Sets the URI of the user.
   * <p>
   * @param pUserUri a String user id.
   */
  public void setUserUri(String pUserUri) {
    mUserUri = pUserUri;
  }

  /**
   * Gets the URI of the user.
   * 
   * @return user id
   */
  public String getUserUri() {
    return mUserUri;
  }

  // the list of all applications
  protected List<ApplicationState> mApplications;

  /**
   * Sets the list of applications.
   * 
   * @param pApplications the list of applications
   */
  public void setApplications(List<ApplicationState> pApplications) {
    // Stored by reference, so the caller's list and its ApplicationState objects are shared, not
    // copied.
    mApplications = pApplications;
  }

  /**
   * Gets the list of applications.
   * 
   * @return list of applications
   */
  public List<ApplicationState> getApplications() {
    return mApplications;
  }

  // the selected Application
  protected ApplicationState mSelectedApplication;

  /**
   * Sets the current application.
   * 
   * @param pSelectedApplication the selected application
   */
  public void setSelectedApplication(ApplicationState pSelectedApplication) {
    // Nothing checks that this application is in the applications list, so the two can disagree.
    mSelectedApplication = pSelectedApplication;
  }

  /**
   * Gets the currently selected application
   * 
   * @return the selected application
   */
  public ApplicationState getSelectedApplication() {
    return mSelectedApplication;
  }

  /**
   * Defaults to false until set.
   */
  protected boolean mLiveScrolling;

  /**
   * This property is used to know if iViews, Tabs and other items should be reacting to scrolling
   * 
   * @return a boolean value
   */
  public boolean isLiveScrolling() {
    return mLiveScrolling;
  }

  public void setLiveScrolling(boolean pLiveScrolling) {
    mLiveScrolling = pLiveScrolling;
  }

  // Holds the date formats
  Map<String, String> mDateFormats;

  public Map<String, String> getDateFormats() {
    return mDateFormats;
  }

  /**
   * The map is shared with the caller, and null is accepted.
   */
  public void setDateFormats(Map<String, String> dateFormats) {
    mDateFormats = dateFormats;
  }

  // holds the first day of the week
  int mFirstDayOfWeek;

  /**
   * @return the first day of the week as an int.
   */
  public int getFirstDayOfWeek() {
    return mFirstDayOfWeek;
  }

  /**
   * Specifies the first day of the week for the user.
   * @param pFirstDayOfWeek a int value.
   */
  public void setFirstDayOfWeek(int pFirstDayOfWeek) {
    // Any int is accepted with no range check; the default is 0.
    mFirstDayOfWeek = pFirstDayOfWeek;
  }

  /**
   * This holds the default message to display when no application can be displayed to the user.
   */
  protected String mNoApplicationsMessage;

  /**
   * Get the message to display in the workspace when no application can be displayed.
   *
   * @return a String with the message.
   */
  public String getNoApplicationsMessage() {
    return mNoApplicationsMessage;
  }

  /**
   * Set the message to display in the workspace when no application can be displayed.
   * @param pNoApplicationsMessage a String with the message.
   */
  public void setNoApplicationsMessage(String pNoApplicationsMessage) {
    mNoApplicationsMessage = pNoApplicationsMessage;
  }

  /**
   * SSO starts disabled.
   */
  protected boolean mSsoEnabled = false;

  /**
   * Null until set; nothing here supplies a default URL.
   */
  protected String mLogoutSuccessURL;

  public boolean isSsoEnabled() {
    return mSsoEnabled;
  }

  public void setSsoEnabled(boolean pSsoEnabled) {
    mSsoEnabled = pSsoEnabled;
  }

  /**
   * Gets the logoutSuccessURL property.
   * @return logout success url as a String.
   */
  public String getLogoutSuccessURL() {
    return mLogoutSuccessURL;
  }

  /**
   * Sets the logoutSuccessURL property.
   * @param pLogoutSuccessURL a String logout success url to set.
   */
  public void setLogoutSuccessURL(String pLogoutSuccessURL) {
    mLogoutSuccessURL = pLogoutSuccessURL;
  }
}
