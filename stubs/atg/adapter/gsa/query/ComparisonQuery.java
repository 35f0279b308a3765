// Stand-in for the repository's comparison query (=, !=, <, <=, >, >=); a multi-valued side matches when any
// element does.
package atg.adapter.gsa.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

public class ComparisonQuery extends Clause {
  private final QueryExpression mLeft;
  private final QueryExpression mRight;
  private final int mOperation;

  public ComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation) {
    mLeft = pLeft;
    mRight = pRight;
    mOperation = pOperation;
  }

  public QueryExpression getLeft() { return mLeft; }
  public QueryExpression getRight() { return mRight; }
  public int getOperation() { return mOperation; }

  protected QueryExpression[] getExpressions() { return new QueryExpression[] { mLeft, mRight }; }

  public boolean matches(RepositoryItem pItem) {
    Object left = Expressions.value(mLeft, mRight, pItem);
    Object right = Expressions.value(mRight, mLeft, pItem);
    if (mOperation == QueryBuilder.NOT_EQUALS) {
      for (Object l : QueryValues.elements(left))
        for (Object r : QueryValues.elements(right))
          if (QueryValues.equal(l, r))
            return false;
      return left != null && right != null;
    }
    for (Object l : QueryValues.elements(left)) {
      for (Object r : QueryValues.elements(right)) {
        if (mOperation == QueryBuilder.EQUALS) {
          if (QueryValues.equal(l, r))
            return true;
          continue;
        }
        Integer order = QueryValues.compare(l, r, true);
        if (order == null)
          continue;
        switch (mOperation) {
          case QueryBuilder.GREATER_THAN: if (order > 0) return true; break;
          case QueryBuilder.GREATER_THAN_OR_EQUALS: if (order >= 0) return true; break;
          case QueryBuilder.LESS_THAN: if (order < 0) return true; break;
          case QueryBuilder.LESS_THAN_OR_EQUALS: if (order <= 0) return true; break;
          default: break;
        }
      }
    }
    return false;
  }

  public String toString() {
    String[] names = { ">", ">=", "<", "<=", "=", "!=" };
    return mLeft + " " + (mOperation >= 0 && mOperation < names.length ? names[mOperation] : "?" + mOperation) + " " + mRight;
  }
}
