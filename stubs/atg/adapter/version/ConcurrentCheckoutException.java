// Stand-in for the platform's exception of an asset checked out elsewhere (nothing is versioned in this stand-in).
package atg.adapter.version;

import atg.repository.RepositoryException;

public class ConcurrentCheckoutException extends RepositoryException {
  public ConcurrentCheckoutException(String pMessage) { super(pMessage); }
}
