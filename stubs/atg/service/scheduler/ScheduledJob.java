// Stand-in for the scheduler's job: a name, a description, the path of the source component, a schedule
// and the target that runs.
package atg.service.scheduler;

public class ScheduledJob {
  public static final int SCHEDULER_THREAD = 1;
  public static final int SEPARATE_THREAD = 2;
  public static final int REUSED_THREAD = 3;

  private final String mJobName;
  private final String mJobDescription;
  private final String mSourceName;
  private final Schedule mSchedule;
  private final Schedulable mTarget;
  /**
   * Only stored: Scheduler runs every job on its pool whatever this is, unlike the platform
   * scheduler, which chooses the job's thread by it.
   */
  private final int mThreadMethod;
  private int mJobId = -1;

  public ScheduledJob(String pJobName, String pJobDescription, String pSourceName, Schedule pSchedule,
      Schedulable pTarget, int pThreadMethod) {
    mJobName = pJobName;
    mJobDescription = pJobDescription;
    mSourceName = pSourceName;
    mSchedule = pSchedule;
    mTarget = pTarget;
    mThreadMethod = pThreadMethod;
  }

  public String getJobName() { return mJobName; }
  public String getJobDescription() { return mJobDescription; }
  public String getSourceName() { return mSourceName; }
  public Schedule getSchedule() { return mSchedule; }
  public Schedulable getTarget() { return mTarget; }
  public int getThreadMethod() { return mThreadMethod; }
  public int getJobId() { return mJobId; }
  void setJobId(int pJobId) { mJobId = pJobId; }
}
