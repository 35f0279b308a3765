// Stand-in for the repository's id matching query: the item's id is one of the given ids.
package atg.adapter.gsa.query;

import atg.repository.RepositoryItem;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class IdMatchingQuery extends Clause {
  private final Set<String> mIds = new LinkedHashSet<>();

  public IdMatchingQuery(String[] pIds) {
    if (pIds != null)
      mIds.addAll(Arrays.asList(pIds));
  }

  public String[] getIds() { return mIds.toArray(new String[0]); }

  public boolean matches(RepositoryItem pItem) { return mIds.contains(pItem.getRepositoryId()); }

  public String toString() { return "ID IN " + mIds; }
}
