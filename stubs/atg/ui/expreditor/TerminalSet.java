// Stand-in for the expression editor's set of terminals that may stand at one place of an expression.
package atg.ui.expreditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class TerminalSet {
  private final List<Expression> mTerminals;

  public TerminalSet(List<Expression> pTerminals) {
    mTerminals = pTerminals == null ? new ArrayList<>() : new ArrayList<>(pTerminals);
  }

  public int getSize() { return mTerminals.size(); }
  public Enumeration getTerminals() { return Collections.enumeration(mTerminals); }
  public Expression getTerminal(int pIndex) { return mTerminals.get(pIndex); }
}
