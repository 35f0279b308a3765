// Stand-in for the expression editor's terminal choice: the terminals that may replace a terminal (the alternatives
// of the choice it stands in, else the terminal alone) and its layout attributes.
package atg.ui.expreditor;

import java.util.ArrayList;
import java.util.List;

public class TerminalChoice {
  private final TerminalExpression mExpression;
  private final ChoiceExpression mChoice;
  private final TerminalSet mTerminals;

  public TerminalChoice(TerminalExpression pExpression) {
    mExpression = pExpression;
    mChoice = pExpression.getParent() instanceof ChoiceExpression ? (ChoiceExpression) pExpression.getParent() : null;
    List<Expression> terminals = new ArrayList<>();
    if (mChoice != null) {
      for (Construct construct : mChoice.getChoices())
        terminals.add(ExpressionFactory.create(construct, pExpression.getContext(), mChoice));
    }
    else {
      terminals.add(pExpression);
    }
    mTerminals = new TerminalSet(terminals);
  }

  public TerminalExpression getExpression() { return mExpression; }
  /** The choice whose alternatives these are, or null. */
  public ChoiceExpression getChoiceExpression() { return mChoice; }
  public TerminalSet getTerminals() { return mTerminals; }

  /** Makes the alternative at the index the choice's element; false when there is no choice. */
  public boolean choose(int pIndex) {
    if (mChoice == null || pIndex < 0 || pIndex >= mTerminals.getSize())
      return false;
    mChoice.setChoice(pIndex);
    return true;
  }

  public boolean isNonTrivial() { return mTerminals.getSize() > 1; }
  public boolean isStartSection() { return flag("startSection"); }
  public boolean isEndSection() { return flag("endSection"); }
  public boolean isNewLine() { return flag("newLine"); }

  private boolean flag(String pName) {
    Construct construct = mExpression.getConstruct();
    if (construct == null || !construct.hasAttribute(pName))
      return false;
    Object value = construct.getAttribute(pName);
    return value == null || !"false".equalsIgnoreCase(String.valueOf(value).trim());
  }
}
