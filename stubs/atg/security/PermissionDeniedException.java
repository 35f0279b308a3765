// Stand-in for the platform's "access denied" security exception.
package atg.security;

public class PermissionDeniedException extends SecurityException {
  public PermissionDeniedException() { }
  public PermissionDeniedException(String pMessage) { super(pMessage); }
}
