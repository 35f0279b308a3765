// Stand-in for the platform's composite item type (only for the code's instanceof tests and casts).
package atg.adapter.composite;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

public interface CompositeItemDescriptor extends RepositoryItemDescriptor {
  String[] getItemDescriptorNames();
  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;
  String getNewDisplayName();
  String getCreateDisplayName();
}
