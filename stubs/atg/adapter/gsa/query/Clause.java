// Stand-in for the repository's query clause: a query that tells whether an item matches it.
package atg.adapter.gsa.query;

import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class Clause implements Query {
  /** True when the item matches this clause. */
  public abstract boolean matches(RepositoryItem pItem);

  /** Called once before a query runs, so that clauses that depend on other items can look them up. */
  public void prepare() { }

  /** The property expressions that this clause tests (not those of nested clauses). */
  public Collection getPropertyExpressions() {
    List<PropertyExpression> expressions = new ArrayList<>();
    for (QueryExpression expression : getExpressions())
      if (expression instanceof PropertyExpression)
        expressions.add((PropertyExpression) expression);
    return expressions;
  }

  protected QueryExpression[] getExpressions() {
    return new QueryExpression[0];
  }

  public String getQueryRepresentation() {
    return toString();
  }
}
