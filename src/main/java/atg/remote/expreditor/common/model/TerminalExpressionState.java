package atg.remote.expreditor.common.model;

import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.ui.expreditor.TerminalExpression;

/**
 *  This class implements the terminal expression state.
 *  This extends the default ExpressionState and adds
 *  custom code for the terminal expression objects.
 *
 *
 **/
public class TerminalExpressionState extends ExpressionState
{
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/TerminalExpressionState.java#4 $$Change: 1179550 $";

	/**
	 *
	 * Constructor
	 *
   * @param pExpression the Expression that should be
   *                    bound to.
   * @param pFactory the factory to use to create the data
	 **/
	protected TerminalExpressionState(TerminalExpression pExpression, ExpressionStateFactory pFactory, boolean pDeep)
	{
		// The constructor is protected, so only subclasses and classes in this package can create
		// this state directly.
		super(pExpression, pFactory, pDeep);
		mDescription = pExpression.getDescription();
		// The value is stored as returned and typed Object, so subclasses keep their own typed
		// copies alongside it.
		mValue = pExpression.getValue();
  }

  private String mDescription = null;

  /**
   *
   *@return description
   */
  public String getDescription(){
    return mDescription;
  }

  /**
   *
   *@param pDescription the description string to set
   */
  public void setDescription(String pDescription){
    this.mDescription = pDescription;
  }

  /**
   * Contains the value of this terminal
   */
  private Object mValue = null;

  /**
   *
   *@return value
   */
  public Object getValue(){
    return mValue;
  }

  /**
   *
   *@param pValue the value to set
   */
  public void setValue(Object pValue){
    this.mValue = pValue;
  }

	/**
	 * Contains the TerminalChoice subelements of this construct
	 */
	private TerminalChoiceState mTerminalChoice = null;

  /**
   *
   *@return terminalChoice
   */
  public TerminalChoiceState getTerminalChoice(){
    return mTerminalChoice;
  }

  /**
   *
   *@param pTerminalChoice the terminalChoice to set
   */
  public void setTerminalChoice(TerminalChoiceState pTerminalChoice){
    // The constructor leaves this null; it is filled only through this setter.
    this.mTerminalChoice = pTerminalChoice;
  }
  

  
}
