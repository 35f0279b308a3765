// Stand-in for the expression editor's terminal: a leaf with a value (a word, a property name, a literal ...).
package atg.ui.expreditor;

public class TerminalExpression extends ExpressionImpl {
  private Object mValue;

  public void initialize(Construct pConstruct, ExpressionContext pContext, Expression pParent) {
    super.initialize(pConstruct, pContext, pParent);
    if (pConstruct instanceof ConstructImpl)
      mValue = ((ConstructImpl) pConstruct).getValue();
  }

  public Object getValue() { return mValue; }
  public void setValue(Object pValue) { mValue = pValue; }

  /** The construct's description, else the value as text. */
  public String getDescription() {
    if (getConstruct() != null && getConstruct().getDescription() != null)
      return getConstruct().getDescription();
    return mValue == null ? null : String.valueOf(mValue);
  }

  public String getText() {
    String description = getDescription();
    return description == null ? "" : description;
  }

  public boolean accept(ExpressionVisitor pVisitor, Object pParam) {
    return pVisitor.visit(this, pParam);
  }
}
