/*
 * Combines several child filters into one: it applies when any child applies, and its query is the
 * AND of every non-null query from the applicable children. The default query and target type
 * inherited from the base class play no part here, because canBeApplied and getQuery are both
 * replaced and the createQuery hook is never reached.
 */
package atg.remote.assetmanager.selector.service.filters;

import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;

public class CompositeContextualItemFilter extends BaseContextualItemFilter {
  public static String CLASS_VERSION = 
     "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/filters/CompositeContextualItemFilter.java#4 $$Change: 1179550 $";

  private ContextualItemFilter[] mFilters;

  public ContextualItemFilter[] getFilters() {
    return mFilters;
  }

  public void setFilters(ContextualItemFilter[] mFilters) {
    this.mFilters = mFilters;
  }

  @Override
  public boolean canBeApplied(String pAssetUri, RepositoryItemDescriptor pItemDescriptor) {

    // Stops at the first child that accepts; an empty array yields false.
    for (ContextualItemFilter filter : getFilters()) {
      if (filter.canBeApplied(pAssetUri, pItemDescriptor)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Query getQuery(String pAssetUri, RepositoryItemDescriptor pItemDescriptor) {
    List<Query> filterQueries = new ArrayList<Query>();
    for (ContextualItemFilter filter : getFilters()) {
      // Children that do not apply or produce no query are left out, so children returning A and
      // null combine to AND(A).
      if (filter.canBeApplied(pAssetUri, pItemDescriptor)) {
        Query filterQuery = filter.getQuery(pAssetUri, pItemDescriptor);
        if (filterQuery != null) {
          filterQueries.add(filterQuery);
        }
      }
    }
    Query combinedQuery = null;
    // With no contributing child the result stays null rather than becoming an empty AND.
    if (!filterQueries.isEmpty()) {
      // The builder comes from the descriptor's own repository view; if createAndQuery fails the
      // error is logged and null is returned.
      RepositoryView view = pItemDescriptor.getRepositoryView();
      QueryBuilder builder = view.getQueryBuilder();
      try {
        combinedQuery = builder.createAndQuery(filterQueries.toArray(new Query[filterQueries.size()]));
      } catch (RepositoryException e) {
        ServiceUtils.logErrorInSessionInfo(null, e);
      }
    }

    return combinedQuery;
  }

  @Override
  protected Query createQuery(RepositoryItem pItem, RepositoryItemDescriptor pDescriptor) throws RepositoryException {
    // this method is not used
    return null;
  }

}
