// Stand-in for the versioning layer's checked exception.
package atg.versionmanager.exceptions;

public class VersionException extends Exception {
  public VersionException() { }
  public VersionException(String pMessage) { super(pMessage); }
  public VersionException(Throwable pCause) { super(pCause); }
  public VersionException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
