// Stand-in for the platform's exception for a property that a bean does not have.
package atg.beans;

public class PropertyNotFoundException extends Exception {
  public PropertyNotFoundException(String pMessage) { super(pMessage); }
  public PropertyNotFoundException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
