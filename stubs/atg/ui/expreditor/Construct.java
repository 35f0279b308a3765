// Stand-in for the expression editor's grammar construct: a named rule that creates expressions.
package atg.ui.expreditor;

import java.util.Map;

public interface Construct {
  String getName();
  String getDescription();
  Object getAttribute(String pName);
  boolean hasAttribute(String pName);
  Map getAttributes();
  Expression createExpression(ExpressionContext pContext);
}
