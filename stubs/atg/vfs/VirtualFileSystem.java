// Stand-in for the platform's virtual file system component: here the tree of files under a local folder
// (property rootPath, absolute or relative to the working directory). Paths use "/" and may be given with or
// without a leading "/"; "" and "/" name the root. No path leaves the folder.
package atg.vfs;

import atg.nucleus.GenericService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VirtualFileSystem extends GenericService {
  public static final String SEPARATOR = "/";

  private String mRootPath;
  private String mDisplayName;

  public String getRootPath() { return mRootPath; }
  public void setRootPath(String pRootPath) { mRootPath = pRootPath; }
  public String getDisplayName() { return mDisplayName; }
  public void setDisplayName(String pDisplayName) { mDisplayName = pDisplayName; }

  public String separator() { return SEPARATOR; }

  public VirtualFileSystemDescriptor getDescriptor() {
    return new VirtualFileSystemDescriptor(mDisplayName != null ? mDisplayName : getName());
  }

  /** The file under a path, whether or not it exists (a missing file is neither a folder nor listed). */
  public VirtualFile getFile(String pPath) {
    List<String> segments = new ArrayList<>();
    if (pPath != null) {
      for (String segment : pPath.replace('\\', '/').split("/")) {
        if (segment.isEmpty() || segment.equals("."))
          continue;
        if (segment.equals("..")) {
          if (!segments.isEmpty())
            segments.remove(segments.size() - 1);
          continue;
        }
        segments.add(segment);
      }
    }
    return new FolderFile(this, SEPARATOR + String.join(SEPARATOR, segments));
  }

  File toLocalFile(String pPath) {
    File root = new File(mRootPath == null ? "." : mRootPath);
    return pPath.equals(SEPARATOR) ? root : new File(root, pPath.substring(1));
  }

  /** A file of this file system. */
  public static class FolderFile implements VirtualFile {
    private final VirtualFileSystem mFileSystem;
    private final String mPath;

    FolderFile(VirtualFileSystem pFileSystem, String pPath) {
      mFileSystem = pFileSystem;
      mPath = pPath;
    }

    public String getName() { return mPath.substring(mPath.lastIndexOf('/') + 1); }
    public String getPath() { return mPath; }
    public VirtualFileSystem getFileSystem() { return mFileSystem; }
    public boolean isDirectory() { return mFileSystem.toLocalFile(mPath).isDirectory(); }

    public String[] list() {
      String[] names = isDirectory() ? mFileSystem.toLocalFile(mPath).list() : null;
      if (names == null)
        return new String[0];
      Arrays.sort(names);
      return names;
    }

    @Override
    public boolean equals(Object pOther) {
      return pOther instanceof FolderFile && ((FolderFile) pOther).mFileSystem == mFileSystem
          && ((FolderFile) pOther).mPath.equals(mPath);
    }

    @Override
    public int hashCode() { return mPath.hashCode(); }

    @Override
    public String toString() { return mFileSystem.getAbsoluteName() + ":" + mPath; }
  }
}
