package atg.service.transfer.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the comma separated value format of the transfer files.
 * <p>
 * A value is written as it is unless it holds the delimiter, a quote or a
 * line break; such a value is wrapped in quotes and each quote inside it is
 * doubled. On reading, a quote may open a quoted part anywhere in a field,
 * a doubled quote inside a quoted part stands for one quote, and delimiters
 * and line breaks inside a quoted part belong to the field.
 */
public class CSVFileHandler {

  /** The delimiter between the fields of a row. */
  public static final String DELIMITER = ",";

  /** The quote character. */
  public static final char QUOTE = '"';

  /** The line terminator written after each row. */
  public static final String LINE_TERMINATOR = "\n";

  private CSVFileHandler() {
  }

  //-------------------------------------
  /**
   * Build one row of the file: the values, each escaped for the format and
   * separated by commas, followed by the line terminator. A null value is
   * written as an empty field.
   * @param pValues the values of the row, in column order
   * @return the row, ending with the line terminator
   */
  public static String buildCSVRow(String[] pValues) {
    StringBuilder row = new StringBuilder();
    if (pValues != null) {
      for (int i = 0; i < pValues.length; i++) {
        if (i > 0)
          row.append(DELIMITER);
        row.append(buildCSVString(pValues[i], DELIMITER, true));
      }
    }
    row.append(LINE_TERMINATOR);
    return row.toString();
  }

  //-------------------------------------
  /**
   * Escape one value for a delimiter separated list. The value is quoted only
   * when it holds the delimiter, a line break, or (when pQuoteOnQuote is true)
   * a quote; quotes inside a quoted value are doubled. A value that needs no
   * quoting, leading and trailing spaces included, is returned unchanged.
   * @param pValue the value; null gives an empty string
   * @param pDelimiter the delimiter of the list the value goes into
   * @param pQuoteOnQuote true if a quote in the value calls for quoting
   * @return the escaped value
   */
  public static String buildCSVString(String pValue, String pDelimiter, boolean pQuoteOnQuote) {
    if (pValue == null)
      return "";
    boolean needsQuotes = (pDelimiter != null && pDelimiter.length() > 0 && pValue.contains(pDelimiter))
      || pValue.indexOf('\n') >= 0
      || pValue.indexOf('\r') >= 0
      || (pQuoteOnQuote && pValue.indexOf(QUOTE) >= 0);
    if (!needsQuotes)
      return pValue;
    StringBuilder buf = new StringBuilder(pValue.length() + 2);
    buf.append(QUOTE);
    for (int i = 0; i < pValue.length(); i++) {
      char c = pValue.charAt(i);
      if (c == QUOTE)
        buf.append(QUOTE);
      buf.append(c);
    }
    buf.append(QUOTE);
    return buf.toString();
  }

  //-------------------------------------
  /**
   * Split one row (without its line terminator) into its fields. Commas
   * outside quotes separate the fields; a quote opens or closes a quoted part
   * anywhere in a field; inside a quoted part a doubled quote is one quote.
   * The quote characters themselves are removed, and the fields are not
   * trimmed. An empty row gives one empty field.
   * @param pRow the row
   * @return the fields; an empty array for a null row
   */
  public static String[] tokenizeCSVRow(String pRow) {
    if (pRow == null)
      return new String[0];
    List<String> fields = new ArrayList<String>();
    StringBuilder field = new StringBuilder();
    boolean inQuotes = false;
    int length = pRow.length();
    for (int i = 0; i < length; i++) {
      char c = pRow.charAt(i);
      if (inQuotes) {
        if (c == QUOTE) {
          if (i + 1 < length && pRow.charAt(i + 1) == QUOTE) {
            field.append(QUOTE);
            i++;
          }
          else {
            inQuotes = false;
          }
        }
        else {
          field.append(c);
        }
      }
      else if (c == QUOTE) {
        inQuotes = true;
      }
      else if (c == ',') {
        fields.add(field.toString());
        field.setLength(0);
      }
      else {
        field.append(c);
      }
    }
    fields.add(field.toString());
    return fields.toArray(new String[fields.size()]);
  }

  //-------------------------------------
  /**
   * Tell whether a row read so far ends inside a quoted part, that is whether
   * it holds an odd number of quote characters (a doubled quote counts twice).
   * Such a row continues on the next line.
   * @param pRow the text of the row read so far
   * @return true if the row is not complete
   */
  public static boolean isOpenQuoted(CharSequence pRow) {
    int quotes = 0;
    for (int i = 0; i < pRow.length(); i++) {
      if (pRow.charAt(i) == QUOTE)
        quotes++;
    }
    return (quotes % 2) != 0;
  }
}
