// Stand-in for the platform's versioned repository: the names of its version bookkeeping properties (nothing is
// versioned in this stand-in; the type exists for the code's casts).
package atg.adapter.version;

import atg.adapter.gsa.GSARepository;

public abstract class VersionRepository extends GSARepository implements RepositoryVersionContainer {
  public String getAssetVersionColumnName() { return "version"; }
  public String getWorkspaceColumnName() { return "workspaceId"; }
  public String getPredecessorColumnName() { return "predecessorVersion"; }
  public String getVersionDeletedColumnName() { return "versionDeleted"; }
  public String getHistoryIdPropertyName() { return "historyId"; }
  public String getVersionEditableColumnName() { return "versionEditable"; }
  public String getIsBranchHeadColumnName() { return "isHead"; }
}
