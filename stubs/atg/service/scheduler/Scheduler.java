// Stand-in for the scheduler component: runs each job's target on its schedule on a thread pool.
package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Scheduler extends GenericService {
  private int mThreadCount = 2;
  private ScheduledExecutorService mExecutor;
  private final AtomicInteger mNextJobId = new AtomicInteger(1);
  private final Map<Integer, ScheduledFuture<?>> mFutures = new ConcurrentHashMap<>();
  private final Map<Integer, ScheduledJob> mJobs = new ConcurrentHashMap<>();

  public int getThreadCount() { return mThreadCount; }
  public void setThreadCount(int pValue) { mThreadCount = pValue; }

  private synchronized ScheduledExecutorService getExecutor() {
    if (mExecutor == null) {
      AtomicInteger threads = new AtomicInteger();
      mExecutor = Executors.newScheduledThreadPool(Math.max(1, mThreadCount), pRunnable -> {
        Thread thread = new Thread(pRunnable, "Scheduler-" + threads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
      });
    }
    return mExecutor;
  }

  /** Registers a job and starts its schedule; returns the job id. */
  public int addScheduledJob(ScheduledJob pJob) {
    int id = mNextJobId.getAndIncrement();
    pJob.setJobId(id);
    Schedule schedule = pJob.getSchedule();
    Runnable run = () -> {
      try {
        pJob.getTarget().performScheduledTask(this, pJob);
      }
      catch (Throwable e) {
        logError("job " + pJob.getJobName() + " failed", e);
      }
      finally {
        if (schedule.getPeriod() <= 0) {
          mFutures.remove(id);
          mJobs.remove(id);
        }
      }
    };
    long delay = Math.max(0, schedule.getInitialDelay());
    mJobs.put(id, pJob);
    ScheduledFuture<?> future = schedule.getPeriod() > 0
        ? getExecutor().scheduleWithFixedDelay(run, delay, schedule.getPeriod(), TimeUnit.MILLISECONDS)
        : getExecutor().schedule(run, delay, TimeUnit.MILLISECONDS);
    mFutures.put(id, future);
    if (isLoggingDebug())
      logDebug("added job " + id + " " + pJob.getJobName() + " " + schedule);
    return id;
  }

  /** Stops a job; later runs do not happen. */
  public void removeScheduledJob(int pJobId) {
    ScheduledFuture<?> future = mFutures.remove(pJobId);
    mJobs.remove(pJobId);
    if (future != null)
      future.cancel(false);
  }

  public ScheduledJob getScheduledJob(int pJobId) { return mJobs.get(pJobId); }

  @Override
  public synchronized void doStopService() throws ServiceException {
    if (mExecutor != null)
      mExecutor.shutdownNow();
    mExecutor = null;
    mFutures.clear();
    mJobs.clear();
  }
}
