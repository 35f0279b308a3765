// Stand-in for the repository's query that every item matches.
package atg.adapter.gsa.query;

import atg.repository.RepositoryItem;

public class UnconstrainedQuery extends Clause {
  public boolean matches(RepositoryItem pItem) { return true; }
  public String toString() { return "ALL"; }
}
