// Stand-in for the expression editor's date token: a terminal whose value is a Date (today when initialized).
package atg.ui.expreditor.dynamo;

import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.TokenExpression;

import java.util.Calendar;
import java.util.Date;

public class DateTokenExpression extends TokenExpression {
  /** Sets the value to the start of today. */
  public void initialize() {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    setValue(calendar.getTime());
  }

  /** A Date is kept; text (yyyy-MM-dd [HH:mm:ss]) is converted. */
  public void setValue(Object pValue) {
    if (pValue instanceof String)
      pValue = new ClassType(Date.class).convert((String) pValue);
    super.setValue(pValue);
  }

  public ExpressionValidationException validate() {
    if (getValue() != null && !(getValue() instanceof Date))
      return new ExpressionValidationException("Not a date: " + getValue(), this);
    return null;
  }
}
