package atg.remote.assetmanager.transfer.service.validators;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.servlet.ServletUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Attempts to convert the incoming string using Nucleus type converters.
 * The results are either SUCCESS or FAILURE.
 */
public class ValidateTypeConverter extends FieldValidator
  implements ValueConverter
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateTypeConverter.java#4 $$Change: 1179550 $";

  //-------------------------------------------------------------------------
  // constants
  //-------------------------------------------------------------------------

  static final DynamicPropertyConverter CONVERTER =
      DynamicPropertyConverterImpl.CONVERTER;

  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------

  private Object mConvertedValue;

  //-------------------------------------------------------------------------
  // properties
  //-------------------------------------------------------------------------

  //-------------------------------------
  // property: ConvertedValue
  //-------------------------------------

  /**
   * Returns the converted value
   */
  public Object getConvertedValue() {
    return mConvertedValue;
  }

  /**
   * Sets the converted value.
   */
  public void setConvertedValue(Object pConvertedValue) {
    mConvertedValue = pConvertedValue;
  }

  //-------------------------------------
  // property: Locale
  //-------------------------------------

  private Locale mLocale = null;

  /**
   * Sets the locale.
   */
  public void setLocale(Locale pLocale) {
    mLocale = pLocale;
  }

  /**
   * Returns the locale.
   */
  public Locale getLocale() {
    return mLocale;
  }



  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  /**
   * Attempts to convert the incoming string using Nucleus type converters.
   * The results are either SUCCESS or FAILURE.
   * And the converted value is set.
   * 
   * @return SUCCESS or FAILURE, depending on if the string could be converted or not.
   */
  protected ValidationResult validate() {
 
    DynamicPropertyDescriptor pdesc = getPropertyDescriptor();
    // The raw string stays as the converted value when it is null or empty, since no conversion
    // runs then.
    setConvertedValue(getValue()); 
    
    if ((getValue() != null) &&
        (getValue().length() > 0)) {
      
      try
      {
        Object value = null;
        // If we have a non-null locale, use it for number parsing and conversion.
        // Only integer and floating point types are parsed with the locale.
        if (getLocale() != null)
        {
          NumberFormat nf = null;
          Class<?> pclass = pdesc.getPropertyType();
          
          // Only these six wrapper and primitive types use locale parsing. Every other type, even
          // with a locale set, takes the generic conversion below.
          if (pclass == Integer.class || pclass == int.class ||
              pclass == Short.class   || pclass == short.class ||
              pclass == Long.class    || pclass == long.class) {
            // The integer instance parses only the integer part of the text.
            nf = NumberFormat.getIntegerInstance(getLocale());
          }
          else if (pclass == Float.class  || pclass == float.class ||
              pclass == Double.class || pclass == double.class ) {
            // The general instance follows the locale's separators, so in a German locale
            // "1.234,5" means 1234.5.
            nf = NumberFormat.getInstance(getLocale());
          }
          
          if (nf != null)
          {
            Number unformattedNumber =
                ServiceUtils.parseFormattedNum(getValue(), nf);
            // The parsed Number, not the original text, is handed to the converter.
            value = CONVERTER.convertValue(pdesc, unformattedNumber);
          }
          else {
            value = CONVERTER.convertValue(pdesc, getValue());
          }
        }
        else {
          // without a locale, do the generic conversion.
          value = CONVERTER.convertValue(pdesc, getValue());
        }
        setConvertedValue(value);
      }
      catch (ParseException pe) {
        // A parse failure and a converter rejection give the same message, naming the property
        // type, and both leave a null converted value.
        String type = pdesc.getPropertyType().getName();
        String msg = getFormatter().
            format("error.import.validateTypeConvert", 
                type, ServletUtil.getCurrentRequest());
        setConvertedValue(null);
        setMessage(msg);
        return ValidationResult.FAILURE;
      } 
      catch (IllegalArgumentException iae) {
        String type = pdesc.getPropertyType().getName();
        String msg = getFormatter().
            format("error.import.validateTypeConvert", 
                type, ServletUtil.getCurrentRequest());
        setConvertedValue(null);
        setMessage(msg);
        return ValidationResult.FAILURE;
      }
    }
 
    return ValidationResult.SUCCESS;
  }
      
}
