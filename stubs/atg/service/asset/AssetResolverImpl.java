// Stand-in for the asset layer's resolver component. Asset URIs of repository items read
// "atgasset:/<repository name>/<item type>/<id>" ('%' and '/' inside a part escaped as %25 and %2F); they
// resolve through the asset sources: the repositories listed in assetSources, plus every repository met
// while making a URI or looked up by component path. Files of a virtual file system read
// "atgasset:/<file system name><path in it>", e.g. "atgasset:/Files/a/b.txt".
package atg.service.asset;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssetResolverImpl extends GenericService implements AssetResolver {
  public static final String PROTOCOL_PREFIX = "atgasset:/";

  private Object[] mAssetSources = new Object[0];
  private final Map<String, Object> mSourcesByName = new LinkedHashMap<>();

  public Object[] getAssetSources() { return mAssetSources; }

  public synchronized void setAssetSources(Object[] pAssetSources) {
    mAssetSources = pAssetSources == null ? new Object[0] : pAssetSources;
    for (Object source : mAssetSources)
      addAssetSource(source);
  }

  /** Registers a repository (under its repository name) or another component (under its name). */
  public synchronized void addAssetSource(Object pSource) {
    if (pSource instanceof Repository)
      mSourcesByName.put(((Repository) pSource).getRepositoryName(), pSource);
    else if (pSource instanceof GenericService && ((GenericService) pSource).getName() != null)
      mSourcesByName.put(((GenericService) pSource).getName(), pSource);
  }

  /**
   * The repository for a repository name, a component name or a component path (callers take the answer for a
   * repository); a path that resolves to a repository adds it to the sources. Null when no repository matches.
   */
  public Object getAssetSourceComponent(String pNameOrPath) {
    Object source = findSource(pNameOrPath);
    return source instanceof Repository ? source : null;
  }

  /** The source component (a repository or a file system) for a name or a path, or null. */
  private synchronized Object findSource(String pNameOrPath) {
    if (pNameOrPath == null || pNameOrPath.length() == 0)
      return null;
    Object source = mSourcesByName.get(pNameOrPath);
    if (source != null)
      return source;
    for (Object candidate : mSourcesByName.values()) {
      if (candidate instanceof GenericService) {
        GenericService service = (GenericService) candidate;
        if (pNameOrPath.equals(service.getName()) || pNameOrPath.equals(service.getAbsoluteName()))
          return candidate;
      }
    }
    if (pNameOrPath.startsWith("/")) {
      Object component = Nucleus.getGlobalNucleus().resolveName(pNameOrPath);
      if (component instanceof Repository) {
        addAssetSource(component);
        return component;
      }
    }
    return null;
  }

  /** The asset URI of a repository item (its repository becomes a source). */
  public String createAssetURI(RepositoryItem pItem) throws AssetResolverException {
    if (pItem == null)
      throw new AssetResolverException("no item to make an asset URI of");
    try {
      Repository repository = pItem.getRepository();
      if (getAssetSourceComponent(repository.getRepositoryName()) == null)
        addAssetSource(repository);
      return createAssetURI(repository.getRepositoryName(), pItem.getItemDescriptor().getItemDescriptorName(),
          pItem.getRepositoryId());
    }
    catch (RepositoryException e) {
      throw new AssetResolverException(e);
    }
  }

  /** The asset URI of the item with the given repository name, item type and id. */
  public String createAssetURI(String pRepositoryName, String pItemType, String pId) throws AssetResolverException {
    if (pRepositoryName == null || pItemType == null || pId == null)
      throw new AssetResolverException("an asset URI needs a repository, an item type and an id: "
          + pRepositoryName + ", " + pItemType + ", " + pId);
    return PROTOCOL_PREFIX + escape(pRepositoryName) + "/" + escape(pItemType) + "/" + escape(pId);
  }

  /** The asset URI of a file of a virtual file system (the file system becomes a source). */
  public String createAssetURI(VirtualFile pFile) {
    VirtualFileSystem fileSystem = pFile.getFileSystem();
    if (findSource(fileSystem.getName()) == null)
      addAssetSource(fileSystem);
    return PROTOCOL_PREFIX + fileSystem.getName() + pFile.getPath();
  }

  /** The file system that a virtual file asset URI names, or null. */
  private VirtualFileSystem getFileSystem(String pAssetURI) {
    if (pAssetURI == null || !pAssetURI.startsWith(PROTOCOL_PREFIX))
      return null;
    String rest = pAssetURI.substring(PROTOCOL_PREFIX.length());
    Object source = findSource(rest.indexOf('/') < 0 ? rest : rest.substring(0, rest.indexOf('/')));
    return source instanceof VirtualFileSystem ? (VirtualFileSystem) source : null;
  }

  /** The path inside its file system of a virtual file asset URI. */
  private static String getFilePath(VirtualFileSystem pFileSystem, String pAssetURI) {
    String path = pAssetURI.substring(PROTOCOL_PREFIX.length() + pFileSystem.getName().length());
    return path.length() == 0 ? "/" : path;
  }

  /** The three parts {repository name, item type, id} of a repository asset URI, or null. */
  public static String[] parseAssetURI(String pAssetURI) {
    if (pAssetURI == null || !pAssetURI.startsWith(PROTOCOL_PREFIX))
      return null;
    String[] parts = pAssetURI.substring(PROTOCOL_PREFIX.length()).split("/", -1);
    if (parts.length != 3 || parts[0].length() == 0 || parts[1].length() == 0 || parts[2].length() == 0)
      return null;
    for (int i = 0; i < parts.length; i++)
      parts[i] = unescape(parts[i]);
    return parts;
  }

  public AssetInfo getAssetInfo(String pAssetURI) {
    VirtualFileSystem fileSystem = getFileSystem(pAssetURI);
    if (fileSystem != null)
      return resolveFile(fileSystem, pAssetURI);
    String[] parts = parseAssetURI(pAssetURI);
    if (parts == null)
      return null;
    Object source = getAssetSourceComponent(parts[0]);
    String containerPath = source instanceof GenericService ? ((GenericService) source).getAbsoluteName() : null;
    String typeDisplayName = parts[1];
    if (source instanceof Repository) {
      try {
        RepositoryItemDescriptor descriptor = ((Repository) source).getItemDescriptor(parts[1]);
        if (descriptor != null)
          typeDisplayName = AssetUtils.getRepositoryItemDescriptorDisplayName(descriptor);
      }
      catch (RepositoryException e) {
        // the type name stands for its display name
      }
    }
    return new Info(parts[0], containerPath, parts[1], typeDisplayName, parts[2]);
  }

  /** The wrapper around the asset of a URI, or null when no such item exists. */
  public AssetWrapper resolveAsset(String pAssetURI) throws AssetResolverException {
    VirtualFileSystem fileSystem = getFileSystem(pAssetURI);
    if (fileSystem != null)
      return resolveFile(fileSystem, pAssetURI);
    String[] parts = parseAssetURI(pAssetURI);
    if (parts == null)
      throw new AssetResolverException("not an asset URI: " + pAssetURI);
    Object source = getAssetSourceComponent(parts[0]);
    if (!(source instanceof Repository))
      throw new AssetResolverException("no repository named " + parts[0] + " for " + pAssetURI);
    try {
      RepositoryItem item = ((Repository) source).getItem(parts[2], parts[1]);
      return item == null ? null : new RepositoryAssetWrapper(item, pAssetURI);
    }
    catch (RepositoryException e) {
      throw new AssetResolverException(e);
    }
  }

  private static VirtualFileAssetWrapper resolveFile(VirtualFileSystem pFileSystem, String pAssetURI) {
    String path = getFilePath(pFileSystem, pAssetURI);
    return new VirtualFileAssetWrapper(pFileSystem.getFile(path), pAssetURI, pFileSystem.getName(),
        pFileSystem.getAbsoluteName(), path);
  }

  /** The wrappers of the given URIs, in order; null where an item does not exist. */
  public AssetWrapper[] resolveAssets(String[] pAssetURIs) throws AssetResolverException {
    AssetWrapper[] wrappers = new AssetWrapper[pAssetURIs == null ? 0 : pAssetURIs.length];
    for (int i = 0; i < wrappers.length; i++)
      wrappers[i] = resolveAsset(pAssetURIs[i]);
    return wrappers;
  }

  private static String escape(String pPart) {
    return pPart.replace("%", "%25").replace("/", "%2F");
  }

  private static String unescape(String pPart) {
    return pPart.replace("%2F", "/").replace("%2f", "/").replace("%25", "%");
  }

  /** What a repository asset URI says. */
  static class Info implements AssetInfo {
    private final String mContainerName;
    private final String mContainerPath;
    private final String mType;
    private final String mTypeDisplayName;
    private final String mId;

    Info(String pContainerName, String pContainerPath, String pType, String pTypeDisplayName, String pId) {
      mContainerName = pContainerName;
      mContainerPath = pContainerPath;
      mType = pType;
      mTypeDisplayName = pTypeDisplayName;
      mId = pId;
    }

    public String getAssetFamily() { return RepositoryAssetWrapper.ASSET_FAMILY; }
    public String getContainerName() { return mContainerName; }
    public String getContainerPath() { return mContainerPath; }
    public String getType() { return mType; }
    public String getTypeDisplayName() { return mTypeDisplayName; }
    public String getId() { return mId; }
  }
}
