// Stand-in for the scheduler's property editor (found by java.beans.PropertyEditorManager for Schedule):
// turns a configuration text into a Schedule.
package atg.service.scheduler;

import java.beans.PropertyEditorSupport;

public class ScheduleEditor extends PropertyEditorSupport {
  @Override
  public void setAsText(String pText) {
    setValue(pText == null || pText.trim().length() == 0 ? null : PeriodicSchedule.parse(pText));
  }
}
