// Stand-in for the scheduler's job target contract.
package atg.service.scheduler;

public interface Schedulable {
  void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob);
}
