// Stand-in for the asset layer's facts read from an asset URI without loading the asset.
package atg.service.asset;

public interface AssetInfo {
  /** "RepositoryItem" or "VirtualFile". */
  String getAssetFamily();
  /** The repository name (or file system name) that the URI names. */
  String getContainerName();
  /** The component path of the container. */
  String getContainerPath();
  String getType();
  String getTypeDisplayName();
  String getId();
}
