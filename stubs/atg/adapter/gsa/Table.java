// Stand-in for the repository's primary table of an item type: here, the type's own properties.
package atg.adapter.gsa;

import atg.repository.RepositoryPropertyDescriptor;

public class Table {
  private final GSAItemDescriptor mItemDescriptor;

  public Table(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  public RepositoryPropertyDescriptor getPropertyDescriptor(String pName) {
    return (RepositoryPropertyDescriptor) mItemDescriptor.getPropertyDescriptor(pName);
  }
}
