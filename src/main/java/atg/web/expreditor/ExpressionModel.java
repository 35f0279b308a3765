package atg.web.expreditor;

import atg.nucleus.GenericService;
import atg.ui.expreditor.Expression;

/**
 * An expression being edited, by its root expression.
 */
public class ExpressionModel extends GenericService {

  private Expression mRootExpression;

  /**
   * Returns the root expression.
   */
  public Expression getRootExpression() {
    return mRootExpression;
  }

  public void setRootExpression(Expression pRootExpression) {
    mRootExpression = pRootExpression;
  }
}
