// Stand-in for the platform's per-locale formatting helper that LocaleTools hands out: date and time patterns by
// style name, number formatting and parsing, and collation.
package atg.core.i18n;

import java.math.BigDecimal;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one locale, defaulting to the JVM's, plus three style names, and turns style names into
 * JDK date and time patterns. Unknown or null names count as short, and the 4-digit-year style
 * widens any run of y. Numbers are formatted through the BigDecimal of their shortest decimal
 * string, so floats keep exactly those digits. parseNumber stops at the first character it cannot
 * parse, while parseEntireNumber rejects trailing text. sort orders strings by the locale's
 * Collator.
 */
public class LocaleFormatHelper {
  public static final String SHORT = "short";
  public static final String MEDIUM = "medium";
  public static final String LONG = "long";
  public static final String FULL = "full";
  public static final String SHORT_WITH_4_DIGIT_YEAR = "shortWith4DigitYear";

  private final Locale mLocale;
  private final String mDateStyle;
  private final String mTimeStyle;
  private final String mDateTimeStyle;

  public LocaleFormatHelper(Locale pLocale, String pDateStyle, String pTimeStyle, String pDateTimeStyle) {
    mLocale = pLocale == null ? Locale.getDefault() : pLocale;
    mDateStyle = pDateStyle;
    mTimeStyle = pTimeStyle;
    mDateTimeStyle = pDateTimeStyle;
  }

  public Locale getLocale() { return mLocale; }

  /** Style name to date pattern. */
  public Map getDatePatterns() {
    Map<String, String> patterns = new LinkedHashMap<>();
    for (String style : new String[] { SHORT, MEDIUM, LONG, FULL, SHORT_WITH_4_DIGIT_YEAR })
      patterns.put(style, datePattern(style));
    return patterns;
  }

  /** Style name to date-and-time pattern. */
  public Map getDateTimePatterns() {
    Map<String, String> patterns = new LinkedHashMap<>();
    for (String style : new String[] { SHORT, MEDIUM, LONG, FULL, SHORT_WITH_4_DIGIT_YEAR })
      patterns.put(style, datePattern(style) + " " + timePattern(style));
    return patterns;
  }

  public String getDatePattern() { return datePattern(mDateStyle); }
  public String getTimePattern() { return timePattern(mTimeStyle); }
  public String getDateTimePattern() { return datePattern(mDateTimeStyle) + " " + timePattern(mDateTimeStyle); }

  private static int styleOf(String pStyle) {
    if (MEDIUM.equalsIgnoreCase(pStyle))
      return DateFormat.MEDIUM;
    if (LONG.equalsIgnoreCase(pStyle))
      return DateFormat.LONG;
    if (FULL.equalsIgnoreCase(pStyle))
      return DateFormat.FULL;
    return DateFormat.SHORT;
  }

  private String datePattern(String pStyle) {
    String pattern = toPattern(DateFormat.getDateInstance(styleOf(pStyle), mLocale));
    if (SHORT_WITH_4_DIGIT_YEAR.equalsIgnoreCase(pStyle) && !pattern.contains("yyyy"))
      pattern = pattern.replaceAll("y+", "yyyy");
    return pattern;
  }

  private String timePattern(String pStyle) {
    return toPattern(DateFormat.getTimeInstance(styleOf(pStyle), mLocale));
  }

  private static String toPattern(DateFormat pFormat) {
    return pFormat instanceof SimpleDateFormat ? ((SimpleDateFormat) pFormat).toPattern() : "yyyy-MM-dd";
  }

  private NumberFormat numberFormat() {
    NumberFormat format = NumberFormat.getInstance(mLocale);
    format.setMaximumFractionDigits(340);
    return format;
  }

  /** The number in the locale's format, with all the digits of its shortest decimal form. */
  public String formatFloat(float pValue) {
    if (Float.isNaN(pValue) || Float.isInfinite(pValue))
      return numberFormat().format(pValue);
    return numberFormat().format(new BigDecimal(Float.toString(pValue)));
  }

  public String formatFloat(float pValue, String pPattern) {
    return new DecimalFormat(pPattern, DecimalFormatSymbols.getInstance(mLocale)).format(pValue);
  }

  public String formatDouble(double pValue) {
    if (Double.isNaN(pValue) || Double.isInfinite(pValue))
      return numberFormat().format(pValue);
    return numberFormat().format(new BigDecimal(Double.toString(pValue)));
  }

  public String formatDouble(double pValue, String pPattern) {
    return new DecimalFormat(pPattern, DecimalFormatSymbols.getInstance(mLocale)).format(pValue);
  }

  /** Parses a number in the locale's format from the start of the text. */
  public Number parseNumber(String pText) throws ParseException {
    if (pText == null)
      throw new ParseException("no number", 0);
    return NumberFormat.getInstance(mLocale).parse(pText.trim());
  }

  /** Parses a number in the locale's format that must make up the whole text. */
  public Number parseEntireNumber(String pText) throws ParseException {
    if (pText == null)
      throw new ParseException("no number", 0);
    String text = pText.trim();
    ParsePosition position = new ParsePosition(0);
    Number number = NumberFormat.getInstance(mLocale).parse(text, position);
    if (number == null || position.getIndex() != text.length())
      throw new ParseException("not a number: " + pText, position.getErrorIndex() < 0 ? position.getIndex()
          : position.getErrorIndex());
    return number;
  }

  /** Sorts the strings in the locale's collation order. */
  public void sort(List pStrings) {
    Collections.sort(pStrings, Collator.getInstance(mLocale));
  }
}
