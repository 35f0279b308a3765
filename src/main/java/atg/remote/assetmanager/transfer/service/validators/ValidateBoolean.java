package atg.remote.assetmanager.transfer.service.validators;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.servlet.ServletUtil;

/**
 * This is a field validation implementation for boolean properties. It first
 * converts the property value from a case insensitive "true" or "false" into
 * the property's boolean value. Beyond that, it does no further checking.
 *
 **/
public class ValidateBoolean extends FieldValidator implements ValueConverter
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateBoolean.java#4 $$Change: 1179550 $";

    static final DynamicPropertyConverter CONVERTER =
                                  DynamicPropertyConverterImpl.CONVERTER;

    private Object mConvertedValue;

    public Object getConvertedValue()
    {
        return mConvertedValue;
    }

    public void setConvertedValue(Object pConvertedValue)
    {
        mConvertedValue = pConvertedValue;
    }

    protected ValidationResult validate()
    {
        DynamicPropertyDescriptor pdesc = getPropertyDescriptor();

        // Seeds the converted value with the raw string, so null or empty input leaves the
        // converted value as that same string rather than a Boolean.
        setConvertedValue(getValue());

        //-------------------------------------------------------------------
        // verify a value exists,  eliminating whitespace via
        // String.trim() method 
        //-------------------------------------------------------------------
        if (getValue() != null && getValue().length() > 0)
        {
            // The trimmed text replaces the value, so the checks and the conversion below see no
            // surrounding spaces; for example " TRUE " becomes "TRUE".
            setValue(getValue().trim());
            //-------------------------------------------------------------------
            // verify the property contains only apha Strings "true" or "false"
            //-------------------------------------------------------------------
            if (getValue().equalsIgnoreCase("true") ||
                getValue().equalsIgnoreCase("false"))
            {
                //-------------------------------------------------------------------
                // convert the string "true" or "false" to the corresponding Boolean
                // true or false value.
                //-------------------------------------------------------------------
                Object value = CONVERTER.convertValue(pdesc, getValue());
                // On success the converted value holds what the converter produced for this
                // property descriptor.
                setConvertedValue(value);
            } else {
                //-------------------------------------------------------------------
                // value was not a boolean, return a FAILURE.
                //-------------------------------------------------------------------

                String msg = getFormatter().format("error.import.validateBoolean", ServletUtil.getCurrentRequest());
                setMessage(msg);
                // On failure the converted value still holds the original, untrimmed input.
                return ValidationResult.FAILURE;
            }
        }

        // Null or empty input returns SUCCESS; this validator does not require a value.
        return ValidationResult.SUCCESS;
    }

}
