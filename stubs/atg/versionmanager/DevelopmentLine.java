// Stand-in for the versioning layer's line of development (project or workspace).
package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

import java.util.Collection;

public interface DevelopmentLine {
  Collection<Asset> getAssets() throws VersionException;
}
