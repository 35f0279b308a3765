// Stand-in for the asset layer's static helpers: the resolver component, asset URIs and version URIs.
package atg.service.asset;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.VersionManagerURI;
import atg.vfs.VirtualFile;

public class AssetUtils {
  /** The component path of the resolver; a default resolver is used when it is not configured. */
  public static final String ASSET_RESOLVER_PATH = "/atg/dynamo/service/AssetResolver";

  private static AssetResolverImpl sDefaultResolver;

  public static synchronized AssetResolverImpl getAssetResolver() {
    Object component = Nucleus.getGlobalNucleus().resolveName(ASSET_RESOLVER_PATH);
    if (component instanceof AssetResolverImpl)
      return (AssetResolverImpl) component;
    if (sDefaultResolver == null)
      sDefaultResolver = new AssetResolverImpl();
    return sDefaultResolver;
  }

  /** The asset URI of a repository item, an asset wrapper, or an asset URI itself. */
  public static String createAssetURI(Object pAsset) throws AssetResolverException {
    if (pAsset instanceof RepositoryItem)
      return getAssetResolver().createAssetURI((RepositoryItem) pAsset);
    if (pAsset instanceof AssetWrapper)
      return ((AssetWrapper) pAsset).geturi();
    if (pAsset instanceof VirtualFile)
      return getAssetResolver().createAssetURI((VirtualFile) pAsset);
    if (pAsset instanceof String && ((String) pAsset).startsWith(AssetResolverImpl.PROTOCOL_PREFIX))
      return (String) pAsset;
    if (pAsset instanceof VersionManagerURI)
      return convertVMUriToAssetUri(pAsset.toString());
    throw new AssetResolverException("cannot make an asset URI of " + pAsset);
  }

  /**
   * The asset URI from whichever argument is given: an asset object, a repository item, a virtual file, or a
   * repository name, item type and id. The last argument (a path inside a virtual file system) is not used.
   */
  public static String createAssetURI(Object pAsset, RepositoryItem pItem, Object pVirtualFile, String pRepositoryName,
      String pItemType, String pId, String pPath) throws AssetResolverException {
    if (pItem != null)
      return getAssetResolver().createAssetURI(pItem);
    if (pAsset != null)
      return createAssetURI(pAsset);
    if (pVirtualFile != null)
      return createAssetURI(pVirtualFile);
    return getAssetResolver().createAssetURI(pRepositoryName, pItemType, pId);
  }

  /** The version manager URI of an item: "atgvm://<repository name>/<item type>/<id>". */
  public static VersionManagerURI createVersionManagerURI(RepositoryItem pItem) throws RepositoryException {
    try {
      String assetURI = getAssetResolver().createAssetURI(pItem);
      return new VersionManagerURI(VersionManagerURI.PREFIX + assetURI.substring(AssetResolverImpl.PROTOCOL_PREFIX.length()));
    }
    catch (AssetResolverException e) {
      throw new RepositoryException(e.getMessage(), e);
    }
  }

  /** The asset URI of a version manager URI. */
  public static String convertVMUriToAssetUri(String pVersionManagerURI) throws AssetResolverException {
    if (pVersionManagerURI == null || !pVersionManagerURI.startsWith(VersionManagerURI.PREFIX))
      throw new AssetResolverException("not a version manager URI: " + pVersionManagerURI);
    String uri = AssetResolverImpl.PROTOCOL_PREFIX + pVersionManagerURI.substring(VersionManagerURI.PREFIX.length());
    if (AssetResolverImpl.parseAssetURI(uri) == null)
      throw new AssetResolverException("not a version manager URI of an item: " + pVersionManagerURI);
    return uri;
  }

  /** The display name of an item type, else its name. */
  public static String getRepositoryItemDescriptorDisplayName(RepositoryItemDescriptor pDescriptor) {
    if (pDescriptor == null)
      return null;
    String name = pDescriptor.getBeanDescriptor() == null ? null : pDescriptor.getBeanDescriptor().getDisplayName();
    // java.beans.BeanDescriptor answers the class name when no display name was set
    if (name == null || name.length() == 0 || name.equals(pDescriptor.getBeanDescriptor().getName()))
      return pDescriptor.getItemDescriptorName();
    return name;
  }
}
