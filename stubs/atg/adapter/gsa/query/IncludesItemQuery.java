// Stand-in for the repository's includes-item query: an item property (or collection of items) holds an item
// that matches the nested query.
package atg.adapter.gsa.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

public class IncludesItemQuery extends Clause {
  private final QueryExpression mCollection;
  private final Clause mItemQuery;

  public IncludesItemQuery(QueryExpression pCollection, Clause pItemQuery) {
    mCollection = pCollection;
    mItemQuery = pItemQuery;
  }

  protected QueryExpression[] getExpressions() { return new QueryExpression[] { mCollection }; }

  public void prepare() { mItemQuery.prepare(); }

  public boolean matches(RepositoryItem pItem) {
    for (Object value : QueryValues.elements(Expressions.value(mCollection, null, pItem)))
      if (value instanceof RepositoryItem && mItemQuery.matches((RepositoryItem) value))
        return true;
    return false;
  }

  public String toString() { return mCollection + " INCLUDES ITEM (" + mItemQuery + ")"; }
}
