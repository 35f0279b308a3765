// Stand-in for the platform's content folder: an item with a path.
package atg.repository.content;

import atg.repository.RepositoryItem;

public interface FolderItem extends RepositoryItem {
  String getItemPath();
}
