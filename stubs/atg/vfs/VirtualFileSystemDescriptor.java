// Stand-in for the platform's description of a virtual file system.
package atg.vfs;

public class VirtualFileSystemDescriptor {
  private final String mDisplayName;

  public VirtualFileSystemDescriptor(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  public String getDisplayName() { return mDisplayName; }
}
