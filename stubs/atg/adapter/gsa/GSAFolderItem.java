// Stand-in for the repository's folder item: an item of a folder type, whose path is its parent folder's path, the
// repository's path separator and its name.
package atg.adapter.gsa;

import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.FolderItem;

public class GSAFolderItem extends GSAItem implements FolderItem {
  public GSAFolderItem(GSAItemDescriptor pItemDescriptor, String pRepositoryId, boolean pTransient) {
    super(pItemDescriptor, pRepositoryId, pTransient);
  }

  /** "/news/2026" for the folder "2026" in the root folder "news". */
  public String getItemPath() {
    RepositoryPropertyDescriptor parentProperty = getGSAItemDescriptor().getFolderIdProperty();
    RepositoryPropertyDescriptor nameProperty = getGSAItemDescriptor().getContentNameProperty();
    Object parent = parentProperty == null ? null : getPropertyValue(parentProperty.getName());
    Object name = nameProperty == null ? null : getPropertyValue(nameProperty.getName());
    return (parent instanceof FolderItem ? ((FolderItem) parent).getItemPath() : "")
        + getGSARepository().getPathSeparator() + (name == null ? "" : name);
  }
}
