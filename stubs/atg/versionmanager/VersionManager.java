// Stand-in for the versioning layer's version manager component: nothing is versioned.
package atg.versionmanager;

import atg.nucleus.GenericService;
import atg.versionmanager.exceptions.VersionException;

public class VersionManager extends GenericService {
  /** The version of an asset: none, since nothing is versioned. */
  public AssetVersion getAssetVersion(VersionManagerURI pURI) throws VersionException {
    throw new VersionException("not versioned: " + pURI);
  }
}
