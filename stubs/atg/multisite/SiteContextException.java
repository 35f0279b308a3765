// Stand-in for the multisite layer's checked exception about site contexts and memberships.
package atg.multisite;

public class SiteContextException extends Exception {
  public SiteContextException() { }
  public SiteContextException(String pMessage) { super(pMessage); }
  public SiteContextException(Throwable pCause) { super(pCause); }
  public SiteContextException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
