// Stand-in for the multisite layer's checked exception about site access information.
package atg.multisite.access;

public class SiteAccessException extends Exception {
  public SiteAccessException() { }
  public SiteAccessException(String pMessage) { super(pMessage); }
  public SiteAccessException(Throwable pCause) { super(pCause); }
  public SiteAccessException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
