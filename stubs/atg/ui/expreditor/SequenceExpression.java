// Stand-in for the expression editor's sequence: one element expression per element construct, in order.
package atg.ui.expreditor;

import java.util.ArrayList;
import java.util.List;

public class SequenceExpression extends ExpressionImpl {
  protected void createElements() {
    List<Expression> elements = new ArrayList<>();
    if (getConstruct() instanceof ConstructImpl)
      for (Construct construct : ((ConstructImpl) getConstruct()).getElements())
        elements.add(ExpressionFactory.create(construct, getContext(), this));
    setElements(elements);
  }

  public boolean accept(ExpressionVisitor pVisitor, Object pParam) {
    return pVisitor.visit(this, pParam);
  }
}
