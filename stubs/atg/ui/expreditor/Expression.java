// Stand-in for the expression editor's expression: a node of the tree that a construct creates.
package atg.ui.expreditor;

import java.util.List;

public interface Expression {
  Construct getConstruct();
  ExpressionContext getContext();
  Expression getParent();
  /** An id unique among the expressions of the running container. */
  String getIdentifier();
  /** The expression as text (the values and words of its terminals). */
  String getText();
  List<Expression> getElements();
  /** The nearest descendant created by the construct of the given name, or null. */
  Expression getElement(String pConstructName);
  /** Calls the visitor's visit overload for this kind of expression. */
  boolean accept(ExpressionVisitor pVisitor, Object pParam);
}
