// Stand-in for the versioning layer's working version of an asset in a workspace.
package atg.versionmanager;

public interface WorkingVersion {
  boolean isAdded();
  boolean isUpToDate();
}
