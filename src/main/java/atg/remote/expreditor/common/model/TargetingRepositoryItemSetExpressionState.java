package atg.remote.expreditor.common.model;

import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.targeting.RepositoryItemSetExpression;

/**
 *  This class implements the RepositoryItemSet expression state.
 *  This extends the default TerminalExpressionState for the
 *  RepositoryItemSet expression object.
 *
 *
 **/
public class TargetingRepositoryItemSetExpressionState extends TerminalExpressionState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/TargetingRepositoryItemSetExpressionState.java#4 $$Change: 1179550 $";

  /**
	 *
	 * Constructor
	 *
	 * @param pExpression the Expression that should be
	 *                    bound to.
	 **/
	public TargetingRepositoryItemSetExpressionState(RepositoryItemSetExpression pExpression, ExpressionStateFactory pFactory, boolean pDeep)
  {
		// The cast selects the TerminalExpressionState constructor. An expression that is not a
		// TerminalExpression fails here with ClassCastException. No item set fields are copied
		// here, unlike RepositoryItemSetExpressionState.
		super((TerminalExpression) pExpression, pFactory, pDeep);
  }

}
