// Stand-in for the platform's content folder item (only for the code's instanceof tests and casts).
package atg.repository.content;

import atg.repository.RepositoryItem;

public interface FolderItem extends RepositoryItem {
  String getItemPath();
}
