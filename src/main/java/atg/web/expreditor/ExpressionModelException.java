package atg.web.expreditor;

/**
 * Thrown when an expression model or the grammar behind it cannot supply an
 * expression: an unknown construct, a grammar that does not load, ...
 */
public class ExpressionModelException extends Exception {

  private static final long serialVersionUID = 1L;

  public ExpressionModelException(String pMessage) {
    super(pMessage);
  }

  public ExpressionModelException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public ExpressionModelException(Throwable pCause) {
    super(pCause);
  }
}
