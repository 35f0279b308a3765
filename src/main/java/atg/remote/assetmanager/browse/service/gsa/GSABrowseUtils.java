package atg.remote.assetmanager.browse.service.gsa;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.browse.service.BrowseContext;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.web.util.AssetUtil;

public class GSABrowseUtils
  implements GSABrowseConstants
{

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/GSABrowseUtils.java#4 $$Change: 1179550 $";

  /**
   * Keeps the text before IN_LIST, so "a_IN_LIST_b" gives "a". If that text is blank, as in
   * "_IN_LIST_b", the id is returned unchanged.
   */
  public static String trimElementId(String pElementId) {
    String[] parts;
    String result = pElementId;
    parts = StringUtils.splitStringAtString(pElementId, IN_LIST);
    if (!StringUtils.isBlank(parts[0])) {
      result = parts[0];
    }
    return result;
  }

  /**
   * Node Ids are frequently combinations of assets with context information in one large String. This is used to trim the
   * node Id down to just the asset Id.
   *
   * @param pNodeId the Id of the node, wherein parent context is frequently used to separate from the asset Id.
   * @return an Id that is just the Id of the asset itself.
   * @throws AssetResolverException if something goes wrong with resolving the version from name information
   */
  public static String getAssetIdForNodeId(String pNodeId) throws AssetResolverException {
    String assetURI = trimElementId(pNodeId);
    return AssetUtil.getItemId(assetURI);
  }

  public static AssetWrapper getParentAsset(BrowseContext pBrowseContext)
    throws BrowseException
  {
    // A missing context gives a null parent instead of an error.
    if (pBrowseContext == null) {
      return null;
    }
    return getAssetForNodeId(pBrowseContext.getParentNodeId());
  }

  public static AssetWrapper getAssetForNodeId(String pNodeId)
    throws BrowseException
  {
    AssetWrapper aw=null;
    // A blank id, or one that trims to blank, gives null. Only a resolver failure raises an
    // exception, wrapped as a BrowseException.
    if (!StringUtils.isBlank(pNodeId)) {

      // need to get a version asset from the asset ID, make sure we use the version
      String nodeId = trimElementId(pNodeId);
      if (!StringUtils.isBlank(nodeId)) {
        try {
          aw = ServiceUtils.getAsset(nodeId);
        } catch (AssetResolverException e) {
          throw new BrowseException(e);
        }
      }
    }
    return aw;
  }
}
