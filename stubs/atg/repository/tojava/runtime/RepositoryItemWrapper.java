// Stand-in for the platform's typed wrapper around a repository item: reads the item's properties.
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

public class RepositoryItemWrapper {
  private RepositoryItem mRepositoryItem;

  public RepositoryItemWrapper() { }

  public RepositoryItemWrapper(RepositoryItem pItem) {
    mRepositoryItem = pItem;
  }

  public RepositoryItem getRepositoryItem() { return mRepositoryItem; }
  public void setRepositoryItem(RepositoryItem pItem) { mRepositoryItem = pItem; }

  public Object getPropertyValue(String pName) {
    return mRepositoryItem == null ? null : mRepositoryItem.getPropertyValue(pName);
  }
}
