// Stand-in for the platform's file of a virtual file system: a folder or a plain file under a path.
package atg.vfs;

public interface VirtualFile {
  /** The last segment of the path ("" for the root). */
  String getName();

  /** The path inside the file system: "/" for the root, else "/a/b". */
  String getPath();

  VirtualFileSystem getFileSystem();

  boolean isDirectory();

  /** The names of the children of a folder, sorted; an empty array for anything else. */
  String[] list();
}
