package atg.remote.assetmanager.transfer.service.validators;

/**
 * This class validates a List of repository items. It extends ValidateRepItemCollection
 * and uses the same functionality, but it sets the collection type to "List".
 *
 **/
public class ValidateRepItemList extends ValidateRepItemCollection
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateRepItemList.java#4 $$Change: 1179550 $";

    public void initialize()
    {
        super.initialize();
        // Set in initialize(), so every doValidate() run builds a List that keeps input order. A
        // type set elsewhere is overridden on the next run.
        setCollectionType(ValidateRepItemCollection.LIST);
    }

}
