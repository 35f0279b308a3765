// Stand-in for the repository layer's repository: named item types, items by id and views for queries.
package atg.repository;

public interface Repository {
  String getRepositoryName();
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;
  RepositoryItem getItem(String pId) throws RepositoryException;
  RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException;
  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;

  /** This repository's item type of the same name as the given one. */
  default RepositoryItemDescriptor getItemDescriptor(RepositoryItemDescriptor pDescriptor) throws RepositoryException {
    return pDescriptor == null ? null : getItemDescriptor(pDescriptor.getItemDescriptorName());
  }
  String[] getItemDescriptorNames();
  RepositoryView getView(String pName) throws RepositoryException;
  String getDefaultViewName();
}
