// Stand-in for the repository layer's base repository component: a name, item types, views and a transaction
// manager.
package atg.repository;

import atg.dtm.SimpleTransactionManager;
import atg.nucleus.GenericService;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.transaction.TransactionManager;

public abstract class RepositoryImpl extends GenericService implements Repository {
  private String mRepositoryName;
  private TransactionManager mTransactionManager;
  private String mDefaultViewName;
  protected final Map<String, RepositoryItemDescriptor> mItemDescriptors = new LinkedHashMap<>();

  /** The repository's name; the component's name when none is set. */
  public String getRepositoryName() { return mRepositoryName != null ? mRepositoryName : getName(); }
  public void setRepositoryName(String pName) { mRepositoryName = pName; }
  public boolean hasRepositoryName() { return mRepositoryName != null; }

  /** The transaction manager; the default in-memory one when none is set. */
  public TransactionManager getTransactionManager() {
    return mTransactionManager != null ? mTransactionManager : SimpleTransactionManager.getDefault();
  }
  public void setTransactionManager(TransactionManager pManager) { mTransactionManager = pManager; }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    return pName == null ? null : mItemDescriptors.get(pName);
  }

  public String[] getItemDescriptorNames() { return mItemDescriptors.keySet().toArray(new String[0]); }

  /** The default item type: the one set, else the first one defined. */
  public String getDefaultViewName() {
    if (mDefaultViewName != null)
      return mDefaultViewName;
    return mItemDescriptors.isEmpty() ? null : mItemDescriptors.keySet().iterator().next();
  }
  public void setDefaultViewName(String pName) { mDefaultViewName = pName; }

  public RepositoryItem getItem(String pId) throws RepositoryException {
    return getItem(pId, getDefaultViewName());
  }

  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException {
    RepositoryItem[] items = new RepositoryItem[pIds == null ? 0 : pIds.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getItem(pIds[i], pDescriptorName);
    return items;
  }

  public String toString() {
    return getClass().getSimpleName() + ":" + (getAbsoluteName() != null ? getAbsoluteName() : getRepositoryName());
  }
}
