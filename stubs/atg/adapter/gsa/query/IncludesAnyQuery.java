// Stand-in for the repository's includes-any query: a multi-valued property holds at least one of the values.
package atg.adapter.gsa.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.List;

public class IncludesAnyQuery extends Clause {
  private final QueryExpression mCollection;
  private final QueryExpression mValues;

  public IncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) {
    mCollection = pCollection;
    mValues = pValues;
  }

  protected QueryExpression[] getExpressions() { return new QueryExpression[] { mCollection, mValues }; }

  public boolean matches(RepositoryItem pItem) {
    List<Object> held = QueryValues.elements(Expressions.value(mCollection, mValues, pItem));
    for (Object value : QueryValues.elements(Expressions.value(mValues, mCollection, pItem)))
      if (IncludesQuery.contains(held, value))
        return true;
    return false;
  }

  public String toString() { return mCollection + " INCLUDES ANY " + mValues; }
}
