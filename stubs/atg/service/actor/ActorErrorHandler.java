// Stand-in for the actor framework's error handler contract.
package atg.service.actor;

public interface ActorErrorHandler {
  boolean canHandle(Throwable pError);
  boolean processException(String pMessage, Throwable pError) throws ActorException;
}
