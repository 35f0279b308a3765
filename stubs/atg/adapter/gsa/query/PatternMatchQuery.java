// Stand-in for the repository's pattern match query (contains, starts with, ends with; optionally ignoring case).
package atg.adapter.gsa.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.Locale;

public class PatternMatchQuery extends Clause {
  private final QueryExpression mProperty;
  private final QueryExpression mPattern;
  private final int mOperation;
  private final boolean mIgnoreCase;

  public PatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation, boolean pIgnoreCase) {
    mProperty = pProperty;
    mPattern = pPattern;
    mOperation = pOperation;
    mIgnoreCase = pIgnoreCase;
  }

  protected QueryExpression[] getExpressions() { return new QueryExpression[] { mProperty, mPattern }; }

  public boolean matches(RepositoryItem pItem) {
    Object pattern = Expressions.value(mPattern, null, pItem);
    if (pattern == null)
      return false;
    String wanted = mIgnoreCase ? QueryValues.text(pattern).toLowerCase(Locale.ROOT) : QueryValues.text(pattern);
    for (Object value : QueryValues.elements(Expressions.value(mProperty, null, pItem))) {
      if (value == null)
        continue;
      String text = mIgnoreCase ? QueryValues.text(value).toLowerCase(Locale.ROOT) : QueryValues.text(value);
      boolean match = mOperation == QueryBuilder.STARTS_WITH ? text.startsWith(wanted)
          : mOperation == QueryBuilder.ENDS_WITH ? text.endsWith(wanted) : text.contains(wanted);
      if (match)
        return true;
    }
    return false;
  }

  public String toString() {
    String operation = mOperation == QueryBuilder.STARTS_WITH ? "STARTS WITH" : mOperation == QueryBuilder.ENDS_WITH
        ? "ENDS WITH" : "CONTAINS";
    return mProperty + " " + operation + (mIgnoreCase ? " IGNORECASE " : " ") + mPattern;
  }
}
