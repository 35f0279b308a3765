package atg.remote.assetmanager.transfer.service.validators;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.MultiBundleFormatter;
import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.repository.RepositoryItemDescriptor;

/**
 * This is a base class for implementing field validation. Subclasses must define
 * their own validate() method, and they may override initialize() to manage
 * internal member variables. When validations are performed, callers (most likely
 * the import service) must first call setItemDescriptor(), setPropertyDescriptor(),
 * setValue(), and setFormatter() before attempting to validate.
 *
 **/
public abstract class FieldValidator
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/FieldValidator.java#4 $$Change: 1179550 $";

    //-------------------------------------
    // member variables
    //-------------------------------------
    private RepositoryItemDescriptor   mItemDescriptor;
    private DynamicPropertyDescriptor  mPropertyDescriptor;
    /**
     * Raw string form of the property being checked. Subclasses may replace it; ValidateBoolean
     * writes the trimmed text back.
     */
    private String                     mValue;

    /**
     * Get the repository item descriptor for this import batch. This value should
     * be set by the caller (should be the same for all properties). Subclasses can
     * use this value (if necessary) to make additional requests into the repository.
     **/
    public RepositoryItemDescriptor getItemDescriptor()
    {
        return mItemDescriptor;
    }

    /**
     * Set the repository item descriptor for this import batch.
     **/
    public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
    {
        mItemDescriptor = pItemDescriptor;
    }

    /**
     * Get the property descriptor associated with this import. The property descriptor
     * will be set prior to calling validate() and will be set to a new value for each
     * property in the import format.
     **/
    public DynamicPropertyDescriptor getPropertyDescriptor()
    {
        return mPropertyDescriptor;
    }

    /**
     * Set the property descriptor. The caller must set this prior to invoking
     * doValidate() (or a subclass implementation of validate()).
     **/
    public void setPropertyDescriptor(DynamicPropertyDescriptor pPropertyDescriptor)
    {
        mPropertyDescriptor = pPropertyDescriptor;
    }

    /**
     * Get the property value associated with this validation. The caller (typically
     * the import service) will set this prior to calling validate() (or a subclass
     * implementation of validate()).
     **/
    public String getValue()
    {
        return mValue;
    }

    /**
     * Set the property value associated with this validation. The caller must set
     * this prior to invoking doValidate() or validate().
     **/
    public void setValue(String pValue)
    {
        mValue = pValue;
    }

    /**
     * Stays null unless a subclass sets it, so a null message after validation means nothing to
     * report.
     */
    private String             mMessage   = null; 
    /**
     * Used by subclasses to build localized messages from resource keys. It must be set before
     * validating any value that can fail, because format() is called on it directly.
     */
    private MultiBundleFormatter mFormatter;

    /**
     * Returns a message describing the outcome of the validation, or null if
     * there is nothing to report. It is reset by initialize().
     **/
    public String getMessage()
    {
        return mMessage;
    }

    /**
     * Set the message with some useful information in case the validation failed. Subclasses
     * should set this when the ValidationResult is FAILURE or WARNING.
     **/
    public void setMessage(String pMessage)
    {
        mMessage = pMessage;
    }
    
    public MultiBundleFormatter getFormatter()
    {
		return mFormatter;
	}

	public void setFormatter(MultiBundleFormatter pFormatter) 
	{
		this.mFormatter = pFormatter;
	}
	
    /**
     * Initialize method to reset internal values. This is invoked by doValidate()
     * prior to calling validate(). Subclasses can override this, but must make
     * sure to call their parent.
     **/
    public void initialize()
    {
        // Only the message is reset here. The item descriptor, property descriptor, value and
        // formatter keep whatever the caller last set.
        setMessage(null);
    }

    /**
     * Utility method for calling initialize() followed by validate().
     **/
    public ValidationResult doValidate()
    {
        // Resetting first stops state from a previous validation on the same instance, such as the
        // message or per-component results, from carrying into this result.
        initialize();
        return validate();
    }

    /**
     * Abstract validate method. This method is invoked by the import service after
     * initializing member variables (in particular after setting the value member
     * variable). Subclasses can look at property constraints to determine whether
     * the value satisfies those constraints. Then, they should set an appropriate
     * ValidationResult and return it.
     *
     * @return  SUCCESS if the import is okay.
     *
     *          WARNING if the import has a problem that does not disqualify
     *          the import item.
     *
     *          FAILURE if the import has a problem severe enough to disqualify
     *          the entire import item.
     *
     **/
    protected abstract ValidationResult validate();

}
