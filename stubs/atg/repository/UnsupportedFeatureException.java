// Stand-in for the repository layer's exception for an operation a repository does not support.
package atg.repository;

public class UnsupportedFeatureException extends RepositoryException {
  public UnsupportedFeatureException() { }
  public UnsupportedFeatureException(String pMessage) { super(pMessage); }
  public UnsupportedFeatureException(Throwable pCause) { super(pCause); }
  public UnsupportedFeatureException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
