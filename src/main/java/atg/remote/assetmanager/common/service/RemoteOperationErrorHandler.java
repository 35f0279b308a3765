package atg.remote.assetmanager.common.service;

import atg.flex.service.RemoteOperationException;
import atg.nucleus.GenericService;
import atg.service.actor.ActorErrorHandler;
import atg.service.actor.ActorException;

import java.util.Collection;
import java.util.Collections;

/**
 * <P>An error handler for operations performed by actors.</P>
 * 
 * @version $Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/RemoteOperationErrorHandler.java#4 $
 */
public class RemoteOperationErrorHandler extends GenericService implements
    ActorErrorHandler {

  // -------------------------------------
  // static version

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/RemoteOperationErrorHandler.java#4 $$Change: 1179550 $";

  // -------------------------------------
  // property: HasErrors

  // true if an error was handled
  private boolean mHasErrors = false;

  public boolean getHasErrors() {
    return mHasErrors;
  }

  public void setHasErrors(boolean pHasErrors) {
    mHasErrors = pHasErrors;
  }

  // -------------------------------------
  // property: RemoteOperationExceptions

  // a list of exceptions
  private Collection<RemoteOperationException> mErrors = null;

  public Collection<RemoteOperationException> getErrors() {
    return mErrors;
  }

  public void setErrors(Collection<RemoteOperationException> pErrors) {
    mErrors = pErrors;
  }

  // -------------------------------------
  // property: ErrorMessage

  private String mErrorMessage = null;

  public String getErrorMessage() {
    return mErrorMessage;
  }

  public void setErrorMessage(String pErrorMessage) {
    mErrorMessage = pErrorMessage;
  }

  // -------------------------------------
  // methods

  /**
   * See if the exception is RemoteOperationException.
   * 
   * @return true if throwable is of type RemoteOperationException.
   */
  public boolean canHandle(Throwable pError) {
    // Only RemoteOperationException and its subclasses are accepted.
    if (pError instanceof RemoteOperationException) {
      return true;
    }
    return false;
  }

  /**
   * Populate HasErrors, RemoteOperationExceptions and ErrorMessage properties
   * from Throwable object passed as pError parameter.
   * 
   * @param pMessage
   *            The error message
   * @param pError
   *            The error object
   * @return <code>true</code> if the error was successfully handled
   * @throws ActorException
   *             if an ActorException was thrown
   */
  public boolean processException(String pMessage, Throwable pError)
      throws ActorException {

    // Set properties exposing error information to default empty values
    setHasErrors(false);
    // All three properties are reset on every call so a previous error does not linger.
    setErrors(null);
    setErrorMessage(null);

    if (pError != null) {
      // The cast relies on canHandle having accepted the error. Any other throwable type fails
      // here with ClassCastException.
      RemoteOperationException roe = (RemoteOperationException) pError;

      // Set properties exposing error information to values
      // obtained from actor's exception.
      if (roe != null) {
        setHasErrors(true);
        // Each call exposes exactly one exception, in an immutable single-element list.
        setErrors(Collections.singletonList(roe));
        setErrorMessage(pMessage);
        return true;
      }
    }
    // A null error leaves the properties cleared and reports the error as not handled.
    return false;
  }
}
