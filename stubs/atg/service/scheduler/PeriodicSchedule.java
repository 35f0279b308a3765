// Stand-in for the scheduler's schedule texts: "every 10 minutes", "every 2 hours in 5 minutes",
// "in 30 seconds" (once), or a bare number of milliseconds (every that many). Units: ms/msec/millisecond,
// s/sec/second, m/min/minute, h/hour, d/day, week (singular or plural). "without catch up" is accepted.
package atg.service.scheduler;

import java.util.Locale;

public class PeriodicSchedule implements Schedule {
  private long mPeriod;
  private long mInitialDelay;

  public PeriodicSchedule() { }

  public PeriodicSchedule(long pPeriod, long pInitialDelay) {
    mPeriod = pPeriod;
    mInitialDelay = pInitialDelay;
  }

  /** Reads a schedule text; throws IllegalArgumentException for text it cannot read. */
  public PeriodicSchedule(String pText) {
    PeriodicSchedule parsed = parse(pText);
    mPeriod = parsed.mPeriod;
    mInitialDelay = parsed.mInitialDelay;
  }

  public long getPeriod() { return mPeriod; }
  public void setPeriod(long pPeriod) { mPeriod = pPeriod; }
  public long getInitialDelay() { return mInitialDelay; }
  public void setInitialDelay(long pInitialDelay) { mInitialDelay = pInitialDelay; }

  public static PeriodicSchedule parse(String pText) {
    if (pText == null || pText.trim().length() == 0)
      throw new IllegalArgumentException("empty schedule");
    String text = pText.trim().toLowerCase(Locale.ROOT).replace("without catch up", "").trim();
    if (text.matches("\\d+"))
      return new PeriodicSchedule(Long.parseLong(text), Long.parseLong(text));
    String[] words = text.split("\\s+");
    long period = -1;
    long delay = -1;
    int i = 0;
    while (i < words.length) {
      if ((words[i].equals("every") || words[i].equals("in")) && i + 1 < words.length) {
        long amount = 1;
        int unitIndex = i + 1;
        if (words[i + 1].matches("\\d+")) {
          amount = Long.parseLong(words[i + 1]);
          unitIndex = i + 2;
        }
        if (unitIndex >= words.length)
          throw new IllegalArgumentException("no unit in schedule \"" + pText + "\"");
        long millis = amount * unitMillis(words[unitIndex], pText);
        if (words[i].equals("every"))
          period = millis;
        else
          delay = millis;
        i = unitIndex + 1;
      }
      else
        throw new IllegalArgumentException("cannot read schedule \"" + pText + "\"");
    }
    if (period <= 0 && delay < 0)
      throw new IllegalArgumentException("cannot read schedule \"" + pText + "\"");
    return new PeriodicSchedule(Math.max(period, 0), delay >= 0 ? delay : period);
  }

  private static long unitMillis(String pUnit, String pText) {
    String unit = pUnit.endsWith("s") && pUnit.length() > 2 && !pUnit.equals("ms") ? pUnit.substring(0, pUnit.length() - 1) : pUnit;
    switch (unit) {
      case "ms": case "msec": case "millisecond": return 1L;
      case "s": case "sec": case "second": return 1000L;
      case "m": case "min": case "minute": return 60_000L;
      case "h": case "hr": case "hour": return 3_600_000L;
      case "d": case "day": return 86_400_000L;
      case "week": return 7 * 86_400_000L;
      default: throw new IllegalArgumentException("unknown unit \"" + pUnit + "\" in schedule \"" + pText + "\"");
    }
  }

  @Override
  public String toString() {
    return (mPeriod > 0 ? "every " + mPeriod + " ms " : "") + "in " + mInitialDelay + " ms";
  }
}
