// Stand-in for the repository's property query expression: a property of the item, or of the items a parent
// expression gives (a dotted path; the values of a path through collections are gathered into a list).
package atg.adapter.gsa.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PropertyExpression implements QueryExpression {
  private final PropertyExpression mParent;
  private final String mName;
  private final String mString;

  public PropertyExpression(PropertyExpression pParent, String pName) {
    mParent = pParent;
    mName = pName;
    mString = pParent == null ? pName : pParent.getString() + "." + pName;
  }

  public PropertyExpression getParent() { return mParent; }
  public String getName() { return mName; }

  /** The property path (the very name given, for a top-level property). */
  public String getString() { return mString; }

  public String getQueryRepresentation() { return mString; }

  /** The value of the path for an item: one value, or a list when the path goes through collections. */
  public Object evaluate(RepositoryItem pItem) {
    if (mParent == null)
      return valueOf(pItem, mName);
    Object parent = mParent.evaluate(pItem);
    if (parent instanceof RepositoryItem)
      return valueOf((RepositoryItem) parent, mName);
    if (parent instanceof Collection) {
      List<Object> values = new ArrayList<>();
      for (Object element : (Collection) parent) {
        if (!(element instanceof RepositoryItem))
          continue;
        Object value = valueOf((RepositoryItem) element, mName);
        if (value instanceof Collection)
          values.addAll((Collection) value);
        else if (value != null)
          values.add(value);
      }
      return values;
    }
    return null;
  }

  /** The descriptor of the last property of the path, for an item of the view, or null. */
  public RepositoryPropertyDescriptor getPropertyDescriptor(RepositoryItem pItem) {
    try {
      RepositoryItemDescriptor descriptor;
      if (mParent == null)
        descriptor = pItem.getItemDescriptor();
      else {
        RepositoryPropertyDescriptor parent = mParent.getPropertyDescriptor(pItem);
        if (parent == null)
          return null;
        descriptor = parent.getPropertyItemDescriptor() != null ? parent.getPropertyItemDescriptor()
            : parent.getComponentItemDescriptor();
      }
      return descriptor == null ? null : (RepositoryPropertyDescriptor) descriptor.getPropertyDescriptor(mName);
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  private static Object valueOf(RepositoryItem pItem, String pName) {
    try {
      RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();
      if (descriptor != null && !descriptor.hasProperty(pName))
        return null;
    }
    catch (RepositoryException e) {
      return null;
    }
    return pItem.getPropertyValue(pName);
  }

  public String toString() { return mString; }
}
