package atg.remote.assetmanager.epub.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Bean of flags and values for the publishing view. Defaults are no project in context, project up
 * to date, no task access, no redirect, an empty task outcome list and null progress outcomes.
 */
public class PublishingState {
  /**
   * The class version string
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/epub/model/PublishingState.java#4 $$Change: 1179550 $";

  // true if we are still associated with a project.
  private boolean mProjectInContext = false;

  public void setProjectInContext(boolean pProjectInContext) {
    mProjectInContext = pProjectInContext;
  }

  public boolean getProjectInContext() {
    return mProjectInContext;
  }

  // the name of the project with which we are associated, if any.
  private String mProjectName;

  public void setProjectName(String pProjectName) {
    mProjectName = pProjectName;
  }

  public String getProjectName() {
    return mProjectName;
  }
  
  // True if the project is editable, i.e., not associated with an active workflow
  private boolean mProjectEditable;
  
  public void setProjectEditable(boolean pProjectEditable) {
    mProjectEditable = pProjectEditable;
  }
  
  public boolean getProjectEditable() {
    return mProjectEditable;
  }

  // True if the current project is in sync with the source project.
  // in other words, there are no pending publish operations from the source
  // project and no pending revert operations from the previous project.
  private boolean mProjectUpToDate = true;

  public void setProjectUpToDate(boolean pProjectUpToDate) {
    mProjectUpToDate = pProjectUpToDate;
  }

  public boolean getProjectUpToDate() {
    return mProjectUpToDate;
  }

  // For a snapshot project, the date when the snapshot was taken.
  private Date mProjectCreationDate;

  public void setProjectCreationDate(Date pProjectCreationDate) {
    mProjectCreationDate = pProjectCreationDate;
  }

  public Date getProjectCreationDate() {
    return mProjectCreationDate;
  }

  // For a snapshot project, the First name of the user that created the project.
  private String mProjectCreatorFirstName;

  public void setProjectCreatorFirstName(String pProjectCreatorFirstName) {
    mProjectCreatorFirstName = pProjectCreatorFirstName;
  }

  public String getProjectCreatorFirstName() {
    return mProjectCreatorFirstName;
  }

  // For a snapshot project, the last name of the user that created the project.
  private String mProjectCreatorLastName;

  public void setProjectCreatorLastName(String pProjectCreatorLastName) {
    mProjectCreatorLastName = pProjectCreatorLastName;
  }

  public String getProjectCreatorLastName() {
    return mProjectCreatorLastName;
  }

  // True if the the user has permission to perform publishing tasks
  private boolean mHasTaskAccess = false;

  public void setHasTaskAccess(boolean pHasTaskAccess) {
    mHasTaskAccess = pHasTaskAccess;
  }

  public boolean getHasTaskAccess() {
    return mHasTaskAccess;
  }

  private TaskState mCurrentTask = null;

  public void setCurrentTask(TaskState pCurrentTask) {
    mCurrentTask = pCurrentTask;
  }

  public TaskState getCurrentTask() {
    return mCurrentTask;
  }

  private List<TaskState> mTaskOutcomes= new ArrayList<TaskState>();

  /**
   * Keeps the caller's list itself rather than a copy, so later changes to it show through. A null
   * here replaces the empty default.
   */
  public void setTaskOutcomes(List<TaskState> pTaskOutcomes) {
    mTaskOutcomes=pTaskOutcomes;
  }

  public List<TaskState> getTaskOutcomes() {
    // Returns the internal list, so callers can change this state through it.
    return mTaskOutcomes;

  }

  private String mOutcomeInfoMessage = null;

  public void setOutcomeInfoMessage(String pOutcomeInfoMessage) {
    mOutcomeInfoMessage = pOutcomeInfoMessage;
  }

  public String getOutcomeInfoMessage() {
    return mOutcomeInfoMessage;
  }

  // Set to true to indicate that a redirect is requested.
  private boolean mRedirect = false;

  public void setRedirect(boolean pRedirect) {
    mRedirect = pRedirect;
  }

  public boolean getRedirect() {
    return mRedirect;
  }

  // Redirect flag and URL for the project page.
  private boolean mRedirectToProjectPage = false;
  private String mProjectPageURL;

  /**
   * Independent of mRedirect. Setting either flag neither changes the other nor clears
   * mProjectPageURL.
   */
  public void setRedirectToProjectPage(boolean pRedirectToProjectPage) {
    mRedirectToProjectPage = pRedirectToProjectPage;

  }

  public boolean getRedirectToProjectPage() {
    return mRedirectToProjectPage;
  }

  public void setProjectPageURL(String pProjectPageURL) {
    mProjectPageURL = pProjectPageURL;
    
  }

  public String getProjectPageURL() {
    return mProjectPageURL;
  }

  private boolean mAutoresolveRunning;

  public boolean getAutoresolveRunning() {
    return mAutoresolveRunning;
  }

  public void setAutoresolveRunning(boolean pAutoresolveRunning) {
    mAutoresolveRunning = pAutoresolveRunning;
    
  }

  // Unique id used when registering for messages.
  private String mMessageUID;

  public void setMessageUID(String pMessageUID) {
    mMessageUID=pMessageUID;
  }
  public String getMessageUID() {
    return mMessageUID;
  }


  private List<String> mProgressOutcomes;

  /**
   * Stored as given. It is null by default, unlike mTaskOutcomes.
   */
  public void setProgressOutcomes(List<String> pProgressOutcomes) {
    mProgressOutcomes = pProgressOutcomes;
  }

  public List<String> getProgressOutcomes() {
    return mProgressOutcomes;
  }
}
