package atg.remote.expreditor.common.model;

import atg.core.i18n.LocaleTools;
import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.LiteralExpression;

/**
 *  This class implements the literal expression state.
 *  This extends the default TerminalExpressionState and add
 *  custom code for the literal expression object.
 *
 *
 **/
public class LiteralExpressionState extends TerminalExpressionState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/LiteralExpressionState.java#4 $$Change: 1179550 $";

  /**
   * Pattern passed to localizeNumberString for Double literals. It is public and non-final, so
   * changing it affects every instance created afterwards.
   */
  public static String DECIMAL_FORMAT_STRING = "###,###,###,##0.00###############";
	
	/**
	 *
	 * Constructor
	 *
   * @param pExpression the Expression that should be
   *                    bound to.
	 **/
	public LiteralExpressionState(LiteralExpression pExpression, ExpressionStateFactory pFactory, boolean pDeep)
	{
		super(pExpression, pFactory, pDeep);

    //check the type so that Double values get locale specific formatting
    if ((Object) pExpression.getType() instanceof ClassType) {
      ClassType classType = (ClassType) (Object) pExpression.getType() ;
      // A ClassType with a null type class matches none of the branches, so mValueAsText stays
      // null.
      if (classType.getTypeClass() != null) {
        //Add locale support for Double fields.
        if (classType.getTypeClass().getName().equals("java.lang.Double")) {
          String formattedValue = "";
          LocaleTools localeTools = LocaleTools.getInstance();
         formattedValue = localeTools.localizeNumberString(pExpression.getValueAsText(), DECIMAL_FORMAT_STRING);
         mValueAsText = formattedValue;
        }
        else {
          mValueAsText = pExpression.getValueAsText();
        }
       }
     }
    else {
      mValueAsText = pExpression.getValueAsText();
    }
  }

  /**
   * Contains a text string representation of the value for this terminal.
   */
  private String mValueAsText;

  /**
   *
   *@return Value as text
   */
  public String getValueAsText(){
    return mValueAsText;
  }

  /**
   *
   *@param pValueAsText the Value as text to set
   */
  public void setValueAsText(String pValueAsText){
    this.mValueAsText = pValueAsText;
  }

 
}
