// Stand-in for the platform's string helpers: blank/empty tests, splitting, joining and replacing.
package atg.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
  public static boolean isEmpty(String pString) {
    return pString == null || pString.length() == 0;
  }

  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().length() == 0;
  }

  /** Splits at every occurrence of the character; empty parts are kept. A null string gives no parts. */
  public static String[] splitStringAtCharacter(String pString, char pSeparator) {
    return splitStringAtString(pString, String.valueOf(pSeparator));
  }

  /** Splits at every occurrence of the separator; empty parts are kept. A null string gives no parts. */
  public static String[] splitStringAtString(String pString, String pSeparator) {
    if (pString == null)
      return new String[0];
    if (isEmpty(pSeparator))
      return new String[] { pString };
    List<String> parts = new ArrayList<>();
    int start = 0;
    int index;
    while ((index = pString.indexOf(pSeparator, start)) >= 0) {
      parts.add(pString.substring(start, index));
      start = index + pSeparator.length();
    }
    parts.add(pString.substring(start));
    return parts.toArray(new String[parts.size()]);
  }

  /** Replaces every occurrence of pOld in pString by pNew. */
  public static String replace(String pString, String pOld, String pNew) {
    if (pString == null || isEmpty(pOld))
      return pString;
    return pString.replace(pOld, pNew == null ? "" : pNew);
  }

  /**
   * Joins the strings with the separator, without doubling a separator that a string already ends or begins with;
   * optionally with a separator in front and at the end. Null strings are skipped.
   */
  public static String joinStringsWithNonRepeatingSeparator(String[] pStrings, char pSeparator, boolean pLeading,
      boolean pTrailing) {
    StringBuilder result = new StringBuilder();
    if (pLeading)
      result.append(pSeparator);
    if (pStrings != null) {
      for (String string : pStrings) {
        if (string == null)
          continue;
        boolean endsWithSeparator = result.length() > 0 && result.charAt(result.length() - 1) == pSeparator;
        boolean startsWithSeparator = string.length() > 0 && string.charAt(0) == pSeparator;
        if (result.length() > 0 && !endsWithSeparator && !startsWithSeparator)
          result.append(pSeparator);
        else if (endsWithSeparator && startsWithSeparator)
          string = string.substring(1);
        result.append(string);
      }
    }
    if (pTrailing && (result.length() == 0 || result.charAt(result.length() - 1) != pSeparator))
      result.append(pSeparator);
    return result.toString();
  }

  /** The file name without its last extension: "a.b.txt" gives "a.b". */
  public static String removeExtension(String pFileName) {
    if (pFileName == null)
      return null;
    int dot = pFileName.lastIndexOf('.');
    int slash = Math.max(pFileName.lastIndexOf('/'), pFileName.lastIndexOf('\\'));
    return dot > slash + 1 ? pFileName.substring(0, dot) : pFileName;
  }
}
