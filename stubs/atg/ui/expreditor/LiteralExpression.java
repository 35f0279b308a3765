// Stand-in for the expression editor's literal: a value typed in as text and converted to the construct's type.
// The construct attribute "optional" lets the value stay empty.
package atg.ui.expreditor;

public class LiteralExpression extends TerminalExpression {
  private String mValueAsText;
  private String mError;

  public void initialize(Construct pConstruct, ExpressionContext pContext, Expression pParent) {
    super.initialize(pConstruct, pContext, pParent);
    if (getValue() != null)
      mValueAsText = String.valueOf(getValue());
  }

  /** The value type (String unless the construct names another). */
  public ClassType getType() {
    if (getConstruct() instanceof ConstructImpl && ((ConstructImpl) getConstruct()).getType() != null)
      return ((ConstructImpl) getConstruct()).getType();
    return new ClassType(String.class);
  }

  public String getValueAsText() { return mValueAsText; }

  /** Sets the text and converts it; a text that does not convert leaves the value null and a validation error. */
  public void setValueAsText(String pText) {
    mValueAsText = pText;
    mError = null;
    try {
      setValue(convertText(pText));
    }
    catch (IllegalArgumentException e) {
      setValue(null);
      mError = e.getMessage();
    }
  }

  /** The value for a text. */
  protected Object convertText(String pText) throws IllegalArgumentException {
    return getType().convert(pText);
  }

  public String getText() {
    return mValueAsText == null ? "" : mValueAsText;
  }

  public ExpressionValidationException validate() {
    String name = getConstruct() == null ? getIdentifier() : getConstruct().getName();
    if (mError != null)
      return new ExpressionValidationException("Invalid value for " + name + ": " + mError, this);
    if (getValue() == null && (getConstruct() == null || !getConstruct().hasAttribute("optional")))
      return new ExpressionValidationException("Missing value for " + name, this);
    return null;
  }
}
