package atg.web.expreditor;

import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.ConstructImpl;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.LiteralExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * A literal that holds a list of values typed as delimited text, e.g.
 * "a, b, c". The construct attribute <code>delimiter</code> gives the
 * delimiter (default ","), and the construct's value type (attribute
 * <code>componentClass</code>, else the construct type, else String) the type
 * of each value. A backslash takes the next character literally, so "\,"
 * is a comma inside a value and "\\" a backslash. Values are trimmed and
 * empty values dropped.
 */
public class DelimitedLiteralExpression extends LiteralExpression {

  public static final String DELIMITER_ATTR = "delimiter";

  public static final String COMPONENT_CLASS_ATTR = "componentClass";

  private Object[] mValues = null;

  private String mValueError = null;

  /**
   * Returns the delimiter of the values.
   */
  public String getDelimiter() {
    Object delimiter = getConstruct() == null ? null : getConstruct().getAttribute(DELIMITER_ATTR);
    if (delimiter == null || String.valueOf(delimiter).length() == 0) {
      return ",";
    }
    return String.valueOf(delimiter);
  }

  /**
   * Returns the class of each value.
   */
  public Class getComponentClass() {
    Object className = getConstruct() == null ? null : getConstruct().getAttribute(COMPONENT_CLASS_ATTR);
    if (className != null) {
      try {
        return Class.forName(String.valueOf(className).trim());
      }
      catch (ClassNotFoundException e) {
        return String.class;
      }
    }
    if (getConstruct() instanceof ConstructImpl && ((ConstructImpl) getConstruct()).getType() != null) {
      return ((ConstructImpl) getConstruct()).getType().getTypeClass();
    }
    return String.class;
  }

  /**
   * Returns the values, or null when no text was set.
   */
  public Object[] getValues() {
    return mValues;
  }

  /**
   * Splits the text into values of the component class.
   */
  protected Object convertText(String pText) {
    mValueError = null;
    if (pText == null) {
      mValues = null;
      return null;
    }
    ClassType type = new ClassType(getComponentClass());
    List<Object> values = new ArrayList<Object>();
    for (String part : split(pText, getDelimiter())) {
      String text = part.trim();
      if (text.length() == 0) {
        continue;
      }
      try {
        values.add(type.convert(text));
      }
      catch (IllegalArgumentException e) {
        mValueError = e.getMessage();
      }
    }
    mValues = values.toArray(new Object[values.size()]);
    return mValues;
  }

  /**
   * Splits text at the delimiter, honouring backslash escapes.
   */
  public static List<String> split(String pText, String pDelimiter) {
    List<String> parts = new ArrayList<String>();
    StringBuilder current = new StringBuilder();
    int i = 0;
    while (i < pText.length()) {
      char c = pText.charAt(i);
      if (c == '\\' && i + 1 < pText.length()) {
        current.append(pText.charAt(i + 1));
        i += 2;
      }
      else if (pText.startsWith(pDelimiter, i)) {
        parts.add(current.toString());
        current.setLength(0);
        i += pDelimiter.length();
      }
      else {
        current.append(c);
        i++;
      }
    }
    parts.add(current.toString());
    return parts;
  }

  public ExpressionValidationException validate() {
    if (mValueError != null) {
      return new ExpressionValidationException("Invalid value for " + getConstruct().getName() + ": " + mValueError, this);
    }
    return null;
  }
}
