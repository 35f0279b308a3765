// Stand-in for the repository layer's exception for an id that is taken.
package atg.repository;

public class DuplicateIdException extends RepositoryException {
  public DuplicateIdException() { }
  public DuplicateIdException(String pMessage) { super(pMessage); }
  public DuplicateIdException(Throwable pCause) { super(pCause); }
  public DuplicateIdException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
