// Stand-in for the platform's locale tools component (/atg/core/i18n/LocaleTools): date, time and number formats
// of the user's locale for configurable style names ("short", "medium", "long", "full", "shortWith4DigitYear").
package atg.core.i18n;

import atg.nucleus.Nucleus;
import atg.servlet.ServletUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LocaleTools {
  public static final String COMPONENT_PATH = "/atg/core/i18n/LocaleTools";

  private static LocaleTools sDefault;

  private String mDateStyle = LocaleFormatHelper.SHORT;
  private String mTimeStyle = LocaleFormatHelper.SHORT;
  private String mDateTimeStyle = LocaleFormatHelper.SHORT;

  /** The component at /atg/core/i18n/LocaleTools, else a shared instance with the default styles. */
  public static synchronized LocaleTools getInstance() {
    Object component = Nucleus.getGlobalNucleus().resolveName(COMPONENT_PATH);
    if (component instanceof LocaleTools)
      return (LocaleTools) component;
    if (sDefault == null)
      sDefault = new LocaleTools();
    return sDefault;
  }

  /** The locale a string such as "en", "en_US" or "en-US" names; null for a blank string. */
  public static Locale getLocale(String pLocaleString) {
    if (pLocaleString == null || pLocaleString.trim().length() == 0)
      return null;
    String[] parts = pLocaleString.trim().split("[_-]", 3);
    if (parts.length == 1)
      return new Locale(parts[0]);
    if (parts.length == 2)
      return new Locale(parts[0], parts[1]);
    return new Locale(parts[0], parts[1], parts[2]);
  }

  public String getDateStyle() { return mDateStyle; }
  public void setDateStyle(String pDateStyle) { mDateStyle = pDateStyle; }
  public String getTimeStyle() { return mTimeStyle; }
  public void setTimeStyle(String pTimeStyle) { mTimeStyle = pTimeStyle; }
  public String getDateTimeStyle() { return mDateTimeStyle; }
  public void setDateTimeStyle(String pDateTimeStyle) { mDateTimeStyle = pDateTimeStyle; }

  /** Formats and patterns of the current user's locale with this component's styles. */
  public LocaleFormatHelper getUserFormattingLocaleHelper() {
    return new LocaleFormatHelper(ServletUtil.getUserLocale(), mDateStyle, mTimeStyle, mDateTimeStyle);
  }

  /** The same helper; used for locale-aware sorting. */
  public LocaleFormatHelper getUserLocaleHelper() {
    return getUserFormattingLocaleHelper();
  }

  /**
   * Formats a plain number string ("1234.5") with the DecimalFormat pattern in the user's locale; a string that is
   * not a number comes back as it is.
   */
  public String localizeNumberString(String pNumber, String pPattern) {
    if (pNumber == null || pNumber.trim().length() == 0)
      return pNumber;
    try {
      double value = Double.parseDouble(pNumber.trim());
      return new DecimalFormat(pPattern, DecimalFormatSymbols.getInstance(ServletUtil.getUserLocale())).format(value);
    }
    catch (IllegalArgumentException e) {
      return pNumber;
    }
  }
}
