// Stand-in for the platform's transaction manager: one transaction a thread, in memory, with status and
// synchronizations but no resources (the repository stand-in writes through at once, so rollback undoes nothing).
// A component "$class=atg.dtm.SimpleTransactionManager" may stand for the container's transaction manager.
package atg.dtm;

import java.util.ArrayList;
import java.util.List;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

public class SimpleTransactionManager implements TransactionManager {
  private static final SimpleTransactionManager sDefault = new SimpleTransactionManager();

  private final ThreadLocal<SimpleTransaction> mCurrent = new ThreadLocal<>();

  /** The manager that repositories use when none is configured. */
  public static SimpleTransactionManager getDefault() { return sDefault; }

  public void begin() throws NotSupportedException, SystemException {
    if (mCurrent.get() != null)
      throw new NotSupportedException("a transaction is already active on this thread");
    mCurrent.set(new SimpleTransaction());
  }

  public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
      SecurityException, IllegalStateException, SystemException {
    SimpleTransaction transaction = current();
    mCurrent.remove();
    transaction.commit();
  }

  public void rollback() throws IllegalStateException, SecurityException, SystemException {
    SimpleTransaction transaction = current();
    mCurrent.remove();
    transaction.rollback();
  }

  public void setRollbackOnly() throws IllegalStateException, SystemException {
    current().setRollbackOnly();
  }

  public int getStatus() {
    SimpleTransaction transaction = mCurrent.get();
    return transaction == null ? Status.STATUS_NO_TRANSACTION : transaction.getStatus();
  }

  public Transaction getTransaction() {
    return mCurrent.get();
  }

  /**
   * This stub ignores the timeout, whereas under JTA the value applies to transactions begun
   * afterwards on this thread.
   */
  public void setTransactionTimeout(int pSeconds) { }

  public Transaction suspend() {
    SimpleTransaction transaction = mCurrent.get();
    mCurrent.remove();
    return transaction;
  }

  public void resume(Transaction pTransaction) throws InvalidTransactionException, IllegalStateException {
    if (pTransaction == null)
      return;
    if (!(pTransaction instanceof SimpleTransaction))
      throw new InvalidTransactionException("not a transaction of this manager");
    if (mCurrent.get() != null)
      throw new IllegalStateException("a transaction is already active on this thread");
    mCurrent.set((SimpleTransaction) pTransaction);
  }

  private SimpleTransaction current() {
    SimpleTransaction transaction = mCurrent.get();
    if (transaction == null)
      throw new IllegalStateException("no transaction on this thread");
    return transaction;
  }

  /** A transaction: a status and the synchronizations to call at completion. */
  public static class SimpleTransaction implements Transaction {
    private int mStatus = Status.STATUS_ACTIVE;
    private final List<Synchronization> mSynchronizations = new ArrayList<>();

    public int getStatus() { return mStatus; }

    public void setRollbackOnly() {
      if (mStatus == Status.STATUS_ACTIVE)
        mStatus = Status.STATUS_MARKED_ROLLBACK;
    }

    public void commit() throws RollbackException {
      if (mStatus == Status.STATUS_MARKED_ROLLBACK) {
        rollback();
        throw new RollbackException("the transaction was marked for rollback");
      }
      for (Synchronization synchronization : mSynchronizations)
        synchronization.beforeCompletion();
      mStatus = Status.STATUS_COMMITTED;
      for (Synchronization synchronization : mSynchronizations)
        synchronization.afterCompletion(mStatus);
    }

    /**
     * This stub overwrites any status, even a committed one, with rolled back; JTA instead throws
     * IllegalStateException for a transaction that is no longer active.
     */
    public void rollback() {
      mStatus = Status.STATUS_ROLLEDBACK;
      for (Synchronization synchronization : mSynchronizations)
        synchronization.afterCompletion(mStatus);
    }

    /**
     * This stub enlists nothing and just returns true, so no resource is ever prepared, committed
     * or rolled back through the transaction, as JTA would do.
     */
    public boolean enlistResource(XAResource pResource) { return true; }
    public boolean delistResource(XAResource pResource, int pFlag) { return true; }

    public void registerSynchronization(Synchronization pSynchronization) {
      mSynchronizations.add(pSynchronization);
    }
  }
}
