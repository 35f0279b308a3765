// Stand-in for the versioning layer's versioned asset.
package atg.versionmanager;

public interface Asset {
  VersionManagerURI getURI();
}
