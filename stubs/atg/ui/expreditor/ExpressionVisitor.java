// Stand-in for the expression editor's visitor: Expression.accept dispatches to the visit overload of its kind.
package atg.ui.expreditor;

public interface ExpressionVisitor {
  boolean visit(ChoiceExpression pExpression, Object pParam);
  boolean visit(SequenceExpression pExpression, Object pParam);
  boolean visit(TerminalExpression pExpression, Object pParam);
}
