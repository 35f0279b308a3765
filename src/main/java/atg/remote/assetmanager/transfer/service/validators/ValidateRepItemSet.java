package atg.remote.assetmanager.transfer.service.validators;

/**
 *  Validates a set of repository items, described by each repository item's string.
 */
public class ValidateRepItemSet extends ValidateRepItemCollection
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateRepItemSet.java#4 $$Change: 1179550 $";

  @Override
  public void initialize() {
    super.initialize();

    // This runs after super.initialize(), so "Set" replaces any collection type the superclass
    // sets.
    setCollectionType("Set");
  }
}
