// Stand-in for the asset layer's security checks. There is no access control here, so every asset, item,
// type and property is allowed; only a property that its definition makes non-writable reads as read-only
// by attributes.
package atg.service.asset;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public class AssetSecurityUtils {
  public static boolean isReadonlyAsset(AssetWrapper pAsset) { return false; }
  public static boolean isReadonlyItem(RepositoryItem pItem) { return false; }
  public static boolean isReadonlyType(RepositoryItemDescriptor pDescriptor) { return false; }
  public static boolean isInvisibleAsset(AssetWrapper pAsset) { return false; }
  public static boolean isInvisibleItem(RepositoryItem pItem) { return false; }
  public static boolean isInvisibleType(RepositoryItemDescriptor pDescriptor) { return false; }
  public static boolean isInvisibleProperty(AssetWrapper pAsset, String pPropertyName) { return false; }
  public static boolean isInvisibleProperty(RepositoryItemDescriptor pDescriptor, String pPropertyName) { return false; }
  public static boolean isListableAsset(AssetWrapper pAsset) { return true; }
  public static boolean isListableItem(RepositoryItem pItem) { return true; }
  public static boolean isCreatableType(RepositoryItemDescriptor pDescriptor) { return true; }
  public static boolean isDeletableAsset(AssetWrapper pAsset) { return true; }
  public static boolean isDeletableType(RepositoryItemDescriptor pDescriptor) { return true; }
  public static boolean isDuplicatableAsset(AssetWrapper pAsset) { return true; }
  public static boolean isReadonlyPropertyBySecurityOnly(AssetWrapper pAsset, String pPropertyName) { return false; }
  public static boolean isReadonlyPropertyBySecurityOnly(RepositoryItemDescriptor pDescriptor, String pPropertyName) {
    return false;
  }

  /** True when the item's type defines the property as not writable. */
  public static boolean isReadonlyPropertyByAttributesOnly(AssetWrapper pAsset, String pPropertyName) {
    if (pAsset == null || !(pAsset.getAsset() instanceof RepositoryItem))
      return false;
    try {
      return isReadonlyPropertyByAttributesOnly(((RepositoryItem) pAsset.getAsset()).getItemDescriptor(), pPropertyName);
    }
    catch (RepositoryException e) {
      return false;
    }
  }

  /** True when the type defines the property as not writable. */
  public static boolean isReadonlyPropertyByAttributesOnly(RepositoryItemDescriptor pDescriptor, String pPropertyName) {
    if (pDescriptor == null || pPropertyName == null)
      return false;
    DynamicPropertyDescriptor property = pDescriptor.getPropertyDescriptor(pPropertyName);
    return property != null && !property.isWritable();
  }
}
