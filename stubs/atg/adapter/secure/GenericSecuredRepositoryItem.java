// Stand-in for the platform's secured item wrapper (only for the code's instanceof tests and casts).
package atg.adapter.secure;

import atg.repository.RepositoryItem;

public abstract class GenericSecuredRepositoryItem implements RepositoryItem {
  /** The item that this one secures. */
  public abstract RepositoryItem getRepositoryItem();
}
