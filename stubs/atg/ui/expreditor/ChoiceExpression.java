// Stand-in for the expression editor's choice: one of several alternative constructs, whose expression is the
// single element. The construct attribute "default" names the initial alternative ("" for none; else the first).
package atg.ui.expreditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoiceExpression extends ExpressionImpl {
  private List<Construct> mChoices;
  private int mChoiceIndex = -1;

  protected void createElements() {
    List<Construct> choices = getChoices();
    int index = choices.isEmpty() ? -1 : 0;
    Object initial = getConstruct() == null ? null : getConstruct().getAttribute("default");
    if (initial != null) {
      index = -1;
      for (int i = 0; i < choices.size(); i++)
        if (String.valueOf(initial).equals(choices.get(i).getName()))
          index = i;
    }
    setChoice(index);
  }

  /** The alternatives: the element constructs of the construct. */
  public List<Construct> getChoices() {
    if (mChoices == null)
      mChoices = createChoices();
    return mChoices;
  }

  /** Builds the alternatives; subclasses may compute them. */
  protected List<Construct> createChoices() {
    if (getConstruct() instanceof ConstructImpl)
      return new ArrayList<>(((ConstructImpl) getConstruct()).getElements());
    return Collections.emptyList();
  }

  public int getChoiceIndex() { return mChoiceIndex; }

  /** The expression of the chosen alternative, or null when none is chosen. */
  public Expression getChoice() {
    return getElements().isEmpty() ? null : getElements().get(0);
  }

  /** Chooses the alternative at the index (-1: none) and creates its expression. */
  public void setChoice(int pIndex) {
    List<Construct> choices = getChoices();
    if (pIndex < 0 || pIndex >= choices.size()) {
      mChoiceIndex = -1;
      setElements(null);
      return;
    }
    mChoiceIndex = pIndex;
    List<Expression> elements = new ArrayList<>();
    elements.add(ExpressionFactory.create(choices.get(pIndex), getContext(), this));
    setElements(elements);
  }

  /** Chooses the alternative of the given name; false when there is none. */
  public boolean setChoice(String pConstructName) {
    List<Construct> choices = getChoices();
    for (int i = 0; i < choices.size(); i++) {
      if (choices.get(i).getName() != null && choices.get(i).getName().equals(pConstructName)) {
        setChoice(i);
        return true;
      }
    }
    return false;
  }

  public String getText() {
    Expression choice = getChoice();
    return choice == null ? "..." : choice.getText();
  }

  public ExpressionValidationException validate() {
    if (getChoice() == null)
      return new ExpressionValidationException("Incomplete expression: nothing chosen for "
          + (getConstruct() == null ? getIdentifier() : getConstruct().getName()), this);
    return null;
  }

  public boolean accept(ExpressionVisitor pVisitor, Object pParam) {
    return pVisitor.visit(this, pParam);
  }
}
