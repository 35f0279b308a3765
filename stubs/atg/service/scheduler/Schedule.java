// Stand-in for the scheduler's timing of a job: when it first runs and how often it repeats.
package atg.service.scheduler;

public interface Schedule {
  /** Milliseconds from the job's registration to its first run. */
  long getInitialDelay();

  /** Milliseconds between runs; 0 or less runs the job once. */
  long getPeriod();

  /** Parses the text a configuration gives; see {@link PeriodicSchedule#parse}. */
  static Schedule parse(String pText) {
    return PeriodicSchedule.parse(pText);
  }
}
