// Stand-in for the expression editor's base expression: construct, context, parent, id, elements, enabled flag.
package atg.ui.expreditor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ExpressionImpl implements Expression {
  private static final AtomicLong sCounter = new AtomicLong();

  private Construct mConstruct;
  private ExpressionContext mContext;
  private Expression mParent;
  private String mIdentifier;
  private boolean mEnabled = true;
  private final List<Expression> mElements = new ArrayList<>();

  /** Binds the expression to its construct, context and parent, then creates its elements. */
  public void initialize(Construct pConstruct, ExpressionContext pContext, Expression pParent) {
    mConstruct = pConstruct;
    mContext = pContext;
    mParent = pParent;
    mIdentifier = "expr" + sCounter.incrementAndGet();
    createElements();
  }

  /** Creates the element expressions; none by default. */
  protected void createElements() { }

  public Construct getConstruct() { return mConstruct; }
  public ExpressionContext getContext() { return mContext; }
  public Expression getParent() { return mParent; }
  public void setParent(Expression pParent) { mParent = pParent; }
  public String getIdentifier() { return mIdentifier; }

  public boolean isEnabled() { return mEnabled; }
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }

  public List<Expression> getElements() { return Collections.unmodifiableList(mElements); }

  protected void setElements(List<Expression> pElements) {
    mElements.clear();
    if (pElements != null)
      mElements.addAll(pElements);
  }

  public Expression getElement(String pConstructName) {
    Deque<Expression> queue = new ArrayDeque<>(getElements());
    while (!queue.isEmpty()) {
      Expression expression = queue.removeFirst();
      if (expression.getConstruct() != null && pConstructName != null
          && pConstructName.equals(expression.getConstruct().getName()))
        return expression;
      queue.addAll(expression.getElements());
    }
    return null;
  }

  /** This expression or a descendant with the given id, or null. */
  public Expression findExpression(String pIdentifier) {
    if (pIdentifier == null)
      return null;
    if (pIdentifier.equals(getIdentifier()))
      return this;
    for (Expression element : getElements()) {
      Expression found = element instanceof ExpressionImpl ? ((ExpressionImpl) element).findExpression(pIdentifier)
          : pIdentifier.equals(element.getIdentifier()) ? element : null;
      if (found != null)
        return found;
    }
    return null;
  }

  public String getText() {
    StringBuilder text = new StringBuilder();
    for (Expression element : getElements()) {
      String part = element.getText();
      if (part != null && part.length() > 0) {
        if (text.length() > 0)
          text.append(' ');
        text.append(part);
      }
    }
    return text.toString();
  }

  /** This expression's own problem (not its elements'), or null. */
  public ExpressionValidationException validate() {
    return null;
  }

  public String toString() {
    return getClass().getSimpleName() + "[" + (mConstruct == null ? null : mConstruct.getName()) + ": " + getText() + "]";
  }
}
