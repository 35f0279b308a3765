package atg.remote.expreditor.common.model;

import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.TokenExpression;

/**
 *  This class implements the token expression state.
 *  This extends the default TerminalExpressionState
 *  for the token expression objects.
 *
 *
 **/
public class TokenExpressionState extends TerminalExpressionState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/TokenExpressionState.java#4 $$Change: 1179550 $";

  /**
   *
   * Constructor
   *
   * @param pExpression the token expression to bind to
   **/
  public TokenExpressionState(TokenExpression pExpression, ExpressionStateFactory pFactory, boolean pDeep)
  {
    // Adds no fields of its own. The cast selects the TerminalExpressionState constructor; a
    // TokenExpression that is not a TerminalExpression fails here with ClassCastException.
    super((TerminalExpression) pExpression, pFactory, pDeep);
   
  }

}
