package atg.remote.assetmanager.common.service;

import atg.flex.service.RemoteOperationException;
import atg.nucleus.GenericService;

/**
 * AssetManagerService is a Nucleus service used by the Asset Manager for any AssetManager modules that do
 * not have a better place to call from.
 * 
 */
public class AssetManagerService extends GenericService{

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/AssetManagerService.java#3 $$Change: 1179550 $";

  /**
   * Formats a provided partial URL String using the given repository name, item type and property name.
   * The URL is returned unchanged if any of the arguments is null.
   * 
   **/
  public String formatPartialURL(String pStringURL, String pRepositoryName, String pItemType, String pPropertyName) throws RemoteOperationException {
    // All four arguments must be non-null. If any is null, the input is returned unchanged, so a
    // null URL returns null.
    if (pStringURL == null || pRepositoryName == null || pItemType == null || pPropertyName == null){
      return pStringURL;
    }
    // The URL is passed last to formatURLString, not first as in this method's signature.
    return ServiceUtils.formatURLString(pRepositoryName, pItemType, pPropertyName, pStringURL);
  }
}
