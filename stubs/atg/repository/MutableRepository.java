// Stand-in for the repository layer's writable repository: create, add, update and remove items.
package atg.repository;

public interface MutableRepository extends Repository {
  MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException;
  MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException;
  MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException;
  RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException;
  void updateItem(MutableRepositoryItem pItem) throws RepositoryException;
  void removeItem(String pId, String pDescriptorName) throws RepositoryException;
}
