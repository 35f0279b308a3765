// Stand-in for the repository's includes query: a multi-valued property holds the value (or all the values).
package atg.adapter.gsa.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.List;

public class IncludesQuery extends Clause {
  private final QueryExpression mCollection;
  private final QueryExpression mValue;

  public IncludesQuery(QueryExpression pCollection, QueryExpression pValue) {
    mCollection = pCollection;
    mValue = pValue;
  }

  protected QueryExpression[] getExpressions() { return new QueryExpression[] { mCollection, mValue }; }

  public boolean matches(RepositoryItem pItem) {
    List<Object> held = QueryValues.elements(Expressions.value(mCollection, mValue, pItem));
    List<Object> wanted = QueryValues.elements(Expressions.value(mValue, mCollection, pItem));
    if (wanted.isEmpty())
      return false;
    for (Object value : wanted)
      if (!contains(held, value))
        return false;
    return true;
  }

  static boolean contains(List<Object> pHeld, Object pValue) {
    for (Object held : pHeld)
      if (QueryValues.equal(held, pValue))
        return true;
    return false;
  }

  public String toString() { return mCollection + " INCLUDES " + mValue; }
}
