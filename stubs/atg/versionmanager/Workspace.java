// Stand-in for the versioning layer's workspace.
package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

public interface Workspace extends DevelopmentLine {
  WorkingVersion getWorkingVersion(VersionManagerURI pURI) throws VersionException;
}
