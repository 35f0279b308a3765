/*
 * Mutable bean pairing a task's id with its display name; PublishingState holds one as the current
 * task and a list as task outcomes.
 */
package atg.remote.assetmanager.epub.model;

public class TaskState {
  /**
   * The class version string
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/epub/model/TaskState.java#4 $$Change: 1179550 $";

  /**
   * Protected, so subclasses can use these fields directly as well as through the accessors.
   */
  protected String mTaskId;

  public void setTaskId(String pTaskId) {
    this.mTaskId = pTaskId;
  }

  public String getTaskId() {
    return mTaskId;
  }

  protected String mTaskDisplayName;

  public void setTaskDisplayName(String pTaskDisplayName) {
    this.mTaskDisplayName = pTaskDisplayName;
  }

  public String getTaskDisplayName() {
    return mTaskDisplayName;
  }
}
