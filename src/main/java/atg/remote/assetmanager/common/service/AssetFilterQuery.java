package atg.remote.assetmanager.common.service;

import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.Map;

/**
 * When used with a /atg/remote/assetmanager/NavigationTree, AssetFilterQuery objects allow you to specify a
 * static query to be used as a condition limiting the items retrieved when a tree node is expanded. If used
 * with a /atg/remote/assetmanager/selector/NavigatorDialog component, AssetFilterQuery components can be
 * used to limit the list of items presented for selection.
 * 
 */
public interface AssetFilterQuery{

  /**
   * Fields declared in an interface are inherited by every implementation. getQuery may return
   * null to mean that no filtering applies, and AssetFilterRegistry passes that null on to its
   * callers.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/AssetFilterQuery.java#4 $$Change: 1179550 $";

  /**
   * getQuery will take a repository item descriptor and returns the appropriate query to be used when
   * querying for items after a tree node is expanded. If there is no filtering to apply to the specified
   * item descriptor, this method will return null.
   * 
   * @param pItemDesc
   *          The RepositoryItemDescriptor that is currently being examined and for which the query will be
   *          generated.
   * @return a Query object, which may be null, based on the Item Descriptor provided.
   * @exception RepositoryException
   *              if an error occurs trying to build the query
   */
  public Query getQuery(RepositoryItemDescriptor pItemDesc) throws RepositoryException;

  /**
   * returns the mapping of available replacement queries keyed on a String value
   */
  public Map<String, Query> getReplacementQueryMap(RepositoryItemDescriptor pItemDesc);

}
