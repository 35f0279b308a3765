package atg.remote.expreditor.common.model;

import atg.core.util.ResourceUtils;
import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.remote.expreditor.common.service.FlexExpressionEditorException;
import atg.service.dynamo.LangLicense;
import atg.ui.expreditor.TerminalExpression;

import java.util.ResourceBundle;

/**
 *  This class is the transport object for an terminal expression editor.  It exposes
 *  the expression transport object to the Flex client
 *
 *
 **/
public class TerminalEditor
{
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/TerminalEditor.java#4 $$Change: 1179550 $";

	private static final String MY_RESOURCE_NAME = "atg.remote.expreditor.Resources";

	/**
	 * The resource bundle to use.
	 */
	protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
	                                                                           LangLicense.getLicensedDefault());


	/**
	 *  Creates a new instance
	 *
	 *
	 * @param pExpression a <code>TerminalExpression</code>
	 *              for which the editor state should be created
	 * @exception FlexExpressionEditorException thrown if there is a problem creating the state
	 **/
	public TerminalEditor(TerminalExpression pExpression, ExpressionStateFactory pFactory)
		throws FlexExpressionEditorException
	{
    // Built before the state so it can be attached afterwards. An exception here escapes as is,
    // not wrapped in FlexExpressionEditorException.
    atg.remote.expreditor.common.model.TerminalChoiceState tcs = null;
    if (pExpression instanceof TerminalExpression)
    {
      tcs = new atg.remote.expreditor.common.model.TerminalChoiceState(pExpression, pFactory);
     }

		try
		{
		  // Checked first so the message is built only when debug logging is on.
		  if (pFactory.isLoggingDebug()) {
		    pFactory.logDebug("Create expression value object for the expression: "+(pExpression.getClass().getName())+
		                               ", id="+pExpression.getIdentifier()+
		                               ", constructName="+pExpression.getConstruct().getName()+
		                               ", constructDesc="+pExpression.getConstruct().getDescription());
		  }
		  // Created shallow. If the factory returns something other than a
		  // TerminalExpressionState, the ClassCastException is wrapped below like any other
		  // failure.
		  mExpression = (TerminalExpressionState) pFactory.createExpressionState(pExpression, false);
		}
		catch(Exception e)
		{
			// Arguments for the terminaleditor.state.error message, in order: identifier, then
			// construct name.
			Object[] args =
			{
			  pExpression.getIdentifier(), pExpression.getConstruct().getName()
			};
			String msg = ResourceUtils.getMsgResource("terminaleditor.state.error", MY_RESOURCE_NAME, sResourceBundle, args);
			throw new FlexExpressionEditorException(msg, e);
		}

		// Set the terminal choice object if we created one
		if (tcs != null) {
		  // Replaces any terminal choice already present on the state returned by the factory.
		  mExpression.setTerminalChoice(tcs);
		}
		
		
		// Now setup the flex component name
		mFlexComponentName = pFactory.getFlexExpressionEditorType(pExpression);

	}

  /**
   * Contains the terminal expression object state
   */
	private TerminalExpressionState mExpression;

  /**
   *
   *@return expression
   */
  public TerminalExpressionState getExpression(){
    return mExpression;
  }

  /**
   *
   *@param pExpression the expression transport object to set
   */
  public void setExpression(TerminalExpressionState pExpression){
    this.mExpression = pExpression;
  }
  
  private String mFlexComponentName;
  
  public String getFlexComponentName() {
	  return mFlexComponentName;
  }
  
  public void setFlexComponentName(String pFlexComponentName) {
	  mFlexComponentName = pFlexComponentName;
  }
}
