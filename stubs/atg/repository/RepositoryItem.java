// Stand-in for the repository layer's item: an id, an item type, and property values.
package atg.repository;

import java.util.Collection;

public interface RepositoryItem {
  String getRepositoryId();
  Repository getRepository();
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  Object getPropertyValue(String pPropertyName);
  String getItemDisplayName();
  boolean isTransient();
  Collection<String> getContextMemberships() throws RepositoryException;
}
