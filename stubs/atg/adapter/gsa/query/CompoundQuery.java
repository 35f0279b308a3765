// Stand-in for the repository's compound query: AND, OR of its elements, or NOT of its one element.
package atg.adapter.gsa.query;

import atg.repository.RepositoryItem;

public class CompoundQuery extends Clause {
  private final Logical mLogicalOperator;
  private final Clause[] mElements;

  public CompoundQuery(Logical pLogicalOperator, Clause[] pElements) {
    mLogicalOperator = pLogicalOperator;
    mElements = pElements;
  }

  public Logical getLogicalOperator() { return mLogicalOperator; }
  public Clause[] getElements() { return mElements; }

  public void prepare() {
    for (Clause element : mElements)
      element.prepare();
  }

  public boolean matches(RepositoryItem pItem) {
    if (mLogicalOperator == Logical.NOT())
      return !mElements[0].matches(pItem);
    boolean and = mLogicalOperator == Logical.AND();
    for (Clause element : mElements) {
      boolean match = element.matches(pItem);
      if (and && !match)
        return false;
      if (!and && match)
        return true;
    }
    return and;
  }

  public String toString() {
    if (mLogicalOperator == Logical.NOT())
      return "NOT (" + mElements[0] + ")";
    StringBuilder text = new StringBuilder();
    for (Clause element : mElements)
      text.append(text.length() == 0 ? "(" : " " + mLogicalOperator + " (").append(element).append(")");
    return text.toString();
  }
}
