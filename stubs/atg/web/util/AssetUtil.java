// Stand-in for the web layer's asset helpers: asset URIs, item types of assets and their display names.
// A "fully qualified type" is "<repository name or component path>:<item type>"; a normalized type name is
// "<repository name>:<item type>".
package atg.web.util;

import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.service.asset.AssetInfo;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetResolverImpl;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;

import java.util.ArrayList;
import java.util.List;

public class AssetUtil {
  public static boolean isAssetURI(String pString) {
    return pString != null && pString.startsWith(AssetResolverImpl.PROTOCOL_PREFIX);
  }

  /** The id part of an asset URI. */
  public static String getItemId(String pAssetURI) throws AssetResolverException {
    AssetInfo info = AssetUtils.getAssetResolver().getAssetInfo(pAssetURI);
    if (info == null)
      throw new AssetResolverException("not an asset URI: " + pAssetURI);
    return info.getId();
  }

  /** The repository item of an asset URI, or null when there is none. */
  public static RepositoryItem getRepositoryItem(String pAssetURI) throws AssetResolverException {
    AssetWrapper wrapper = AssetUtils.getAssetResolver().resolveAsset(pAssetURI);
    return wrapper != null && wrapper.getAsset() instanceof RepositoryItem ? (RepositoryItem) wrapper.getAsset() : null;
  }

  /** The display name of the item type that an asset URI names. */
  public static String getTypeDisplayName(String pAssetURI) throws AssetResolverException {
    AssetInfo info = AssetUtils.getAssetResolver().getAssetInfo(pAssetURI);
    if (info == null)
      throw new AssetResolverException("not an asset URI: " + pAssetURI);
    return info.getTypeDisplayName();
  }

  /** The normalized names of the item type of an asset URI and of all its super-types, the type first. */
  public static List<String> getTypeAndSuperTypes(String pAssetURI) throws AssetResolverException {
    AssetInfo info = AssetUtils.getAssetResolver().getAssetInfo(pAssetURI);
    if (info == null)
      throw new AssetResolverException("not an asset URI: " + pAssetURI);
    List<String> types = new ArrayList<>();
    types.add(info.getContainerName() + ":" + info.getType());
    Object source = AssetUtils.getAssetResolver().getAssetSourceComponent(info.getContainerName());
    if (source instanceof Repository) {
      Repository repository = (Repository) source;
      try {
        RepositoryItemDescriptor type = repository.getItemDescriptor(info.getType());
        for (type = type == null ? null : RepositoryUtils.getParentItemDescriptor(type); type != null;
            type = RepositoryUtils.getParentItemDescriptor(type))
          types.add(repository.getRepositoryName() + ":" + type.getItemDescriptorName());
      }
      catch (RepositoryException e) {
        throw new AssetResolverException(e);
      }
    }
    return types;
  }

  /**
   * The super-types of a fully qualified type, nearest first, each qualified with the same repository part as
   * the given type (the type itself is not listed).
   */
  public static List<String> getSuperTypesForType(String pFullyQualifiedType) throws RepositoryException {
    RepositoryItemDescriptor descriptor = getItemDescriptor(pFullyQualifiedType);
    String prefix = pFullyQualifiedType.substring(0, pFullyQualifiedType.lastIndexOf(':') + 1);
    List<String> types = new ArrayList<>();
    for (RepositoryItemDescriptor type = RepositoryUtils.getParentItemDescriptor(descriptor); type != null;
        type = RepositoryUtils.getParentItemDescriptor(type))
      types.add(prefix + type.getItemDescriptorName());
    return types;
  }

  /** "<repository name or path>:<type>" as "<repository name>:<type>"; unknown repositories stay as given. */
  public static String normalizeItemTypeName(String pFullyQualifiedType) throws RepositoryException {
    if (pFullyQualifiedType == null)
      return null;
    int colon = pFullyQualifiedType.lastIndexOf(':');
    if (colon < 0)
      return pFullyQualifiedType;
    Object source = AssetUtils.getAssetResolver().getAssetSourceComponent(pFullyQualifiedType.substring(0, colon));
    if (!(source instanceof Repository)) {
      // a file system path gives the file system's name, as the asset URIs of its files do
      Object fileSystem = pFullyQualifiedType.startsWith("/")
          ? atg.nucleus.Nucleus.getGlobalNucleus().resolveName(pFullyQualifiedType.substring(0, colon)) : null;
      return fileSystem instanceof atg.vfs.VirtualFileSystem
          ? ((atg.vfs.VirtualFileSystem) fileSystem).getName() + pFullyQualifiedType.substring(colon) : pFullyQualifiedType;
    }
    return ((Repository) source).getRepositoryName() + pFullyQualifiedType.substring(colon);
  }

  /** True when the asset's item type is the named type (a bare or fully qualified name) or one of its sub-types. */
  public static boolean isAssetOfType(AssetWrapper pAsset, String pType) throws AssetResolverException {
    if (pAsset == null || !(pAsset.getAsset() instanceof RepositoryItem) || pType == null)
      return false;
    RepositoryItem item = (RepositoryItem) pAsset.getAsset();
    int colon = pType.lastIndexOf(':');
    try {
      if (colon >= 0) {
        String normalized = normalizeItemTypeName(pType);
        if (!normalized.substring(0, normalized.lastIndexOf(':')).equals(item.getRepository().getRepositoryName()))
          return false;
      }
      return isItemOfType(item, colon >= 0 ? pType.substring(colon + 1) : pType);
    }
    catch (RepositoryException e) {
      throw new AssetResolverException(e);
    }
  }

  /** True when the item's type is the named type of its repository or one of its sub-types. */
  public static boolean isItemOfType(RepositoryItem pItem, String pItemType) throws RepositoryException {
    if (pItem == null || pItemType == null)
      return false;
    RepositoryItemDescriptor type = pItem.getRepository().getItemDescriptor(pItemType);
    RepositoryItemDescriptor itemType = pItem.getItemDescriptor();
    return type != null && itemType != null && (type == itemType || type.areInstances(itemType));
  }

  public static String getTypeDisplayNameForFullyQualifiedType(String pFullyQualifiedType) throws RepositoryException {
    return AssetUtils.getRepositoryItemDescriptorDisplayName(getItemDescriptor(pFullyQualifiedType));
  }

  public static String getPluralTypeDisplayNameForFullyQualifiedType(String pFullyQualifiedType)
      throws RepositoryException {
    RepositoryItemDescriptor descriptor = getItemDescriptor(pFullyQualifiedType);
    if (descriptor instanceof ItemDescriptorImpl && ((ItemDescriptorImpl) descriptor).getPluralDisplayName() != null)
      return ((ItemDescriptorImpl) descriptor).getPluralDisplayName();
    return AssetUtils.getRepositoryItemDescriptorDisplayName(descriptor);
  }

  /** The plural display name shown when selecting assets of a type. */
  public static String getSelectPluralDisplayName(String pFullyQualifiedType) throws RepositoryException {
    return getPluralTypeDisplayNameForFullyQualifiedType(pFullyQualifiedType);
  }

  private static RepositoryItemDescriptor getItemDescriptor(String pFullyQualifiedType) throws RepositoryException {
    int colon = pFullyQualifiedType == null ? -1 : pFullyQualifiedType.lastIndexOf(':');
    if (colon < 0)
      throw new RepositoryException("not a fully qualified item type: " + pFullyQualifiedType);
    Object source = AssetUtils.getAssetResolver().getAssetSourceComponent(pFullyQualifiedType.substring(0, colon));
    if (!(source instanceof Repository))
      throw new RepositoryException("no repository for " + pFullyQualifiedType);
    RepositoryItemDescriptor descriptor = ((Repository) source).getItemDescriptor(pFullyQualifiedType.substring(colon + 1));
    if (descriptor == null)
      throw new RepositoryException("no item type " + pFullyQualifiedType);
    return descriptor;
  }
}
