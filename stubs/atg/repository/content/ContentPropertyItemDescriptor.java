// Stand-in for the platform's content item type: the name, folder, path, data and length properties of its items.
package atg.repository.content;

import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

public interface ContentPropertyItemDescriptor extends RepositoryItemDescriptor {
  RepositoryPropertyDescriptor getLastModifiedProperty();
  RepositoryPropertyDescriptor getFolderIdProperty();
  RepositoryPropertyDescriptor getContentProperty();
  RepositoryPropertyDescriptor getContentNameProperty();
  RepositoryPropertyDescriptor getContentPathProperty();
  RepositoryPropertyDescriptor getContentLengthProperty();
}
