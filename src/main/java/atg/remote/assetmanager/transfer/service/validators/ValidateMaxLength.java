package atg.remote.assetmanager.transfer.service.validators;

import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.transfer.service.TransferUtils;
import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;
import atg.web.viewmapping.MappedPropertyView;

import java.util.Map;

/**
 * This is a field validation implementation that tests if an alphanumeric field exceeds the
 * maxlength constraint (if any).
 *
 **/
public class ValidateMaxLength extends FieldValidator
{
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateMaxLength.java#4 $$Change: 1179550 $";

    static final String MAX_LENGTH    = "inputFieldMaxlength";
    static final String ERROR_MESSAGE = "error.import.validateMaxLength";
    
    private String                   mAssetType;
    private RepositoryItem           mItem;

    /**
     * @see atg.remote.assetmanager.transfer.service.validators.FieldValidator#validate()
     */
    protected ValidationResult validate()
    {
    	// The asset type must be set before validating, since both the repository path and the
    	// item descriptor name are derived from it.
    	java.lang.String pPath     = TransferUtils.getRepositoryPathName(mAssetType);
 		java.lang.String pItemType = TransferUtils.getItemDescriptorName(mAssetType);
 		
    	// The view mapping for this property supplies the editor attributes, including the maximum
    	// length.
    	MappedPropertyView      mappedPropertyView 
    	    = ServiceUtils.getMappedPropertyView
	            (pPath, pItemType, null, getPropertyDescriptor().getName());

    	// No view mapping means no length constraint is configured, so the value passes.
    	if (mappedPropertyView == null)
    		return ValidationResult.SUCCESS;

    	Map      attributes       = mappedPropertyView.getAttributes();
        String   attributeMaxLength = (String)attributes.get(MAX_LENGTH);
        Integer  maxLength       = 0;

        // A missing attribute or a null value both pass; the limit is only read when both exist.
        if (attributeMaxLength != null) {
            if (getValue() != null) {
                maxLength = Integer.parseInt(attributeMaxLength);

                // The comparison is strict: with a limit of 10, a 10-character value passes and an
                // 11-character value fails. Length counts UTF-16 char units.
                if (getValue().length() > maxLength.intValue()) {
                	String msg = getFormatter().format("error.import.validateMaxLength",maxLength,ServletUtil.getCurrentRequest());

                    setMessage(msg);
                    return ValidationResult.FAILURE;
                }
            }
        }

        return ValidationResult.SUCCESS;
    }

    /**
     * Set the asset type Property value for the import service.
     * @param assetType
     */
   public void setAssetType(String assetType) { mAssetType = assetType; }
   /**
    * Get the asset Type property for the import service.
    * @return assetType
    */
   public String getAssetType() { return mAssetType; } 
   /**
    *  Store the repository item to be used for import processing
    * @param pItem
    */
      public void setItem(RepositoryItem pItem) { mItem = pItem; }
   /**
    * Retrieve the repository item used for the import process.
    * @return the repository item
    */
      public RepositoryItem getItem() { return mItem; } 
      
}
