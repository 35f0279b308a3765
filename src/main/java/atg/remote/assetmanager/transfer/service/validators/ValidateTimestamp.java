package atg.remote.assetmanager.transfer.service.validators;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.core.i18n.LocaleTools;
import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.servlet.ServletUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

//-----------------------------------------------------------------------------
/**
 * Validates that the incoming string can be converted to a java.sql.Timestamp.
 */
public class ValidateTimestamp extends FieldValidator
  implements ValueConverter
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateTimestamp.java#4 $$Change: 1179550 $";

  //-------------------------------------------------------------------------
  // constants
  //-------------------------------------------------------------------------

  static final DynamicPropertyConverter CONVERTER =
      DynamicPropertyConverterImpl.CONVERTER;

  static final String DATE_FORMAT_STYLE = "short";

  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------

  private atg.core.i18n.LocaleTools mLocaleTools = null;

  /** Timestamp format to be used by SimpleDateFormat during conversion.
      Depends on the Locale */  
  String mTimestampFormatString;

  private Object mConvertedValue;

  private Locale mLocale;

  //-------------------------------------------------------------------------
  // properties
  //-------------------------------------------------------------------------

  //-------------------------------------
  // property: LocaleTools
  //-------------------------------------

  /**
   * Sets the locale tools used by this validator.
   */
  public void setLocaleTools(atg.core.i18n.LocaleTools pLocaleTools) {
    mLocaleTools = pLocaleTools;
  }


  /**
   * Returns the locale tools used by this validator.
   */
  public atg.core.i18n.LocaleTools getLocaleTools() {
    return mLocaleTools;
  }
  
  //-------------------------------------
  // property: TimestampFormatString
  //-------------------------------------
  
  /**
   * Returns the format string to be used while doing the 
   * string to date conversion.
   */
  public String getTimestampFormatString() {
    // The format string is built once and cached, and a string set explicitly or derived earlier
    // is never recomputed. Without LocaleTools or its helper, it stays null.
    if (mTimestampFormatString == null &&
        mLocaleTools != null
        && mLocaleTools.getUserFormattingLocaleHelper() != null) {
      // The style is set on the shared LocaleTools before the patterns are read, so the patterns
      // come out in the short style.
      mLocaleTools.setDateStyle(DATE_FORMAT_STYLE);
      // Date and time patterns are joined by one space; for example, "M/d/yy" and "h:mm a" give
      // "M/d/yy h:mm a".
      mTimestampFormatString =
          mLocaleTools.getUserFormattingLocaleHelper().getDatePattern() + " "
          + mLocaleTools.getUserFormattingLocaleHelper().getTimePattern();
    }
    return mTimestampFormatString;
  }

  /**
   * Sets the format string to be used while doing the 
   * string to date conversion.
   */  
  public void setTimestampFormatString(String pTimestampFormatString) {
    mTimestampFormatString = pTimestampFormatString;
  }
  
  //-------------------------------------
  // property: ConvertedValue
  //-------------------------------------  
  
  public Object getConvertedValue() {
    return mConvertedValue;
  }
  
  public void setConvertedValue(Object pConvertedValue) {
    mConvertedValue = pConvertedValue;
  }

  //-------------------------------------
  // property: Locale 
  //-------------------------------------  

  public Locale getLocale() {
    return mLocale;
  }

  public void setLocale(Locale pLocale) {
    mLocale = pLocale;
  }

  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  /**
   * Validate that the incoming string can be converted to a 
   * java.sql.Timestamp. 
   * 
   * @return SUCCESS if the string can be converted to a java.sql.Timestamp or FAILURE if it cannot.
   */
  protected ValidationResult validate() {
    Timestamp timestamp = null;
    
    // Cleared first so a failed or empty run never leaves an earlier timestamp behind.
    setConvertedValue(null);
    
    if ((getValue() != null) &&
        (getValue().length() > 0)) {
      
      String timestampFormatString = getTimestampFormatString();
      
      // Without a format string, nothing is parsed and SUCCESS is returned with a null converted
      // value.
      if (timestampFormatString != null) {
        DateFormat dateFormat = new SimpleDateFormat(timestampFormatString);
        // A set locale replaces the default-locale formatter, which matters for month and day
        // names in the pattern.
        if (getLocale() != null)
          dateFormat = new SimpleDateFormat(timestampFormatString, getLocale());
        
        try {
            timestamp = new Timestamp(dateFormat.parse(getValue()).getTime());
        } catch (ParseException pe) {
            String msg = getFormatter().
                format("error.import.validateTimestamp", 
                    timestampFormatString, ServletUtil.getCurrentRequest());
            setConvertedValue(null);
            setMessage(msg);
            return ValidationResult.FAILURE;
        }
      }
        
      setConvertedValue(timestamp);
    }
 
    // A null or empty input also returns SUCCESS, with a null converted value.
    return ValidationResult.SUCCESS;
  }
  
}
