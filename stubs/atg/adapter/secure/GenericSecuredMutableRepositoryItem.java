// Stand-in for the platform's secured writable item wrapper (only for the code's instanceof tests and casts).
package atg.adapter.secure;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public abstract class GenericSecuredMutableRepositoryItem extends GenericSecuredRepositoryItem
    implements MutableRepositoryItem {
  /** The item type of the item that this one secures. */
  public abstract RepositoryItemDescriptor getOriginalItemDescriptor();
}
