// Stand-in for the remoting layer's exception that a remote call reports to the client. Unchecked: the code
// throws it from methods that do not declare it (AssetEditorService:966, RepositoryOperationService:428,
// BrowseService:592 calling refresh).
package atg.flex.service;

public class RemoteOperationException extends RuntimeException {
  public RemoteOperationException() { }
  public RemoteOperationException(String pMessage) { super(pMessage); }
  public RemoteOperationException(Throwable pCause) { super(pCause == null ? null : pCause.getMessage(), pCause); }
  public RemoteOperationException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
