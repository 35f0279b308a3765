// Stand-in for the versioning layer's version label.
package atg.versionmanager;

public interface Version {
  String getVersionAsString();
}
