// Stand-in for the repository's is-null query: no value (an empty collection counts as none).
package atg.adapter.gsa.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

public class NullQuery extends Clause {
  private final QueryExpression mProperty;

  public NullQuery(QueryExpression pProperty) {
    mProperty = pProperty;
  }

  protected QueryExpression[] getExpressions() { return new QueryExpression[] { mProperty }; }

  public boolean matches(RepositoryItem pItem) {
    Object value = Expressions.value(mProperty, null, pItem);
    return value == null || (QueryValues.isMulti(value) && QueryValues.elements(value).isEmpty());
  }

  public String toString() { return mProperty + " IS NULL"; }
}
