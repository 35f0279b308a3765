// Stand-in for the repository layer's parsed RQL query: builds the query through a view's QueryBuilder.
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

public class RqlQuery {
  /** A node of the parsed statement that builds its query with a builder of the given view. */
  interface Node {
    Query build(QueryBuilder pBuilder, RepositoryView pView, Object[] pParameters) throws RepositoryException;
  }

  private final Node mRoot;
  private final String mText;

  RqlQuery(Node pRoot, String pText) {
    mRoot = pRoot;
    mText = pText;
  }

  /** The query, with ?0, ?1 ... taken from pParameters. */
  public Query createQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParameters) throws RepositoryException {
    return mRoot.build(pBuilder, pView, pParameters == null ? new Object[0] : pParameters);
  }

  public String toString() { return mText; }
}
