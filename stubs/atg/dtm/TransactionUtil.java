// Stand-in for the platform's transaction status helpers.
package atg.dtm;

import javax.transaction.Status;

public class TransactionUtil {
  public static boolean isRollbackStatus(int pStatus) {
    return pStatus == Status.STATUS_MARKED_ROLLBACK || pStatus == Status.STATUS_ROLLING_BACK
        || pStatus == Status.STATUS_ROLLEDBACK;
  }
}
