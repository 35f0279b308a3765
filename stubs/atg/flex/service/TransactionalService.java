// Stand-in for the remoting layer's base of components whose remote calls run in a transaction: long
// operations commit every transactionBatchSize changes (batchTransaction) when a transaction manager is set
// and a transaction is active.
package atg.flex.service;

import atg.nucleus.GenericService;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

public class TransactionalService extends GenericService {
  private TransactionManager mTransactionManager;
  private int mTransactionBatchSize = 50;

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  public int getTransactionBatchSize() { return mTransactionBatchSize; }
  public void setTransactionBatchSize(int pValue) { mTransactionBatchSize = pValue; }

  /** Commits the active transaction and begins the next one; nothing without an active transaction. */
  public void batchTransaction() {
    TransactionManager manager = getTransactionManager();
    if (manager == null)
      return;
    try {
      if (manager.getStatus() != Status.STATUS_ACTIVE)
        return;
      manager.commit();
      manager.begin();
    }
    catch (Exception e) {
      throw new RemoteOperationException("cannot commit a batch of changes", e);
    }
  }
}
