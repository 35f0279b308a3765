// Stand-in for the transfer framework's error while reading or writing a file, with details in a map.
package atg.service.transfer;

import java.io.IOException;
import java.util.Map;

public class TransferException extends IOException {
  private final Map mExceptionInfo;

  public TransferException(String pMessage) {
    this(pMessage, (Map) null);
  }

  public TransferException(String pMessage, Map pExceptionInfo) {
    super(pMessage);
    mExceptionInfo = pExceptionInfo;
  }

  public TransferException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
    mExceptionInfo = null;
  }

  /** The details of the failure (for example the row and column counts), or null. */
  public Map getExceptionInfo() { return mExceptionInfo; }
}
