package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.Map;

/**
 * This class is used to determine what asset filter (an object that implements the AssetFilterQuery
 * interface) should be used for a given repository item type.
 * 
 */
public class AssetFilterRegistry extends GenericService{

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/AssetFilterRegistry.java#4 $$Change: 1179550 $";

  private ServiceMap mAssetFilterMap;

  public void setAssetFilterMap(ServiceMap pAssetFilterMap) {
    mAssetFilterMap = pAssetFilterMap;
  }

  public ServiceMap getAssetFilterMap() {
    return mAssetFilterMap;
  }

  private AssetFilterQuery mDefaultAssetFilterQuery;

  public void setDefaultAssetFilterQuery(AssetFilterQuery pDefaultAssetFilterQuery) {
    mDefaultAssetFilterQuery = pDefaultAssetFilterQuery;
  }

  public AssetFilterQuery getDefaultAssetFilterQuery() {
    return mDefaultAssetFilterQuery;
  }

  /**
   * Returns the asset filter registered for the given type, or the default one.
   */
  public AssetFilterQuery getAssetFilter(String pType) {
    // Per the method contract, the default filter is used when the type has no entry.
    return ServiceUtils.retrieveTypeSpecificObject(getAssetFilterMap(), pType, getDefaultAssetFilterQuery());
  }

  public AssetFilterQuery getAssetFilter(RepositoryItemDescriptor pItemDesc) throws RepositoryException {
    // The lookup uses the normalized type, so map keys must be given in normalized form.
    String type = ServiceUtils.getNormalizedType(pItemDesc);
    return getAssetFilter(type);
  }

  public Query getAssetFilterQuery(RepositoryItemDescriptor pItemDesc) throws RepositoryException {
    AssetFilterQuery assetFilter = getAssetFilter(pItemDesc);
    // When there is no filter, the result is null, meaning no restriction on the items retrieved.
    if (assetFilter != null) {
      return assetFilter.getQuery(pItemDesc);
    }
    else
      return null;
  }

  /**
   * Returns the replacement query registered under the given key, falling back to the regular filter query.
   */
  public Query getAssetFilterQuery(String pKey,
                                   RepositoryItemDescriptor pItemDesc) throws RepositoryException {
    Query filterQuery = null;
    AssetFilterQuery assetFilter = getAssetFilter(pItemDesc);
    // The key is ignored when it is null or when no filter applies.
    if (pKey != null && assetFilter != null) {
      Map<String, Query> queryMap = assetFilter.getReplacementQueryMap(pItemDesc);
      if (queryMap != null) {
        filterQuery = queryMap.get(pKey);
      }
      // A missing map, a missing key, or a key mapped to null all fall through to the regular
      // getQuery result.
      if (filterQuery != null) {
        return filterQuery;
      }
    }
    return getAssetFilterQuery(pItemDesc);
  }
}
