// Stand-in for the repository layer's view: queries over the items of one item type (and its sub-types).
package atg.repository;

public interface RepositoryView {
  String getViewName();
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  QueryBuilder getQueryBuilder();
  /** The matching items, or null when none match. */
  RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex) throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives)
      throws RepositoryException;
  RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSortDirectives) throws RepositoryException;
  int executeCountQuery(Query pQuery) throws RepositoryException;
}
