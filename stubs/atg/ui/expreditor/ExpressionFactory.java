// Helper of the expression editor stand-in: creates an element expression of a construct below a parent.
package atg.ui.expreditor;

class ExpressionFactory {
  static Expression create(Construct pConstruct, ExpressionContext pContext, Expression pParent) {
    if (pConstruct instanceof ConstructImpl)
      return ((ConstructImpl) pConstruct).createExpression(pContext, pParent);
    Expression expression = pConstruct.createExpression(pContext);
    if (expression instanceof ExpressionImpl)
      ((ExpressionImpl) expression).setParent(pParent);
    return expression;
  }
}
