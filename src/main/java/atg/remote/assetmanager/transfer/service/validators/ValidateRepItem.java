package atg.remote.assetmanager.transfer.service.validators;

import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 * This is a field validation implementation for properties that are themselves
 * repository items. The basic function it performs is to look up the property by
 * it's type (if available) using getPropertyItemDescriptor() and the id of the
 * property value. If the value is not found, then it returns WARNING or FAILURE.
 *
 **/
public class ValidateRepItem extends FieldValidator implements ValueConverter
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateRepItem.java#4 $$Change: 1179550 $";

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
        ValidationResult status             = ValidationResult.SUCCESS;

        // Cleared first so that null or blank input, which skips the lookup, leaves no converted
        // value from an earlier run.
        setConvertedValue(null);

        String           value              = getValue();
        if (value != null) {
            // Surrounding spaces are stripped before the id is used. A value made only of spaces
            // counts as empty and returns SUCCESS with no message.
            value = value.trim();
        }
        if (value != null && value.length() > 0) {

            boolean cascadeDelete = false;
            //--------------------------------------------------------------
            // determine if the property has cascade delete set, get this
            // information from the RepositoryPropertyDescriptor if possible
            //--------------------------------------------------------------
            if( ((RepositoryPropertyDescriptor)(getPropertyDescriptor())).getCascadeDelete() )
            {
                    cascadeDelete = true;
            }
            //--------------------------------------------------------------
            // determine if the repository item descriptor is an instance
            // of the source item descriptor's repository item; if it is not,
            // and getValue() is not locatable in the repository,
            // then a failure will be generated
            //--------------------------------------------------------------
            RepositoryItemDescriptor propItemDesc
                          = ((RepositoryPropertyDescriptor)getPropertyDescriptor()).getPropertyItemDescriptor();
            RepositoryItem    item = lookupRepItem(value, propItemDesc);
            String assetURI = null;
            try {
                // The converted value is an asset URI string, not the repository item itself. If
                // the URI cannot be created, the converted value stays null.
                assetURI = AssetUtils.createAssetURI( item );
            } catch (AssetResolverException are) {
                System.out.println("Unable to resolve asset: " + are);
            }
            setConvertedValue(assetURI);
            if (item == null) {
                // A missing item becomes a WARNING when propItemDesc.areInstances() accepts the
                // importing item descriptor, and a FAILURE otherwise.
                if (propItemDesc.areInstances(getItemDescriptor())) {
                    status = ValidationResult.WARNING;
                } else {
                    status = ValidationResult.FAILURE;
                }
            }
            String msg = null;
            DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
            if (status == ValidationResult.WARNING) {
                msg = getFormatter().format("error.import.validateRepItemWarn",request);
            } else if (status == ValidationResult.FAILURE) {
                msg = getFormatter().format("error.import.validateRepItemErr",request);
            } else if (cascadeDelete && status == ValidationResult.SUCCESS ) {

                // A found item on a cascade-delete property still returns SUCCESS, but a message
                // is set so the caller can report it.
                msg = getFormatter().format("error.import.validateCascadeError",request);
				
            }
            // The message is null when the item was found and the property has no cascade delete.
            setMessage(msg);
            
        } 

        return status;
    }

    /*
     * Utility method to use repository to look up a repository item.
     */
    public static RepositoryItem lookupRepItem(String pId, RepositoryItemDescriptor pItemDesc)
    {
        // Null or empty ids return null without touching the repository; pItemDesc is only
        // dereferenced past this point.
        if (pId == null || pId.length() == 0) return null;

        Repository       repository   = pItemDesc.getRepository();
        String           itemDescName = pItemDesc.getItemDescriptorName();

        try {
            return repository.getItem(pId, itemDescName);
        } catch (RepositoryException re) {
            System.out.println("vRepItemList:lookupRepItem: RepositoryException: " + re);
            // Repository errors are reported as a missing item, so callers see WARNING or FAILURE
            // rather than an exception.
            return null;
        }
    }
}
