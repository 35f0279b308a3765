// Stand-in for the repository's view of one item type: runs queries over the items of the type and its sub-types,
// then sorts and pages them.
package atg.adapter.gsa;

import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.QueryValues;
import atg.adapter.gsa.query.ReferencedByQuery;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs each query by testing every in-memory item of the type and its sub-types against the
 * clause, then sorts and pages the result list in Java, whereas the real repository view sends the
 * query, sort and range to its database as SQL.
 */
public class GSAView implements RepositoryView {
  private final GSAItemDescriptor mItemDescriptor;
  private final GSAQueryBuilder mQueryBuilder = new GSAQueryBuilder(this);

  public GSAView(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  public String getViewName() { return mItemDescriptor.getItemDescriptorName(); }
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public GSAItemDescriptor getGSAItemDescriptor() { return mItemDescriptor; }
  public QueryBuilder getQueryBuilder() { return mQueryBuilder; }

  /** All items that match, in the order they were added (by type), unsorted and unpaged. */
  public List<RepositoryItem> findItems(Query pQuery) throws RepositoryException {
    Clause clause = GSAQueryBuilder.toClause(pQuery);
    clause.prepare();
    List<RepositoryItem> candidates = new ArrayList<>();
    if (clause instanceof ReferencedByQuery) {
      for (RepositoryItem item : ((ReferencedByQuery) clause).getReferencedItems())
        if (!item.isTransient() && mItemDescriptor.isInstance(item))
          candidates.add(item);
    }
    else {
      for (GSAItemDescriptor type : mItemDescriptor.getTypeAndSubTypes())
        candidates.addAll(type.getOwnItems());
    }
    List<RepositoryItem> matches = new ArrayList<>();
    for (RepositoryItem item : candidates)
      if (clause.matches(item))
        matches.add(item);
    return matches;
  }

  public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions());
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex) throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(pStartingIndex, pEndingIndex, null, null));
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex,
      SortDirectives pSortDirectives) throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(pStartingIndex, pEndingIndex, pSortDirectives, null));
  }

  public RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSortDirectives) throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(0, -1, pSortDirectives, null));
  }

  /** The matching items, sorted and then cut to [start, end) (end -1 for all); an empty array when none. */
  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions) throws RepositoryException {
    List<RepositoryItem> items = findItems(pQuery);
    if (pOptions != null && pOptions.getSortDirectives() != null && !pOptions.getSortDirectives().isEmpty())
      sort(items, pOptions.getSortDirectives());
    int start = pOptions == null ? 0 : Math.max(0, pOptions.getStartingIndex());
    int end = pOptions == null || pOptions.getEndingIndex() < 0 ? items.size()
        : Math.min(items.size(), pOptions.getEndingIndex());
    if (start >= end)
      return new RepositoryItem[0];
    return items.subList(start, end).toArray(new RepositoryItem[0]);
  }

  /**
   * The count comes from building the full list of matches, not from a database count statement as
   * in the real view.
   */
  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return findItems(pQuery).size();
  }

  /** Sorts items by the directives in turn (a property path each); missing values sort last in ascending order. */
  public static void sort(List<RepositoryItem> pItems, SortDirectives pDirectives) throws RepositoryException {
    Comparator<RepositoryItem> comparator = null;
    for (int i = 0; i < pDirectives.getNumDirectives(); i++) {
      SortDirective directive = pDirectives.getDirective(i);
      if (directive.getSortProperty() == null)
        continue;
      PropertyExpression path = null;
      for (String part : directive.getSortProperty().split("\\."))
        path = new PropertyExpression(path, part);
      final PropertyExpression property = path;
      final boolean caseSensitive = directive.getSortCaseSensitive();
      Comparator<RepositoryItem> next = (a, b) -> compareValues(sortValue(property.evaluate(a)),
          sortValue(property.evaluate(b)), caseSensitive);
      if (directive.isDescending())
        next = next.reversed();
      comparator = comparator == null ? next : comparator.thenComparing(next);
    }
    if (comparator != null)
      pItems.sort(comparator);
  }

  private static Object sortValue(Object pValue) {
    if (QueryValues.isMulti(pValue)) {
      List<Object> elements = QueryValues.elements(pValue);
      pValue = elements.isEmpty() ? null : elements.get(0);
    }
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem) pValue).getItemDisplayName();
    return pValue;
  }

  private static int compareValues(Object pLeft, Object pRight, boolean pCaseSensitive) {
    if (pLeft == null || pRight == null)
      return pLeft == pRight ? 0 : pLeft == null ? 1 : -1;
    Integer order = QueryValues.compare(pLeft, pRight, pCaseSensitive);
    return order != null ? order : String.valueOf(pLeft).compareTo(String.valueOf(pRight));
  }
}
