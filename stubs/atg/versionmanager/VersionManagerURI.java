// Stand-in for the versioning layer's asset URI ("atgvm://<repository name>/<item type>/<id>").
package atg.versionmanager;

public class VersionManagerURI {
  public static final String PREFIX = "atgvm://";

  private final String mURI;

  public VersionManagerURI(String pURI) { mURI = pURI; }

  @Override
  public String toString() { return mURI; }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof VersionManagerURI && mURI.equals(((VersionManagerURI) pOther).mURI);
  }

  @Override
  public int hashCode() { return mURI.hashCode(); }
}
