package atg.remote.assetmanager.transfer.service.validators;

import atg.remote.assetmanager.transfer.service.ValidationResult;

/**
 * This is a base class for implementing field validation for multi-valued
 * properties. It supports validating collections of strings, converting them into
 * collections of repository items (if specified).
 *
 **/
public abstract class CollectionFieldValidator extends FieldValidator
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/CollectionFieldValidator.java#4 $$Change: 1179550 $";

    //-------------------------------------
    // member variables
    //-------------------------------------
    private String[]              mComponentValues;

    /**
     * Holds one result per entry of the component values, at the same index, and is null until a
     * subclass sets it.
     */
    private ValidationResult[]    mComponentValidateResults;

    /**
     * Get the String array containing the components of the collection. This array
     * is set during the import process prior to invoking validate().
     **/
    public String[] getComponentValues()
    {
        return mComponentValues;
    }

    /**
     * Set the String array containing the components of the collection. Normally,
     * the framework will call this prior to invoking doValidate().
     **/
    public void setComponentValues(String[] pComponentValues)
    {
        mComponentValues = pComponentValues;
    }

    /**
     * Get the result of validating each component in getComponentValues(). This array
     * gets set after a call to doValidate().
     **/
    public ValidationResult[] getComponentValidateResults()
    {
        return mComponentValidateResults;
    }

    /**
     * Set the result of validating each component in getComponentValues(). Validate
     * implementations should call this during validate().
     **/
    public void setComponentValidateResults(ValidationResult[] pComponentValidateResults)
    {
        mComponentValidateResults = pComponentValidateResults;
    }

    /**
     * Initialize method to reset internal values. This is invoked by doValidate()
     * prior to calling validate(). Subclasses can override this, but must make
     * sure to call it's parent.
     **/
    public void initialize()
    {
        super.initialize();
        // Clearing the per-component results keeps a reused validator from reporting the previous
        // property's results when validate() returns before setting new ones.
        setComponentValidateResults(null);
    }

    /**
     * Determine if any of the array components contain a null value or empty string.
     * @return boolean
     */
    boolean containsEmptyOrNullValue()
    {
        String[] compValues = getComponentValues();

        if (compValues != null && compValues.length > 0) {
            for (int i = 0; i < compValues.length; i++) {
                // A null or zero-length array yields false. Only a null element or a zero-length
                // element yields true; no trim is applied, so an element of " " is not counted as
                // empty.
                if (compValues[i] == null || compValues[i].length() <= 0) {
                    return true;
                }
            }
        }

        return false;
    }

}
