// Stand-in for the targeting rules' error: a rule that cannot be turned into a query.
package atg.targeting.rules;

public class RuleException extends Exception {
  public RuleException(String pMessage) { super(pMessage); }
  public RuleException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
  public RuleException(Throwable pCause) { super(pCause); }
}
