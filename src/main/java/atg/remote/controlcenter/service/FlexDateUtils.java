package atg.remote.controlcenter.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains methods used internally by the control center
 * to manipulate dates and times.
 **/
public class FlexDateUtils {
  /** class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/FlexDateUtils.java#4 $$Change: 1179550 $";

  /*
   * Flag values that indicate this date format is for a DateField,
   * a TimeField or a DateTimeField.
   *
   */
  public static final int DATE_AND_TIME = 0;
  /**
   * These are selectors for the first argument of the pattern methods. DATE_ONLY reads only the
   * date style and TIME_ONLY reads only the time style. Any other value, DATE_AND_TIME included,
   * builds a combined pattern. NO_DATE_TIME_FORMAT fills the style slot that goes unused.
   */
  public static final int DATE_ONLY = 1;
  public static final int TIME_ONLY = 2;
  public static final int NO_DATE_TIME_FORMAT = -1;

  /*
   * <format>_DATE_FORMAT
   * <format>_TIME_FORMAT
   * <format>_DATE_<format>_TIME_FORMAT
   *
   * This is the raw format for dates, times and date times.
   */
  public static final String SHORT_DATE_FORMAT = "SHORT_DATE";
  /**
   * These strings are the keys of the map returned by getLocaleDateFormats, one per date/time
   * style pairing. Callers look patterns up by them, so their values must stay stable.
   */
  public static final String SHORT_TIME_FORMAT = "SHORT_TIME";
  public static final String SHORT_DATE_SHORT_TIME_FORMAT = "SHORT_DATE_SHORT_TIME";
  public static final String SHORT_DATE_MEDIUM_TIME_FORMAT = "SHORT_DATE_MEDIUM_TIME";
  public static final String SHORT_DATE_LONG_TIME_FORMAT = "SHORT_DATE_LONG_TIME";
  public static final String SHORT_DATE_FULL_TIME_FORMAT = "SHORT_DATE_FULL_TIME";

  public static final String MEDIUM_DATE_FORMAT = "MEDIUM_DATE";
  public static final String MEDIUM_TIME_FORMAT = "MEDIUM_TIME";
  public static final String MEDIUM_DATE_SHORT_TIME_FORMAT = "MEDIUM_DATE_SHORT_TIME";
  public static final String MEDIUM_DATE_MEDIUM_TIME_FORMAT = "MEDIUM_DATE_MEDIUM_TIME";
  public static final String MEDIUM_DATE_LONG_TIME_FORMAT = "MEDIUM_DATE_LONG_TIME";
  public static final String MEDIUM_DATE_FULL_TIME_FORMAT = "MEDIUM_DATE_FULL_TIME";

  public static final String LONG_DATE_FORMAT = "LONG_DATE";
  public static final String LONG_TIME_FORMAT = "LONG_TIME";
  public static final String LONG_DATE_SHORT_TIME_FORMAT = "LONG_DATE_SHORT_TIME";
  public static final String LONG_DATE_MEDIUM_TIME_FORMAT = "LONG_DATE_MEDIUM_TIME";
  public static final String LONG_DATE_LONG_TIME_FORMAT = "LONG_DATE_LONG_TIME";
  public static final String LONG_DATE_FULL_TIME_FORMAT = "LONG_DATE_FULL_TIME";

  public static final String FULL_DATE_FORMAT = "FULL_DATE";
  public static final String FULL_TIME_FORMAT = "FULL_TIME";
  public static final String FULL_DATE_SHORT_TIME_FORMAT = "FULL_DATE_SHORT_TIME";
  public static final String FULL_DATE_MEDIUM_TIME_FORMAT = "FULL_DATE_MEDIUM_TIME";
  public static final String FULL_DATE_LONG_TIME_FORMAT = "FULL_DATE_LONG_TIME";
  public static final String FULL_DATE_FULL_TIME_FORMAT = "FULL_DATE_FULL_TIME";

  /**
   * LOCALIZED_<format>_DATE_FORMAT
   * LOCALIZED_<format>_TIME_FORMAT
   * LOCALIZED_<format>_DATE_<format>_TIME_FORMAT
   *
   * This is the format for dates, times and date times.  *LOCALIZED*
   * signifies this format uses the locale's localized pattern characters.
   */
  public static final String LOCALIZED_SHORT_DATE_FORMAT = "LOCALIZED_SHORT_DATE";
  /**
   * These are the keys for the localized variants. Their values come from
   * getLocalizedFlexDatePattern and are never mapped to Flex letters.
   */
  public static final String LOCALIZED_SHORT_TIME_FORMAT = "LOCALIZED_SHORT_TIME";
  public static final String LOCALIZED_SHORT_DATE_SHORT_TIME_FORMAT = "LOCALIZED_SHORT_DATE_SHORT_TIME";
  public static final String LOCALIZED_SHORT_DATE_MEDIUM_TIME_FORMAT = "LOCALIZED_SHORT_DATE_MEDIUM_TIME";
  public static final String LOCALIZED_SHORT_DATE_LONG_TIME_FORMAT = "LOCALIZED_SHORT_DATE_LONG_TIME";
  public static final String LOCALIZED_SHORT_DATE_FULL_TIME_FORMAT = "LOCALIZED_SHORT_DATE_FULL_TIME";

  public static final String LOCALIZED_MEDIUM_DATE_FORMAT = "LOCALIZED_MEDIUM_DATE";
  public static final String LOCALIZED_MEDIUM_TIME_FORMAT = "LOCALIZED_MEDIUM_TIME";
  public static final String LOCALIZED_MEDIUM_DATE_SHORT_TIME_FORMAT = "LOCALIZED_MEDIUM_DATE_SHORT_TIME";
  public static final String LOCALIZED_MEDIUM_DATE_MEDIUM_TIME_FORMAT = "LOCALIZED_MEDIUM_DATE_MEDIUM_TIME";
  public static final String LOCALIZED_MEDIUM_DATE_LONG_TIME_FORMAT = "LOCALIZED_MEDIUM_DATE_LONG_TIME";
  public static final String LOCALIZED_MEDIUM_DATE_FULL_TIME_FORMAT = "LOCALIZED_MEDIUM_DATE_FULL_TIME";

  public static final String LOCALIZED_LONG_DATE_FORMAT = "LOCALIZED_LONG_DATE";
  public static final String LOCALIZED_LONG_TIME_FORMAT = "LOCALIZED_LONG_TIME";
  public static final String LOCALIZED_LONG_DATE_SHORT_TIME_FORMAT = "LOCALIZED_LONG_DATE_SHORT_TIME";
  public static final String LOCALIZED_LONG_DATE_MEDIUM_TIME_FORMAT = "LOCALIZED_LONG_DATE_MEDIUM_TIME";
  public static final String LOCALIZED_LONG_DATE_LONG_TIME_FORMAT = "LOCALIZED_LONG_DATE_LONG_TIME";
  public static final String LOCALIZED_LONG_DATE_FULL_TIME_FORMAT = "LOCALIZED_LONG_DATE_FULL_TIME";

  public static final String LOCALIZED_FULL_DATE_FORMAT = "LOCALIZED_FULL_DATE";
  public static final String LOCALIZED_FULL_TIME_FORMAT = "LOCALIZED_FULL_TIME";
  public static final String LOCALIZED_FULL_DATE_SHORT_TIME_FORMAT = "LOCALIZED_FULL_DATE_SHORT_TIME";
  public static final String LOCALIZED_FULL_DATE_MEDIUM_TIME_FORMAT = "LOCALIZED_FULL_DATE_MEDIUM_TIME";
  public static final String LOCALIZED_FULL_DATE_LONG_TIME_FORMAT = "LOCALIZED_FULL_DATE_LONG_TIME";
  public static final String LOCALIZED_FULL_DATE_FULL_TIME_FORMAT = "LOCALIZED_FULL_DATE_FULL_TIME";


  /**
   * This method returns a hash table whose keys/values represents
   * short, medium, long and full time and date they formats values.
   *
   * @param pLocale The locale we wish to obtain the date formats for. 
   * @return Hash table with formatted date values for different 
   *         Date/Time formatting styles.
   */
  public static Map<String,String> getLocaleDateFormats(Locale pLocale) {
    // The map ends with 48 entries: 24 raw Flex patterns and 24 localized ones. The initial
    // capacity is only a starting size, and HashMap grows to hold them all.
    Map<String,String> datesMap = new HashMap<String, String>(10);
    
    datesMap.put(SHORT_DATE_FORMAT, getFlexDatePattern(DATE_ONLY, DateFormat.SHORT,
                                                       NO_DATE_TIME_FORMAT, pLocale));
    datesMap.put(SHORT_TIME_FORMAT, getFlexDatePattern(TIME_ONLY, NO_DATE_TIME_FORMAT,
                                                       DateFormat.SHORT, pLocale));
    datesMap.put(SHORT_DATE_SHORT_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.SHORT,
                                                                  DateFormat.SHORT, pLocale));
    datesMap.put(SHORT_DATE_MEDIUM_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.SHORT,
                                                                   DateFormat.MEDIUM, pLocale));
    datesMap.put(SHORT_DATE_LONG_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.SHORT,
                                                                 DateFormat.LONG, pLocale));
    datesMap.put(SHORT_DATE_FULL_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.SHORT,
                                                                 DateFormat.FULL, pLocale));

    datesMap.put(MEDIUM_DATE_FORMAT, getFlexDatePattern(DATE_ONLY, DateFormat.MEDIUM,
                                                        NO_DATE_TIME_FORMAT, pLocale));
    datesMap.put(MEDIUM_TIME_FORMAT, getFlexDatePattern(TIME_ONLY, NO_DATE_TIME_FORMAT,
                                                        DateFormat.MEDIUM, pLocale));
    datesMap.put(MEDIUM_DATE_SHORT_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.MEDIUM,
                                                                   DateFormat.SHORT, pLocale));
    datesMap.put(MEDIUM_DATE_MEDIUM_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.MEDIUM,
                                                                    DateFormat.MEDIUM, pLocale));
    datesMap.put(MEDIUM_DATE_LONG_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.MEDIUM,
                                                                  DateFormat.LONG, pLocale));
    datesMap.put(MEDIUM_DATE_FULL_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.MEDIUM,
                                                                  DateFormat.FULL, pLocale));

    datesMap.put(LONG_DATE_FORMAT, getFlexDatePattern(DATE_ONLY, DateFormat.LONG,
                                                      NO_DATE_TIME_FORMAT, pLocale));
    datesMap.put(LONG_TIME_FORMAT, getFlexDatePattern(TIME_ONLY, NO_DATE_TIME_FORMAT,
                                                      DateFormat.LONG, pLocale));
    datesMap.put(LONG_DATE_SHORT_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.LONG,
                                                                 DateFormat.SHORT, pLocale));
    datesMap.put(LONG_DATE_MEDIUM_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.LONG,
                                                                  DateFormat.MEDIUM, pLocale));
    datesMap.put(LONG_DATE_LONG_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.LONG,
                                                                DateFormat.LONG, pLocale));
    datesMap.put(LONG_DATE_FULL_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.LONG,
                                                                DateFormat.FULL, pLocale));

    datesMap.put(FULL_DATE_FORMAT, getFlexDatePattern(DATE_ONLY, DateFormat.FULL,
                                                      NO_DATE_TIME_FORMAT, pLocale));
    datesMap.put(FULL_TIME_FORMAT, getFlexDatePattern(TIME_ONLY, NO_DATE_TIME_FORMAT,
                                                      DateFormat.FULL, pLocale));
    datesMap.put(FULL_DATE_SHORT_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.FULL,
                                                                 DateFormat.SHORT, pLocale));
    datesMap.put(FULL_DATE_MEDIUM_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.FULL,
                                                                  DateFormat.MEDIUM, pLocale));
    datesMap.put(FULL_DATE_LONG_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.FULL,
                                                                DateFormat.LONG, pLocale));
    datesMap.put(FULL_DATE_FULL_TIME_FORMAT, getFlexDatePattern(DATE_AND_TIME, DateFormat.FULL,
                                                                DateFormat.FULL, pLocale));

    datesMap.put(LOCALIZED_SHORT_DATE_FORMAT, getLocalizedFlexDatePattern(DATE_ONLY, DateFormat.SHORT,
                                                                          NO_DATE_TIME_FORMAT, pLocale));
    datesMap.put(LOCALIZED_SHORT_TIME_FORMAT, getLocalizedFlexDatePattern(TIME_ONLY, NO_DATE_TIME_FORMAT,
                                                                          DateFormat.SHORT, pLocale));
    datesMap.put(LOCALIZED_SHORT_DATE_SHORT_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.SHORT,
                                                                                     DateFormat.SHORT, pLocale));
    datesMap.put(LOCALIZED_SHORT_DATE_MEDIUM_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.SHORT,
                                                                                      DateFormat.MEDIUM, pLocale));
    datesMap.put(LOCALIZED_SHORT_DATE_LONG_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.SHORT,
                                                                                    DateFormat.LONG, pLocale));
    datesMap.put(LOCALIZED_SHORT_DATE_FULL_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.SHORT,
                                                                                    DateFormat.FULL, pLocale));

    datesMap.put(LOCALIZED_MEDIUM_DATE_FORMAT, getLocalizedFlexDatePattern(DATE_ONLY, DateFormat.MEDIUM,
                                                                           NO_DATE_TIME_FORMAT, pLocale));
    datesMap.put(LOCALIZED_MEDIUM_TIME_FORMAT, getLocalizedFlexDatePattern(TIME_ONLY, NO_DATE_TIME_FORMAT,
                                                                           DateFormat.MEDIUM, pLocale));
    datesMap.put(LOCALIZED_MEDIUM_DATE_SHORT_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.MEDIUM,
                                                                                      DateFormat.SHORT, pLocale));
    datesMap.put(LOCALIZED_MEDIUM_DATE_MEDIUM_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.MEDIUM,
                                                                                       DateFormat.MEDIUM, pLocale));
    datesMap.put(LOCALIZED_MEDIUM_DATE_LONG_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.MEDIUM,
                                                                                     DateFormat.LONG, pLocale));
    datesMap.put(LOCALIZED_MEDIUM_DATE_FULL_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.MEDIUM,
                                                                                     DateFormat.FULL, pLocale));

    datesMap.put(LOCALIZED_LONG_DATE_FORMAT, getLocalizedFlexDatePattern(DATE_ONLY, DateFormat.LONG,
                                                                         NO_DATE_TIME_FORMAT, pLocale));
    datesMap.put(LOCALIZED_LONG_TIME_FORMAT, getLocalizedFlexDatePattern(TIME_ONLY, NO_DATE_TIME_FORMAT,
                                                                         DateFormat.LONG, pLocale));
    datesMap.put(LOCALIZED_LONG_DATE_SHORT_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.LONG,
                                                                                    DateFormat.SHORT, pLocale));
    datesMap.put(LOCALIZED_LONG_DATE_MEDIUM_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.LONG,
                                                                                     DateFormat.MEDIUM, pLocale));
    datesMap.put(LOCALIZED_LONG_DATE_LONG_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.LONG,
                                                                                   DateFormat.LONG, pLocale));
    datesMap.put(LOCALIZED_LONG_DATE_FULL_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.LONG,
                                                                                   DateFormat.FULL, pLocale));

    datesMap.put(LOCALIZED_FULL_DATE_FORMAT, getLocalizedFlexDatePattern(DATE_ONLY, DateFormat.FULL,
                                                                         NO_DATE_TIME_FORMAT, pLocale));
    datesMap.put(LOCALIZED_FULL_TIME_FORMAT, getLocalizedFlexDatePattern(TIME_ONLY, NO_DATE_TIME_FORMAT,
                                                                         DateFormat.FULL, pLocale));
    datesMap.put(LOCALIZED_FULL_DATE_SHORT_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.FULL,
                                                                                    DateFormat.SHORT, pLocale));
    datesMap.put(LOCALIZED_FULL_DATE_MEDIUM_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.FULL,
                                                                                     DateFormat.MEDIUM, pLocale));
    datesMap.put(LOCALIZED_FULL_DATE_LONG_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.FULL,
                                                                                   DateFormat.LONG, pLocale));
    datesMap.put(LOCALIZED_FULL_DATE_FULL_TIME_FORMAT, getLocalizedFlexDatePattern(DATE_AND_TIME, DateFormat.FULL,
                                                                                   DateFormat.FULL, pLocale));

    return datesMap;
  }

  /**
   * Returns 'Flex date' pattern without localization --
   * i.e. built from the raw (non-localized) Java pattern characters.
   *
   * @param dateTimeStyle DATE_AND_TIME, DATE_ONLY, or TIME_ONLY
   * @param dateFormatStyle SHORT, MEDIUM, LONG, FULL
   * @param timeFormatStyle SHORT, MEDIUM, LONG, FULL
   * @param locale The locale for which we want to obtain the date pattern
   *
   * @return The Flex representation of the pattern
   */
  public static String getFlexDatePattern(int dateTimeStyle,
                                          int dateFormatStyle,
                                          int timeFormatStyle,
                                          Locale locale)
  {
    // Get the SimpleDateFormat (i.e. either date, time or date-time) based on the style(s)
    String s;
    switch (dateTimeStyle) {
      case DATE_ONLY:
        // The cast assumes the DateFormat factory returns a SimpleDateFormat for this locale. Any
        // other DateFormat subclass throws ClassCastException.
        s = ((SimpleDateFormat)DateFormat.getDateInstance(dateFormatStyle, locale)).toPattern();
        break;
      case TIME_ONLY:
        s = ((SimpleDateFormat)DateFormat.getTimeInstance(timeFormatStyle, locale)).toPattern();
        break;
      default:
        // This branch is reached for DATE_AND_TIME and for any unrecognized selector.
        s = ((SimpleDateFormat)DateFormat.getDateTimeInstance(dateFormatStyle, timeFormatStyle, locale)).toPattern();
        break;
    }

    // Only a SHORT date style is padded to a four-digit year. Time-only calls pass
    // NO_DATE_TIME_FORMAT here, which never equals DateFormat.SHORT, so time patterns are never
    // padded.
    if (dateFormatStyle == DateFormat.SHORT) {
      s = convertTo4DigitYear(s);
    }

    // For Thai, remove the quote characters from the pattern
    if (locale.getLanguage().equals("th")) {
      // Quotes are dropped before Flex conversion, so for Thai the text of former literals becomes
      // part of the pattern itself.
      s = s.replaceAll("'", "");
    }

    return convertToFlexDatePattern(s);
  }

  /**
   * Returns 'Flex date' pattern with localization --
   * i.e. using the locale's localized pattern characters.
   *
   * @param dateTimeStyle DATE_AND_TIME, DATE_ONLY, or TIME_ONLY
   * @param dateFormatStyle SHORT, MEDIUM, LONG, FULL
   * @param timeFormatStyle SHORT, MEDIUM, LONG, FULL
   * @param locale The locale for which we want to obtain the date pattern
   *
   * @return The Flex representation of the pattern
   */
  public static String getLocalizedFlexDatePattern(int dateTimeStyle,
                                                   int dateFormatStyle,
                                                   int timeFormatStyle,
                                                   Locale locale)
  {
    // Get the SimpleDateFormat (i.e. either date, time or date-time) based on the style(s)
    SimpleDateFormat simpleDateFormat;
    switch (dateTimeStyle) {
      case DATE_ONLY:
        simpleDateFormat = (SimpleDateFormat)DateFormat.getDateInstance(dateFormatStyle, locale);
        break;
      case TIME_ONLY:
        simpleDateFormat = (SimpleDateFormat)DateFormat.getTimeInstance(timeFormatStyle, locale);
        break;
      default:
        simpleDateFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance(dateFormatStyle, timeFormatStyle, locale);
        break;
    }

    // Padding and letter removal work on the raw pattern because localized pattern characters vary
    // by locale. Only the raw form reliably uses 'y', 'G', 'z' and the other standard letters.
    String s = simpleDateFormat.toPattern();

    if (dateFormatStyle == DateFormat.SHORT) {
      s = convertTo4DigitYear(s);
    }

    // This drops era, week-in-month, week-in-year, day-in-year and time zone, the same letters
    // convertToFlexDatePattern drops, so raw and localized results carry the same fields. It must
    // happen before applyPattern so the localized pattern is built without them.
    s = s.replaceAll("G", "");
    s = s.replaceAll("W", "");
    s = s.replaceAll("w", "");
    s = s.replaceAll("D", "");
    s = s.replaceAll("z", "");

    // Set the pattern back to simple date format (without 'G', 'W', 'w', 'D' and 'z')
    simpleDateFormat.applyPattern(s);

    // Reading the pattern back in localized form turns each standard letter into the locale's
    // localized pattern character. No Flex letter mapping is applied to this result.
    s = simpleDateFormat.toLocalizedPattern();

    // For Thai, remove the quote characters from the pattern
    if (locale.getLanguage().equals("th")) {
      // Here quotes are stripped after localization, whereas the raw method strips them before
      // conversion.
      s = s.replaceAll("'", "");
    }

    return s;

  }

  /**
   * Converts a 'Java date pattern' to a 'Flex date pattern'.
   *
   * For example, 'EEE, dd MMMM yyyy' will become 'EEE, DD MMMM YYYY'
   *
   * @param javaDatePattern A date in Java pattern format
   *
   * @return Returns Flex 'date pattern'
   */
  public static String convertToFlexDatePattern(String javaDatePattern) {
    // A null pattern yields an empty string rather than an exception.
    if (javaDatePattern == null) return "";

    // Characters are replaced wherever they occur, including inside quoted literals, so quoted
    // text containing these letters is altered too.
    String s = javaDatePattern;

    // First eliminate 'G', 'W', 'w', 'D' and 'z'.
    s = s.replaceAll("G", "");
    s = s.replaceAll("W", "");
    s = s.replaceAll("w", "");
    // 'D' must be removed before 'd' is mapped to 'D' below. Otherwise day-in-year letters would
    // survive as day-of-month.
    s = s.replaceAll("D", "");
    s = s.replaceAll("z", "");

    // Now map the remaining Java pattern letters to their Flex equivalents
    s = s.replace('d', 'D');
    s = s.replace('a', 'A');
    // 'H' has to become 'J' before 'k' becomes 'H', or both hour fields would end up as 'J'. For
    // example, "HH:mm" becomes "JJ:NN" and "h:mm a" becomes "L:NN A".
    s = s.replace('H', 'J');
    s = s.replace('k', 'H');
    s = s.replace('h', 'L');
    s = s.replace('m', 'N');
    // 'S' has to become 'Q' before 's' becomes 'S', or seconds and milliseconds would both end up
    // as 'Q'. For example, "ss.SSS" becomes "SS.QQQ".
    s = s.replace('S', 'Q');
    s = s.replace('s', 'S');
    s = s.replace('y', 'Y');

    return s;
  }

  /**
   * Convert a date pattern to a 4 digit year. If there are no 'y's, or four or more,
   * the pattern is left as-is. Otherwise 'y's are added so that there are 4 'y's.
   * For example, 'M/d/y' is converted to 'M/d/yyyy'.
   *
   * @param originalDatePattern The original date pattern with in either 2 or 4 digit year format 
   *
   * @return Returns the date pattern with a 4 digit year format 
   */
  public static String convertTo4DigitYear(String originalDatePattern) {
    // The pattern must be non-null, since the StringBuilder constructor throws
    // NullPointerException for null.
    StringBuilder pattern = new StringBuilder(originalDatePattern);

    // Find the occurence of the the first 'y'
    int firstOccurenceOfYearCharacter = pattern.indexOf("y");
    // Patterns with no 'y', such as time-only ones, are returned unchanged.
    if (firstOccurenceOfYearCharacter != -1) {
      // Find the occurence of the last 'y'
      int lastOccurenceOfYearCharacter = pattern.lastIndexOf("y");

      // Count the 'y's and pad them up to four
      int numYearCharacters = lastOccurenceOfYearCharacter - firstOccurenceOfYearCharacter + 1;
      // The count is the span from the first 'y' to the last, which equals the number of 'y's only
      // when they form one run. For "M/d/yy", first is 4 and last is 5, so the count is 2 and two
      // are added, giving "M/d/yyyy". A count of four or more makes this zero or negative, and the
      // loop does nothing.
      int numYearSymbolsToAdd = 4 - numYearCharacters;
      for (int i = 0; i < numYearSymbolsToAdd; i++) {
        // Inserting at the first index extends the run leftward, so that index stays valid for
        // every insert.
        pattern.insert(firstOccurenceOfYearCharacter, "y");
      }
    }

    return pattern.toString();
  }


  /**
   * Get the first day of the week based on a given locale
   */
  public static int getLocaleFirstDayOfWeek(Locale pLocale) {
    // The result is a Calendar day constant, from SUNDAY (1) to SATURDAY (7). For Locale.US it is
    // Calendar.SUNDAY.
    Calendar cal = Calendar.getInstance(pLocale);
    return cal.getFirstDayOfWeek();
  }

}
