// Stand-in for the expression editor's value type of a literal: a Java class and the conversion of text to it.
package atg.ui.expreditor;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassType {
  private final Class mTypeClass;

  public ClassType(Class pTypeClass) {
    mTypeClass = pTypeClass == null ? String.class : pTypeClass;
  }

  public Class getTypeClass() { return mTypeClass; }

  /** The text as a value of this type; null for blank text (except strings). */
  public Object convert(String pText) throws IllegalArgumentException {
    if (mTypeClass == String.class || mTypeClass == Object.class)
      return pText;
    if (pText == null || pText.trim().length() == 0)
      return null;
    String text = pText.trim();
    try {
      if (mTypeClass == Integer.class || mTypeClass == int.class) return Integer.valueOf(text);
      if (mTypeClass == Long.class || mTypeClass == long.class) return Long.valueOf(text);
      if (mTypeClass == Short.class || mTypeClass == short.class) return Short.valueOf(text);
      if (mTypeClass == Double.class || mTypeClass == double.class) return Double.valueOf(text.replace(",", ""));
      if (mTypeClass == Float.class || mTypeClass == float.class) return Float.valueOf(text.replace(",", ""));
      if (mTypeClass == BigDecimal.class) return new BigDecimal(text.replace(",", ""));
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("not a number: " + text, e);
    }
    if (mTypeClass == Boolean.class || mTypeClass == boolean.class) {
      if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
        return Boolean.valueOf(text);
      throw new IllegalArgumentException("not a boolean: " + text);
    }
    if (Date.class.isAssignableFrom(mTypeClass)) {
      for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
        try {
          SimpleDateFormat format = new SimpleDateFormat(pattern);
          format.setLenient(false);
          return format.parse(text);
        }
        catch (ParseException e) {
          // next pattern
        }
      }
      throw new IllegalArgumentException("not a date: " + text);
    }
    return text;
  }

  public String toString() {
    return mTypeClass.getName();
  }
}
