// Stand-in for the asset layer's wrapper around a file of a virtual file system and its asset URI.
package atg.service.asset;

public class VirtualFileAssetWrapper implements AssetWrapper {
  public static final String ASSET_FAMILY = "VirtualFile";

  private final Object mFile;
  private final String mURI;
  private final String mContainerName;
  private final String mContainerPath;
  private final String mPath;

  public VirtualFileAssetWrapper(Object pFile, String pURI, String pContainerName, String pContainerPath, String pPath) {
    mFile = pFile;
    mURI = pURI;
    mContainerName = pContainerName;
    mContainerPath = pContainerPath;
    mPath = pPath;
  }

  public Object getAsset() { return mFile; }
  public String geturi() { return mURI; }
  public String getAssetFamily() { return ASSET_FAMILY; }
  public String getContainerName() { return mContainerName; }
  public String getContainerPath() { return mContainerPath; }
  /** "fileFolder" for a folder, else "file" (the item types that browse hierarchies name for files). */
  public String getType() {
    return mFile instanceof atg.vfs.VirtualFile && ((atg.vfs.VirtualFile) mFile).isDirectory() ? "fileFolder" : "file";
  }

  public String getTypeDisplayName() { return getType(); }
  public String getId() { return mPath; }
  public String getDisplayName() { return mPath.substring(mPath.lastIndexOf('/') + 1); }

  @Override
  public String toString() { return mURI; }
}
