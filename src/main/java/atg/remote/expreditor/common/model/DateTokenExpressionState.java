package atg.remote.expreditor.common.model;

import atg.core.util.StringUtils;
import atg.remote.controlcenter.service.FlexDateUtils;
import atg.remote.expreditor.common.service.ExpressionStateFactory;
import atg.service.dynamo.LangLicense;
import atg.ui.expreditor.dynamo.DateTokenExpression;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class DateTokenExpressionState extends TokenExpressionState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/model/DateTokenExpressionState.java#4 $$Change: 1179550 $";
  
  private static final String MY_RESOURCE_NAME = "atg.remote.expreditor.Resources";
  
  /**
   * The resource bundle to use.
   */
  protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                            LangLicense.getLicensedDefault());

  /**
   *  Sets up the date formatter, then formats the expression value.
   *  If the expression has no value, then the expression initialize method is
   *  called first.
   *
   *
   * @param pExpression a <code>DateTokenExpression</code> that should be
   *                    bound to this state.
   **/
  public DateTokenExpressionState(DateTokenExpression pExpression, ExpressionStateFactory pFactory, boolean pDeep)
  {
    super(pExpression, pFactory, pDeep);
    
    mJavaDateFormat = pFactory.getDateFormatString();
    // A blank pattern from the factory falls back to the default SimpleDateFormat. Its pattern is
    // then read back, so mJavaDateFormat is never left blank for the conversion at the end.
    if (!StringUtils.isBlank(mJavaDateFormat)) {
    	mDateFormatter = new SimpleDateFormat(mJavaDateFormat);
    }
    else {
    	// Need to get the default format and set it
    	mDateFormatter = new SimpleDateFormat();
    	// Reading the pattern back keeps mJavaDateFormat in step with the formatter actually used,
    	// so the converted Flex pattern matches the text in mDate.
    	mJavaDateFormat = ((SimpleDateFormat)mDateFormatter).toPattern();
    }
    
    // Read before any initialize call below, so this keeps the value as it stood on entry, null
    // included.
    mDateValue = (Date) pExpression.getValue();
    if (null != pExpression.getValue())
    {
      mDate = mDateFormatter.format((Date) pExpression.getValue());
    }
    else {
    	// Try to initialize
    	pExpression.initialize();
    	mDate = mDateFormatter.format((Date) pExpression.getValue());
    }
    // Converted last, after the fallback above has had a chance to fill mJavaDateFormat.
    mDateFormat = FlexDateUtils.convertToFlexDatePattern(mJavaDateFormat);
  }
  
  /**
   * The formatter used to translate the dates.
   **/
  private DateFormat mDateFormatter = null;
  
  /**
   * The java date format used.
   **/
  private String mJavaDateFormat = null;

  /**
   * The actual date value to bind to the date field.
   */
  private Date mDateValue = null;

  /**
   * The formatted date string to bind to the date field.
   */
  private String mDate = null;

  /**
   *
   *@return the date string
   */
  public String getDate(){
    return mDate;
  }

  /**
   *
   *@param pDate the date string to set
   */
  public void setDate(String pDate){
    this.mDate = pDate;
  }

  /**
   * The actual date Format value in internal format.
   */
  private String mDateFormat = null;

  /**
   *
   *@return date format
   */
  public String getDateFormat(){
    return mDateFormat;
  }

  /**
   *
   *@param pDateFormat the date format string to set
   */
  public void setDateFormat(String pDateFormat){
    this.mDateFormat = pDateFormat;
  }
}
