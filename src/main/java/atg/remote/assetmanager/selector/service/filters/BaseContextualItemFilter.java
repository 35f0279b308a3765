/*
 * Builds an optional repository query that narrows the items offered for one item type, given the
 * URI of a context asset. getQuery first checks canBeApplied against the configured target type,
 * then resolves the URI to a repository item and asks the createQuery hook, which subclasses
 * replace. When the hook yields nothing or fails, the configured default RQL string is parsed
 * instead. Parsed default queries are held in a static map of weak references that every instance
 * shares, so equal strings for the same item type reuse one Query until it is garbage collected.
 */
package atg.remote.assetmanager.selector.service.filters;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlQuery;
import atg.repository.rql.RqlStatement;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.service.asset.RepositoryAssetWrapper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseContextualItemFilter implements ContextualItemFilter {

  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/filters/BaseContextualItemFilter.java#4 $$Change: 1179550 $";

  private String mDefaultQuery;
  private String mTargetItemType;
   
  /**
   * Keyed by RQL text plus normalized item type; weak values let the collector drop unused
   * queries, after which the stale entry is removed and the text parsed again.
   */
  private static Map<String, WeakReference<Query>> sQueryCache = new ConcurrentHashMap<String, WeakReference<Query>>();

  public String getDefaultQuery() {
    return mDefaultQuery;
  }

  public void setDefaultQuery(String mDefaultQuery) {
    this.mDefaultQuery = mDefaultQuery;
  }

  public String getTargetItemType() {
    return mTargetItemType;
  }

  public void setTargetItemType(String mItemType) {
    this.mTargetItemType = mItemType;
  }
  
  /**
   * return true if filter should be applied for this item using this asset as a context
   */
  @Override
  public boolean canBeApplied(String pAssetUri, RepositoryItemDescriptor pItemDescriptor) {
    // A blank target type means the filter applies to every item descriptor.
    if (StringUtils.isBlank(getTargetItemType())) {
      return true;
    }
    
    // Otherwise only an exact, case-sensitive match on the descriptor's normalized type passes.
    return getTargetItemType().equals(ServiceUtils.getNormalizedType(pItemDescriptor));
  }

  /**
   * returns query for selector repository view for specified asset context
   */
  @Override
  public Query getQuery(String pAssetUri, RepositoryItemDescriptor pItemDescriptor) {
    if (!canBeApplied(pAssetUri, pItemDescriptor)) {
      return null;
    }
    // A blank or unresolvable URI, or one whose asset is not repository-backed, leaves the item
    // null, and createQuery is still called with it.
    RepositoryItem item = getItemFromUri(pAssetUri);
    Query generatedQuery = null;
    try {
      generatedQuery = createQuery(item, pItemDescriptor);
    } catch (RepositoryException re) {
      ServiceUtils.logErrorInSessionInfo("Filter query generation failed", re);
    }
    // Falls back to the default query both when the hook returns null and when it threw, since
    // that exception is logged and swallowed above.
    if ((generatedQuery == null) && (!StringUtils.isBlank(getDefaultQuery()))) {
      generatedQuery = convertStringQueryToObject(this.getDefaultQuery(), pItemDescriptor);
    }
    return generatedQuery;
  }

  /**
   * Override this function to implement your own logic of query creation
   */
  protected Query createQuery(RepositoryItem pItem, RepositoryItemDescriptor pDescriptor) throws RepositoryException {
    return null;
  }
  
  /**
   * Return Query object which was extracted from string statement. Uses static caching
   */
  protected Query convertStringQueryToObject(String pQuery, RepositoryItemDescriptor pDescriptor) {
    if (StringUtils.isBlank(pQuery)) {
      return null;
    }
    String itemName = ServiceUtils.getNormalizedType(pDescriptor);
    // For example, RQL ALL with normalized type product gives the key ALL:product, so the same
    // text for another type is parsed and cached separately.
    String key = pQuery + ":" + itemName;
    WeakReference<Query> query = sQueryCache.get(key);
    if (query != null) {
      Query savedQuery = query.get();
      if (savedQuery != null) {
        return savedQuery;
      }
      // The referent was collected, so the dead entry is dropped before parsing again.
      sQueryCache.remove(key);
    }
    Query parsedQuery = null;
    try {
      // The RQL becomes a Query against the view named by this descriptor, with an empty parameter
      // array.
      RqlQuery rq = RqlStatement.parseRqlStatement(pQuery).getQuery();
      Repository repository = pDescriptor.getRepository();
      RepositoryView view = repository.getView(pDescriptor.getItemDescriptorName());
      parsedQuery = rq.createQuery(view.getQueryBuilder(), view, new Object[0]);
    } catch (RepositoryException re) {
      ServiceUtils.logErrorInSessionInfo(null, re);
    }
    // Failed parses are not cached, so a bad string is parsed and logged again on every call;
    // concurrent callers may each parse, and the later put replaces the earlier entry.
    if (parsedQuery != null) {
      sQueryCache.put(key, new WeakReference<Query>(parsedQuery));
    }
    return parsedQuery;
  }

  /**
   * Extracts item repository object from asset URI
   */
  protected RepositoryItem getItemFromUri(String pAssetUri) {
    if (StringUtils.isBlank(pAssetUri)) {
      return null;
    }
    RepositoryItem item = null;
    try {
      AssetWrapper aw = AssetUtils.getAssetResolver().resolveAsset(pAssetUri);
      if (aw instanceof RepositoryAssetWrapper) {
        // Only repository-backed assets yield an item; any other wrapper leaves the result null.
        item = (RepositoryItem) ((RepositoryAssetWrapper) aw).getAsset();
      }
    } catch (AssetResolverException e) {
      ServiceUtils.logErrorInSessionInfo(String.format("Asset can't by resolved by  %s URI", pAssetUri), e);
    }
    return item;
  }

}
