// Stand-in for the platform's "no such item or property" exception.
package atg.core.exception;

public class ItemNotFoundException extends Exception {
  public ItemNotFoundException() { }
  public ItemNotFoundException(String pMessage) { super(pMessage); }
  public ItemNotFoundException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
