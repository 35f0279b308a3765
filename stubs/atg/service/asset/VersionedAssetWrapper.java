// Stand-in for the asset layer's wrapper around a versioned repository item; nothing is versioned here, so
// an item that resolves is not deleted.
package atg.service.asset;

import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;

public class VersionedAssetWrapper extends RepositoryAssetWrapper {
  public VersionedAssetWrapper(RepositoryItem pItem, String pURI) {
    super(pItem, pURI);
  }

  public boolean isDeleted() throws VersionException {
    return getAsset() == null;
  }
}
