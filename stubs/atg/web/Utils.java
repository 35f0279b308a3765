// Stand-in for the web layer's repository helpers: item types under their secured wrappers, and the
// display-name and id property names of an item type.
package atg.web;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;

public class Utils {
  /** The item type under a secured wrapper, else the item type itself. */
  public static RepositoryItemDescriptor unwrapItemDescriptor(RepositoryItemDescriptor pDescriptor)
      throws RepositoryException {
    return RepositoryUtils.unwrapItemDescriptor(pDescriptor);
  }

  /** The property that holds an item's display name, or null. */
  public static String getItemDisplayPropertyName(RepositoryItemDescriptor pDescriptor) throws RepositoryException {
    if (pDescriptor == null || unwrapItemDescriptor(pDescriptor).getDisplayNameProperty() == null)
      return null;
    return unwrapItemDescriptor(pDescriptor).getDisplayNameProperty().getName();
  }

  /** The names of the properties that hold an item's id. */
  public static String[] getItemIdPropertyNames(RepositoryItemDescriptor pDescriptor) throws RepositoryException {
    RepositoryItemDescriptor descriptor = pDescriptor == null ? null : unwrapItemDescriptor(pDescriptor);
    if (descriptor instanceof GSAItemDescriptor && ((GSAItemDescriptor) descriptor).getIdPropertyName() != null)
      return new String[] { ((GSAItemDescriptor) descriptor).getIdPropertyName() };
    return new String[] { "id" };
  }
}
