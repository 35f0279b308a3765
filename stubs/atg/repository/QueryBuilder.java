// Stand-in for the repository layer's query builder: comparisons, patterns, includes, null, id and logical queries.
package atg.repository;

/**
 * Declares the comparison codes (0 to 5) and the pattern codes (10 to 12) passed as pOperation,
 * and factory methods that combine property and constant expressions into queries.
 */
public interface QueryBuilder {
  int GREATER_THAN = 0;
  int GREATER_THAN_OR_EQUALS = 1;
  int LESS_THAN = 2;
  int LESS_THAN_OR_EQUALS = 3;
  int EQUALS = 4;
  int NOT_EQUALS = 5;
  int CONTAINS = 10;
  int STARTS_WITH = 11;
  int ENDS_WITH = 12;

  RepositoryView getRepositoryView();
  Query createUnconstrainedQuery() throws RepositoryException;
  QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException;
  QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pPropertyName) throws RepositoryException;
  QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException;
  Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation) throws RepositoryException;
  Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation)
      throws RepositoryException;
  Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation,
      boolean pIgnoreCase) throws RepositoryException;
  Query createAndQuery(Query[] pQueries) throws RepositoryException;
  Query createOrQuery(Query[] pQueries) throws RepositoryException;
  Query createNotQuery(Query pQuery) throws RepositoryException;
  Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue) throws RepositoryException;
  Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues) throws RepositoryException;
  Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) throws RepositoryException;
  Query createIncludesItemQuery(QueryExpression pCollection, Query pItemQuery) throws RepositoryException;
  Query createIsNullQuery(QueryExpression pProperty) throws RepositoryException;
  Query createIdMatchingQuery(String[] pIds) throws RepositoryException;
  Query createReferencedByQuery(RepositoryPropertyDescriptor pProperty, Query pReferrerQuery) throws RepositoryException;
  Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules) throws RepositoryException;
}
