// Stand-in for the repository's referenced-by query: the items that a property of the items matching another
// query (on the property's own item type) refers to, in the order those items hold them.
package atg.adapter.gsa.query;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;

public class ReferencedByQuery extends Clause {
  private final RepositoryPropertyDescriptor mProperty;
  private final Clause mReferrerQuery;
  private List<RepositoryItem> mReferenced = new ArrayList<>();

  public ReferencedByQuery(RepositoryPropertyDescriptor pProperty, Clause pReferrerQuery) {
    mProperty = pProperty;
    mReferrerQuery = pReferrerQuery;
  }

  public void prepare() {
    mReferrerQuery.prepare();
    List<RepositoryItem> referenced = new ArrayList<>();
    RepositoryItemDescriptor owner = mProperty.getItemDescriptor();
    RepositoryView view = owner == null ? null : owner.getRepositoryView();
    if (view != null) {
      try {
        RepositoryItem[] referrers = view.executeQuery(mReferrerQuery);
        if (referrers != null)
          for (RepositoryItem referrer : referrers)
            for (Object value : QueryValues.elements(referrer.getPropertyValue(mProperty.getName())))
              if (value instanceof RepositoryItem && !referenced.contains(value))
                referenced.add((RepositoryItem) value);
      }
      catch (RepositoryException e) {
        referenced.clear();
      }
    }
    mReferenced = referenced;
  }

  /** The referenced items in the order their referrers hold them (valid after prepare). */
  public List<RepositoryItem> getReferencedItems() { return mReferenced; }

  public boolean matches(RepositoryItem pItem) {
    for (RepositoryItem item : mReferenced)
      if (item == pItem || QueryValues.equal(item, pItem))
        return true;
    return false;
  }

  public String toString() { return "REFERENCED BY " + mProperty.getName() + " OF (" + mReferrerQuery + ")"; }
}
