// Stand-in for the expression editor's validation problem: a message about one expression.
package atg.ui.expreditor;

public class ExpressionValidationException extends Exception {
  private final transient Expression mExpression;

  public ExpressionValidationException(String pMessage, Expression pExpression) {
    super(pMessage);
    mExpression = pExpression;
  }

  public Expression getExpression() { return mExpression; }
}
