// Stand-in for the platform's exception of a transaction demarcation that fails.
package atg.dtm;

public class TransactionDemarcationException extends Exception {
  public TransactionDemarcationException(String pMessage) { super(pMessage); }
  public TransactionDemarcationException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
  public TransactionDemarcationException(Throwable pCause) { super(pCause); }
}
