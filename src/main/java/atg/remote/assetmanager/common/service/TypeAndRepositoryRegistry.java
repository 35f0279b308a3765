package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an ATG component that is used to determine if a certain 
 * type/repository combination is in the registry.  This is a component
 * implementing a check on what is either allowed or disallowed
 * when dealing with mappings.
 */
public class TypeAndRepositoryRegistry
  extends GenericService 
{

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/TypeAndRepositoryRegistry.java#4 $$Change: 1179550 $";
  
  /**
   * This represents the default delimiter between type and repository
   * path for an entry in the registry.
   */
  public static final String TYPE_REPOSITORY_DELIMITER = ":";
  
  // -------------------------------------
  //   Property: mRegistryItems
  // -------------------------------------
  private List<String> mRegistryItems = new ArrayList<String>();

  /**
   * Retrieves property mRegistryItems
   * @beaninfo description: The paths to resources to be added to the 
   *   registry.
   */
  public List<String> getRegistryItems () {
    return mRegistryItems;
  }

  /**
   * Sets property mRegistryItems
   */
  public void setRegistryItems (List<String> pRegistryItems) {
    mRegistryItems = pRegistryItems;
    // Setting the list expands it in place with subtypes, so the caller's list itself gains
    // entries.
    initRegistryItems();
  }

  /**
   * Adds the subtypes of every registered type to the registry.
   */
  protected void initRegistryItems() 
  {
    try
    {
      if(getRegistryItems() != null)
      {
        List<String> subTypeRegistryItems = new ArrayList<String>();
        for(String registryItems : getRegistryItems())
        {
          // Entries with a colon are repository:type pairs and get their subtypes added. Entries
          // without one name a whole repository.
          if(registryItems.indexOf(":") != -1) //has an item name
          {
            String repPath = ServiceUtils.getContainerPathFromFullType(registryItems);
            List<TypeDescriptor> subtypes = ServiceUtils.getSubTypeNamesForFullType(registryItems, false);
            for(TypeDescriptor subtype : subtypes)
            {
              // For example, an entry "/x/Repo:item" with subtype "sub" adds "/x/Repo:sub".
              String fullSubType = new String(repPath + ":" + subtype.getItemType());
              subTypeRegistryItems.add(fullSubType);
            }
          }
        }//end for
        // Subtypes are collected first and appended after the loop, because adding to the list
        // while iterating it would fail. The contains check keeps each entry unique.
        List registryItemList = getRegistryItems();
        for(String subTypeNonEditable : subTypeRegistryItems)
        {
          if(!registryItemList.contains(subTypeNonEditable))
          {
            registryItemList.add(subTypeNonEditable);
          }
        }
      }
    }
    catch(RepositoryException re)
    {
      // A subtype lookup failure skips all expansion, since nothing is appended until every entry
      // has been read.
      if(isLoggingError())
      {
        logError("error getting subtypes " + re);
      }
    }
  }
  
  /**
   * Returns whether or not the specified fully qualified type is 
   * registered.
   * @param pFullyQualifiedType The fully qualified type to be checked
   * @return True if the type is valid according to this
   *   registry; otherwise, false
   */
  public boolean isInRegistry (String pFullyQualifiedType) {
    if(pFullyQualifiedType == null)
    {
      return false;
    }
    
    // The full type is split into its container path and type, and both parts are checked
    // together.
    String rep = ServiceUtils.getContainerPathFromFullType(pFullyQualifiedType);
    String type = ServiceUtils.getTypeFromFullType(pFullyQualifiedType);
    
    return isInRegistry(rep, type);
  }

  
  /**
   * Returns whether or not the specified RepositoryItem is 
   * registered.
   * @param pItem The RepositoryItem to be checked
   * @return True if the RepositoryItem is valid according to this
   *   registry; otherwise, false
   */
  public boolean isInRegistry (RepositoryItem pItem) {
    if(pItem == null)
    {
      return false;
    }
    
    Repository repository = ServiceUtils.getUnwrappedRepository(pItem.getRepository());
    // The repository must be a GenericService so that its absolute name can be read.
    String repositoryPath = ((GenericService)repository).getAbsoluteName();
    String type = null;
    try
    {
      type = pItem.getItemDescriptor().getItemDescriptorName();
    }
    catch(RepositoryException re)
    {
      // An item whose descriptor cannot be read counts as not registered.
      return false;
    }
    return isInRegistry(repositoryPath, type);
  }

  /**
   * Returns whether or not the specified asset is 
   * registered.
   * @param pAsset The asset to be checked
   * @return True if the asset is valid according to this
   *   registry; otherwise, false
   */
  public boolean isInRegistry (AssetWrapper pAsset) {
    if(pAsset == null)
    {
      return false;
    }

    String repositoryPath = pAsset.getContainerPath();
    String type = null;
    try
    {
    type = ServiceUtils.getAssetRepositoryItem(pAsset).getItemDescriptor().getItemDescriptorName();
    }
    catch(RepositoryException re)
    {
      return false;
    }
    return isInRegistry(repositoryPath, type);
  }

  /**
   * Returns whether or not the specified RepositoryItemDescriptor
   * is registered.
   * @param pItemDescriptor The RepositoryItemDescriptor to be checked
   * @return True if the RepositoryItemDescriptor is valid according
   *   to this registry; otherwise, false
   */
  public boolean isInRegistry (RepositoryItemDescriptor pItemDescriptor) 
  {
    if(pItemDescriptor == null)
    {
      return false;
    }

    Repository rep = pItemDescriptor.getRepository();
    String repositoryPath = ((GenericService)rep).getAbsoluteName();
    String type = pItemDescriptor.getItemDescriptorName();
    return isInRegistry(repositoryPath, type);
  }

  /**
   * Returns whether the combination of pRepositoryPath and pType are 
   * registered.
   * @param pRepositoryPath The name or path of the repository
   * @param pType The type to be checked
   * @return True if the specified repository and type combination
   *   is registered; otherwise, false
   */
  public boolean isInRegistry (String pRepositoryPath, String pType) {
    Repository rep = ServiceUtils.getRepositoryFromNameOrPath(pRepositoryPath);
    
    // A name or path that resolves to no repository is never registered.
    if(rep == null)
    {
      return false;
    }
    
    // Unwrapping lets a wrapped repository match the path of its underlying repository.
    rep = ServiceUtils.getUnwrappedRepository(rep);
    
    String repPath = ((GenericService)rep).getAbsoluteName();
    for(String registryItems : getRegistryItems())
    {
      if(registryItems.indexOf(":") != -1) //has an item name
      {
        // Matching is exact and case-sensitive. "/x/Repo:item" matches only type item, while a
        // plain "/x/Repo" entry matches every type in that repository.
        String fullType = repPath + ":" + pType;
        if(fullType.equals(registryItems))
        {
          return true;
        }
      }
      else // just a repository path
      {
        if(repPath.equals(registryItems))
        {
          return true;
        }
      }
    }
    
    return false;
  }
}
