// Stand-in for the platform's security exception. Unchecked here, so that access checks in any stand-in may throw
// it without declaring it.
package atg.security;

public class SecurityException extends RuntimeException {
  public SecurityException() { }
  public SecurityException(String pMessage) { super(pMessage); }
  public SecurityException(Throwable pCause) { super(pCause); }
  public SecurityException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
