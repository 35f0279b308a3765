// Stand-in for the repository's is-null query on a multi-valued property (empty collection).
package atg.adapter.gsa.query;

import atg.repository.QueryExpression;

public class NullMultiQuery extends NullQuery {
  public NullMultiQuery(QueryExpression pProperty) {
    super(pProperty);
  }
}
