// Stand-in for the versioning layer's version of an asset.
package atg.versionmanager;

import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;

public interface AssetVersion {
  Version getVersion();
  RepositoryItem getRepositoryItem() throws VersionException;
}
