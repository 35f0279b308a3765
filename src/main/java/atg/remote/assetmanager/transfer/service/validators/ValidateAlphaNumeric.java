package atg.remote.assetmanager.transfer.service.validators;

import atg.remote.assetmanager.transfer.service.ValidationResult;

/**
 * This is a field validation implementation for alphanumeric (string) fields. It
 * does no checking at all, aside from passing the value on as the converted
 * value.
 *
 **/
public class ValidateAlphaNumeric extends FieldValidator implements ValueConverter
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateAlphaNumeric.java#4 $$Change: 1179550 $";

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
        // Any string, including null or empty, is accepted and passed through unchanged as the
        // converted value.
        setConvertedValue(getValue());

        return ValidationResult.SUCCESS;
    }

}
