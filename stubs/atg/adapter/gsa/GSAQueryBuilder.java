// Stand-in for the repository's query builder: builds the clauses of atg.adapter.gsa.query for one view.
package atg.adapter.gsa;

import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.ComparisonQuery;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.ConstantExpression;
import atg.adapter.gsa.query.IdMatchingQuery;
import atg.adapter.gsa.query.IncludesAnyQuery;
import atg.adapter.gsa.query.IncludesItemQuery;
import atg.adapter.gsa.query.IncludesQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.NullMultiQuery;
import atg.adapter.gsa.query.NullQuery;
import atg.adapter.gsa.query.PatternMatchQuery;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.ReferencedByQuery;
import atg.adapter.gsa.query.UnconstrainedQuery;
import atg.repository.ContextFilteringRule;
import atg.repository.ContextFilteringRules;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

/**
 * Builds query objects that are later tested against items held in memory, whereas the real
 * repository's builder produces queries that the repository turns into SQL for its database. Each
 * factory method wraps its arguments in a clause class, checking only operation codes, parent
 * expressions and query types.
 */
public class GSAQueryBuilder implements QueryBuilder {
  private final GSAView mView;

  public GSAQueryBuilder(GSAView pView) {
    mView = pView;
  }

  public RepositoryView getRepositoryView() { return mView; }

  /** The clause of a query built here; null stands for all items. */
  public static Clause toClause(Query pQuery) throws RepositoryException {
    if (pQuery == null)
      return new UnconstrainedQuery();
    if (!(pQuery instanceof Clause))
      throw new RepositoryException("not a query of this repository: " + pQuery.getClass().getName());
    return (Clause) pQuery;
  }

  private static Clause[] toClauses(Query[] pQueries) throws RepositoryException {
    Clause[] clauses = new Clause[pQueries == null ? 0 : pQueries.length];
    for (int i = 0; i < clauses.length; i++)
      clauses[i] = toClause(pQueries[i]);
    return clauses;
  }

  public Query createUnconstrainedQuery() { return new UnconstrainedQuery(); }

  /** A property expression; a dotted name makes a path. */
  public QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException {
    if (pPropertyName == null)
      throw new RepositoryException("no property name");
    if (pPropertyName.indexOf('.') < 0)
      return new PropertyExpression(null, pPropertyName);
    PropertyExpression expression = null;
    for (String part : pPropertyName.split("\\."))
      expression = new PropertyExpression(expression, part);
    return expression;
  }

  public QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pPropertyName)
      throws RepositoryException {
    if (pParent != null && !(pParent instanceof PropertyExpression))
      throw new RepositoryException("the parent of a property expression must be a property expression");
    return new PropertyExpression((PropertyExpression) pParent, pPropertyName);
  }

  public QueryExpression createConstantQueryExpression(Object pValue) { return new ConstantExpression(pValue); }

  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation)
      throws RepositoryException {
    if (pOperation < GREATER_THAN || pOperation > NOT_EQUALS)
      throw new RepositoryException("unknown comparison operation " + pOperation);
    return new ComparisonQuery(pLeft, pRight, pOperation);
  }

  public Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation)
      throws RepositoryException {
    return createPatternMatchQuery(pProperty, pPattern, pOperation, false);
  }

  public Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation,
      boolean pIgnoreCase) throws RepositoryException {
    if (pOperation != CONTAINS && pOperation != STARTS_WITH && pOperation != ENDS_WITH)
      throw new RepositoryException("unknown pattern match operation " + pOperation);
    return new PatternMatchQuery(pProperty, pPattern, pOperation, pIgnoreCase);
  }

  public Query createAndQuery(Query[] pQueries) throws RepositoryException {
    return new CompoundQuery(Logical.AND(), toClauses(pQueries));
  }

  public Query createOrQuery(Query[] pQueries) throws RepositoryException {
    return new CompoundQuery(Logical.OR(), toClauses(pQueries));
  }

  public Query createNotQuery(Query pQuery) throws RepositoryException {
    return new CompoundQuery(Logical.NOT(), new Clause[] { toClause(pQuery) });
  }

  public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue) {
    return new IncludesQuery(pCollection, pValue);
  }

  public Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues) {
    return new IncludesQuery(pCollection, pValues);
  }

  public Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) {
    return new IncludesAnyQuery(pCollection, pValues);
  }

  public Query createIncludesItemQuery(QueryExpression pCollection, Query pItemQuery) throws RepositoryException {
    return new IncludesItemQuery(pCollection, toClause(pItemQuery));
  }

  public Query createIsNullQuery(QueryExpression pProperty) throws RepositoryException {
    if (pProperty instanceof PropertyExpression && ((PropertyExpression) pProperty).getParent() == null) {
      Object descriptor = mView.getGSAItemDescriptor().getPropertyDescriptor(((PropertyExpression) pProperty).getName());
      if (descriptor instanceof RepositoryPropertyDescriptor && ((RepositoryPropertyDescriptor) descriptor).isMultiValued())
        return new NullMultiQuery(pProperty);
    }
    return new NullQuery(pProperty);
  }

  public Query createIdMatchingQuery(String[] pIds) { return new IdMatchingQuery(pIds); }

  public Query createReferencedByQuery(RepositoryPropertyDescriptor pProperty, Query pReferrerQuery)
      throws RepositoryException {
    return new ReferencedByQuery(pProperty, toClause(pReferrerQuery));
  }

  /**
   * Adds context (site) filtering: with rules, items whose membership property holds one of the rules' contexts or
   * is empty; with a global mode (or when the type has no membership property), the query as it is.
   */
  public Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules) throws RepositoryException {
    RepositoryPropertyDescriptor property = mView.getGSAItemDescriptor().getContextMembershipProperty();
    if (pRules == null || pRules.getRules() == null || property == null)
      return pQuery;
    ContextFilteringRule[] rules = pRules.getRules();
    String[] ids = new String[rules.length];
    for (int i = 0; i < rules.length; i++)
      ids[i] = rules[i].getContextId();
    QueryExpression membership = createPropertyQueryExpression(property.getName());
    Query filter = createOrQuery(new Query[] { createIncludesAnyQuery(membership, createConstantQueryExpression(ids)),
        createIsNullQuery(membership) });
    return createAndQuery(new Query[] { pQuery, filter });
  }
}
