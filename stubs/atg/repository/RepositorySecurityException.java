// Stand-in for the repository layer's access-denied exception, with the security exception that caused it.
package atg.repository;

/**
 * Keeps the security exception only when built from one; the other constructors leave
 * getSecurityException null.
 */
public class RepositorySecurityException extends RepositoryException {
  private atg.security.SecurityException mSecurityException;

  public RepositorySecurityException() { }
  public RepositorySecurityException(String pMessage) { super(pMessage); }
  public RepositorySecurityException(Throwable pCause) { super(pCause); }
  public RepositorySecurityException(String pMessage, Throwable pCause) { super(pMessage, pCause); }

  public RepositorySecurityException(atg.security.SecurityException pSecurityException) {
    super(pSecurityException);
    mSecurityException = pSecurityException;
  }

  public atg.security.SecurityException getSecurityException() { return mSecurityException; }
}
