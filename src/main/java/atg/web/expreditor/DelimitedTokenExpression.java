package atg.web.expreditor;

import atg.ui.expreditor.TokenExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A token that holds several values: an array, a collection, or text
 * delimited by the construct attribute <code>delimiter</code> (default ",").
 */
public class DelimitedTokenExpression extends TokenExpression {

  /**
   * Returns the values of the token, or null when it has none.
   */
  public Object[] getValues() {
    Object value = getValue();
    if (value == null) {
      return null;
    }
    if (value instanceof Object[]) {
      return (Object[]) value;
    }
    if (value instanceof Collection) {
      return ((Collection) value).toArray();
    }
    Object delimiter = getConstruct() == null ? null : getConstruct().getAttribute("delimiter");
    List<Object> values = new ArrayList<Object>();
    for (String part : DelimitedLiteralExpression.split(String.valueOf(value),
        delimiter == null || String.valueOf(delimiter).length() == 0 ? "," : String.valueOf(delimiter))) {
      if (part.trim().length() > 0) {
        values.add(part.trim());
      }
    }
    return values.isEmpty() ? null : values.toArray();
  }

  /**
   * Sets the values of the token.
   */
  public void setValues(Object[] pValues) {
    setValue(pValues);
  }
}
