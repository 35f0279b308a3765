// Stand-in for the platform's composite item (only for the code's instanceof tests and casts).
package atg.adapter.composite;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public interface CompositeItem extends RepositoryItem {
  RepositoryItemDescriptor getCurrentPrimaryItemDescriptor();
}
