package atg.remote.assetmanager.transfer.service.validators;

import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.servlet.ServletUtil;

/**
 * This is a field validation implementation for properties that have propertyEditor
 * attributes of inputFieldNotNull. It returns FAILURE whenever the value is null or empty.
 *
 **/
public class ValidateNotNull extends FieldValidator
{ 
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateNotNull.java#4 $$Change: 1179550 $";

	
     /** 
     * @see atg.remote.assetmanager.transfer.service.validators.FieldValidator#validate()
     */
    protected ValidationResult validate()
    {
        // Only null and zero length fail; a value such as " " has length one and passes.
        if (getValue() == null || getValue().length() <= 0)
        {
 
          String msg = getFormatter().format("error.import.validateNotNull",ServletUtil.getCurrentRequest());
          setMessage(msg);

            // Nothing is converted here; this validator only reports whether a value is present.
            return ValidationResult.FAILURE;
        }

        return ValidationResult.SUCCESS;
    }

    
}
