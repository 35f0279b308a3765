// Stand-in for the expression editor's token: a terminal whose value the editor sets (a symbol, a date, tags ...).
package atg.ui.expreditor;

public class TokenExpression extends TerminalExpression {
  public String getText() {
    Object value = getValue();
    if (value != null)
      return String.valueOf(value);
    String description = getDescription();
    return description == null ? "" : description;
  }
}
