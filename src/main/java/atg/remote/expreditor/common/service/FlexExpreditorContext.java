package atg.remote.expreditor.common.service;

import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionImpl;
import atg.web.expreditor.ExpressionModel;

/**
 * One Flex expression editor: the root expression it edits, given directly
 * or taken from an expression model.
 */
public class FlexExpreditorContext {

  private ExpressionModel mExpressionModel;

  private Expression mRootExpression;

  public FlexExpreditorContext(ExpressionModel pExpressionModel) {
    mExpressionModel = pExpressionModel;
  }

  public FlexExpreditorContext(Expression pRootExpression) {
    mRootExpression = pRootExpression;
  }

  /**
   * The expression model of the editor, or null when it edits a root
   * expression given directly.
   */
  public ExpressionModel getExpressionModel() {
    return mExpressionModel;
  }

  /**
   * The root expression of the editor.
   */
  public Expression getRootExpression() {
    if (mRootExpression == null && mExpressionModel != null) {
      return mExpressionModel.getRootExpression();
    }
    return mRootExpression;
  }

  /**
   * The expression of the given id in the editor's tree, or null.
   */
  public Expression findExpression(String pIdentifier) {
    Expression root = getRootExpression();
    if (root instanceof ExpressionImpl) {
      return ((ExpressionImpl) root).findExpression(pIdentifier);
    }
    return root != null && root.getIdentifier().equals(pIdentifier) ? root : null;
  }
}
