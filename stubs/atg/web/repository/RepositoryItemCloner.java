// Stand-in for the web layer's contract of a component that copies repository items.
package atg.web.repository;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public interface RepositoryItemCloner {
  RepositoryItem cloneItem(RepositoryItem pSourceItem) throws RepositoryException;
}
