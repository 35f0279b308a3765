// Stand-in for the platform's virtual file that is backed by a repository item.
package atg.vfs.repository;

import atg.repository.RepositoryItem;
import atg.vfs.VirtualFile;

public interface RepositoryVirtualFile extends VirtualFile {
  RepositoryItem getRepositoryItem();
}
