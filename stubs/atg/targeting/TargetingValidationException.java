// Stand-in for the targeting layer's validation problem.
package atg.targeting;

public class TargetingValidationException extends Exception {
  public TargetingValidationException(String pMessage) {
    super(pMessage);
  }
}
