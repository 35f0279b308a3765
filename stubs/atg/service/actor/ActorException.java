// Stand-in for the actor framework's checked exception.
package atg.service.actor;

public class ActorException extends Exception {
  public ActorException() { }
  public ActorException(String pMessage) { super(pMessage); }
  public ActorException(Throwable pCause) { super(pCause); }
  public ActorException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
