// Stand-in for the expression editor's validator: collects the problems of every enabled expression of a tree.
package atg.ui.expreditor;

import java.util.ArrayList;
import java.util.List;

public class ExpressionValidator {
  /** The problems of the expression and its descendants, or null when there are none. */
  public static ExpressionValidationException[] validationExceptions(Expression pExpression) {
    List<ExpressionValidationException> problems = new ArrayList<>();
    collect(pExpression, problems);
    return problems.isEmpty() ? null : problems.toArray(new ExpressionValidationException[0]);
  }

  private static void collect(Expression pExpression, List<ExpressionValidationException> pProblems) {
    if (pExpression == null)
      return;
    if (pExpression instanceof ExpressionImpl) {
      ExpressionImpl expression = (ExpressionImpl) pExpression;
      if (!expression.isEnabled())
        return;
      ExpressionValidationException problem = expression.validate();
      if (problem != null)
        pProblems.add(problem);
    }
    for (Expression element : pExpression.getElements())
      collect(element, pProblems);
  }
}
