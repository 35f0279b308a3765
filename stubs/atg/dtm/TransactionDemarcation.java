// Stand-in for the platform's transaction demarcation: begin a transaction in a mode on a manager, end it.
package atg.dtm;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class TransactionDemarcation {
  public static final int NOT_SUPPORTED = 0;
  public static final int SUPPORTS = 1;
  public static final int MANDATORY = 2;
  public static final int REQUIRED = 3;
  public static final int REQUIRES_NEW = 4;
  public static final int NEVER = 5;

  private TransactionManager mTransactionManager;
  private Transaction mTransaction;
  private Transaction mSuspended;
  private boolean mOwner;
  private boolean mActive;

  /**
   * Begins the demarcation: REQUIRED joins the thread's transaction or begins one, REQUIRES_NEW suspends it and
   * begins one, the other modes use what there is. A null manager means the default in-memory manager.
   */
  public void begin(TransactionManager pManager, int pMode) throws TransactionDemarcationException {
    mTransactionManager = pManager != null ? pManager : SimpleTransactionManager.getDefault();
    mOwner = false;
    mSuspended = null;
    try {
      Transaction current = mTransactionManager.getTransaction();
      if (pMode == REQUIRES_NEW || (pMode == REQUIRED && current == null)) {
        if (current != null)
          mSuspended = mTransactionManager.suspend();
        mTransactionManager.begin();
        mOwner = true;
      }
      else if (pMode == MANDATORY && current == null)
        throw new TransactionDemarcationException("no transaction for a MANDATORY demarcation");
      else if (pMode == NEVER && current != null)
        throw new TransactionDemarcationException("a transaction is active for a NEVER demarcation");
      mTransaction = mTransactionManager.getTransaction();
      mActive = true;
    }
    catch (TransactionDemarcationException e) {
      throw e;
    }
    catch (Exception e) {
      throw new TransactionDemarcationException("cannot begin a transaction", e);
    }
  }

  public void begin(TransactionManager pManager) throws TransactionDemarcationException {
    begin(pManager, REQUIRED);
  }

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public Transaction getTransaction() { return mTransaction; }

  /** Ends the demarcation (commits what it began); returns the transaction's final status. A second end is a no-op. */
  public int end() throws TransactionDemarcationException {
    return end(false);
  }

  /** Ends the demarcation, rolling back (or marking for rollback a joined transaction) when asked. */
  public int end(boolean pRollback) throws TransactionDemarcationException {
    if (!mActive)
      return mTransaction == null ? Status.STATUS_NO_TRANSACTION : statusOf(mTransaction);
    mActive = false;
    try {
      if (mOwner) {
        if (pRollback || statusOf(mTransaction) == Status.STATUS_MARKED_ROLLBACK)
          mTransactionManager.rollback();
        else
          mTransactionManager.commit();
      }
      else if (pRollback && mTransaction != null)
        mTransaction.setRollbackOnly();
      return mTransaction == null ? Status.STATUS_NO_TRANSACTION : statusOf(mTransaction);
    }
    catch (Exception e) {
      throw new TransactionDemarcationException("cannot end the transaction", e);
    }
    finally {
      if (mSuspended != null) {
        try {
          mTransactionManager.resume(mSuspended);
        }
        catch (Exception e) {
          // the suspended transaction stays suspended; nothing holds resources in this stand-in
        }
        mSuspended = null;
      }
    }
  }

  private static int statusOf(Transaction pTransaction) {
    try {
      return pTransaction.getStatus();
    }
    catch (SystemException e) {
      return Status.STATUS_UNKNOWN;
    }
  }
}
