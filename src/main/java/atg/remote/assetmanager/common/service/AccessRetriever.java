package atg.remote.assetmanager.common.service;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetWrapper;

/**
 * The AccessRetriever interface provides information about the access controls on properties and repository
 * items.  This interface is called to determine whether or not a particular property, or repository
 * item, is editable or not.  Implementations of this interface will need to determine, on the basis of
 * authentication credentials and application design information, whether or not a particular user should be
 * allowed to edit a particular item or one of its properties.  This interface is also called to determine if
 * a particular item, or one of its properties, should be known to the Repository when it creates and caches
 * the definition of the property and whether or not an object creation operation can be invoked against the
 * repository item as a whole.
 * 
 */
public interface AccessRetriever{

  /**
   * Fields declared in an interface are inherited by every implementing class, so implementations
   * see this name unless they declare their own. Each check comes in pairs: an asset form and a
   * repository item form. The property checks also come in pairs, an asset form and an item
   * descriptor form, and take a nested property name.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/AccessRetriever.java#4 $$Change: 1179550 $";

  /**
   * The isReadonly method is called to determine if a particular item is read-only or not.  If the item is
   * considered read-only, no fields on that object should be edited.
   * 
   * @param pAsset
   *          the asset
   * @return true if the item is readonly, false if it is editable
   */
  public boolean isReadonlyAsset(AssetWrapper pAsset);

  /**
   * The isReadonly method is called to determine if a particular item is read-only or not.  If the item is
   * considered read-only, no fields on that object should be edited.
   * 
   * @param pItem
   *          the repository item
   * @return true if the item is readonly, false if it is editable
   */
  public boolean isReadonlyItem(RepositoryItem pItem);

  /**
   * The isInvisible method is called to determine if a particular repository item is invisible or not.  If
   * the repository item is invisible, it will not be included in navigational displays or selection lists.
   * 
   * @param pAsset
   *          the asset
   * @return true if the item is invisible, false if it is visible
   */
  public boolean isInvisibleAsset(AssetWrapper pAsset);

  /**
   * The isInvisible method is called to determine if a particular repository item is invisible or not.  If
   * the repository item is invisible, it will not be included in navigational displays or selection lists.
   * 
   * @param pItem
   *          the repository item
   * @return true if the item is invisible, false if it is visible
   */
  public boolean isInvisibleItem(RepositoryItem pItem);

  /**
   * The isDeletable method is called to determine if the item may be removed from it's repository.  If an
   * item is deletable then some part of the system will present a control to perform that action.
   * 
   * @param pAsset
   *          the asset
   * @return true if the item is deletable, false if it cannot be deleted
   */
  public boolean isDeletableAsset(AssetWrapper pAsset);

  /**
   * The isDuplicatable method is called to determine if the item may be duplicated.  Duplication is the
   * process of creating a copy of the specified item and it's sub-items.  If an item is duplicatable then
   * some part of the system will present a control to allow a user to perform that action.
   * 
   * @param pAsset
   *          the asset
   * @return true if the item is duplicatable, false otherwise
   */
  public boolean isDuplicatableAsset(AssetWrapper pAsset);

  /**
   * The isInvisibleProperty method is called to determine if a particular repository item property is
   * invisible or not.  If the repository item property is invisible, it will not be included in displays or
   * selection lists.
   * 
   * @param pAsset
   *          the asset
   * @param pPropertyName
   *          the nested property name
   * @return true if the item property is invisible, false if it is visible
   */
  public boolean isInvisibleProperty(AssetWrapper pAsset,
                                     String pPropertyName);

  /**
   * The isInvisibleProperty method is called to determine if a particular repository item property is
   * invisible or not.  If the repository item property is invisible, it will not be included in displays or
   * selection lists.
   * 
   * @param pItemDescriptor
   *          the repository item descriptor
   * @param pPropertyName
   *          the nested property name
   * @return true if the item property is invisible, false if it is visible
   */
  public boolean isInvisibleProperty(RepositoryItemDescriptor pItemDescriptor,
                                     String pPropertyName);

  /**
   * The isReadonlyProperty method is called to determine if a particular repository item property is
   * read-only or not.  If the repository item property is considered read-only, the property should not be
   * edited.
   * 
   * @param pAsset
   *          the asset
   * @param pPropertyName
   *          the nested property name
   * @return true if the item property is readonly, false if it is editable
   */
  public boolean isReadonlyProperty(AssetWrapper pAsset,
                                    String pPropertyName);

  /**
   * The isReadonlyProperty method is called to determine if a particular repository item property is
   * read-only or not.  If the repository item property is considered read-only, the property should not be
   * edited.
   * 
   * @param pItemDescriptor
   *          the repository item descriptor
   * @param pPropertyName
   *          the nested property name
   * @return true if the item property is readonly, false if it is editable
   */
  public boolean isReadonlyProperty(RepositoryItemDescriptor pItemDescriptor,
                                    String pPropertyName);
}
