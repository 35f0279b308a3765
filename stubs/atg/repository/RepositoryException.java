// Stand-in for the repository layer's checked exception.
package atg.repository;

/**
 * Checked exception with the four usual Throwable constructors.
 */
public class RepositoryException extends Exception {
  public RepositoryException() { }
  public RepositoryException(String pMessage) { super(pMessage); }
  public RepositoryException(Throwable pCause) { super(pCause); }
  public RepositoryException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
