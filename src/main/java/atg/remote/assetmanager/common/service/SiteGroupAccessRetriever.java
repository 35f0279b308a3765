package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetWrapper;

/**
 * AccessRetriever that determines the access rights of
 * a site group item based on an 
 * {@link AssetManagerSiteAccessInfo}
 * object.
 */
public class SiteGroupAccessRetriever extends GenericService
  implements AccessRetriever, AccessRetrieverBypass
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------
  
  /** Class version string */
  public static String CLASS_VERSION = "Id$$Change: 1180345 $";  
    
  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------
  
  
  /** whether to bypass the security check for direct repository manipulation */  
  private boolean mBypassSecuredRepositoryAccess = false;

  
  //---------------------------------------------------------------------------
  // constructor
  //---------------------------------------------------------------------------
    
  /**
   * Constructor 
   */
  public SiteGroupAccessRetriever(){
  }
  
  //---------------------------------------------------------------------------
  // RetriverMethods 
  //---------------------------------------------------------------------------

  /** 
   * Determine if the specified asset is read-only.
   * @param pWrapper
   * @return true if read-only, false otherwise.
   */
  public boolean isReadonlyAsset( AssetWrapper pWrapper )
  {
    // The wrapper is unwrapped to its repository item, and the item rule below decides the result.
    return isReadonlyItem( ServiceUtils.getAssetRepositoryItem(pWrapper) );
  }


  /** 
   * This method will determine if the passed in 
   * {@link atg.repository.RepositoryItem} is read-only.
   * 
   * @param pRepositoryItem  a {@link atg.repository.RepositoryItem}
   * 
   * @return true if {@link atg.repository.RepositoryItem} is read-only, 
   *              false otherwise
   */
  public boolean isReadonlyItem( RepositoryItem pRepositoryItem )
  {
    // Only the global multisite switch is checked. The item descriptor is not inspected, since the
    // item is a site group itself.
    if ( !isMultisiteEnabled() ) {
      return false;
    }

    //check the object based on the item id
    if ( pRepositoryItem == null ) {
      return false;
    }
    
    // Without access info the group stays writable.
    AssetManagerSiteAccessInfo siteAccessInfo = getAssetManagerSiteAccessInfo();
    if ( siteAccessInfo != null ) {
      // A group is read-only only if its own id is in the read-only group set. Full access groups
      // and unlisted groups count as writable.
      return siteAccessInfo.getReadOnlySiteGroups().contains(
        pRepositoryItem.getRepositoryId() );
    }
    return false;
  }


  /** 
   * Determine if the specified asset is invisible.
   * @param pAsset
   * @return true if invisible, false otherwise.
   */
  public boolean isInvisibleAsset( AssetWrapper pAsset )
  {
    // The wrapper is unwrapped to its repository item, and the item rule below decides the result.
    return isInvisibleItem( ServiceUtils.getAssetRepositoryItem(pAsset) );
  }


  /** 
   * This method will determine if the passed in 
   * {@link atg.repository.RepositoryItem} is invisible.
   * 
   * @param pRepositoryItem  a {@link atg.repository.RepositoryItem}
   * 
   * @return true if {@link atg.repository.RepositoryItem} is invisible, 
   *              false otherwise
   */
  public boolean isInvisibleItem( RepositoryItem pRepositoryItem )
  {
    if ( !isMultisiteEnabled() ) {
      return false;
    }

    //check the object based on the item id
    if ( pRepositoryItem == null ) {
      return false;
    }
    
    AssetManagerSiteAccessInfo siteAccessInfo = getAssetManagerSiteAccessInfo();
    if ( siteAccessInfo != null ) {
      // This test is inverted compared with the read-only check: any group missing from the
      // visible set is hidden. For example, with visible groups {g1, g2}, g3 is invisible.
      return !siteAccessInfo.getVisibleSiteGroups().contains(
        pRepositoryItem.getRepositoryId() );
    }
    // Without access info every group is visible.
    return false;
  }


  /** 
   * Determine if the specified asset is deletable.
   * @param pAssetWrapper
   * @return true
   */
  public boolean isDeletableAsset(AssetWrapper pAssetWrapper)
  {
    // Deletion and duplication are not restricted by site group access.
    return true;
  }
  
  
  /** 
   * Determine if the specified asset is duplicatable.
   * @param pAssetWrapper
   * @return true
   */
  public boolean isDuplicatableAsset(AssetWrapper pAssetWrapper)
  {
    return true;
  }

  /** 
   * Determine if the specified property is invisible.
   * @param pAssetWrapper The asset the property is on.
   * @param pPropName the Property name
   * @return false
   */
  public boolean isInvisibleProperty(AssetWrapper pAssetWrapper, String pPropName)
  {
    // Property-level checks never restrict anything in this retriever.
    return false;
  }
  
  
  /** 
   * Determine if the specified property is invisible.
   * @param pItemDescriptor The item descriptor the property is on.
   * @param pPropName the Property name
   * @return false;
   */
  public boolean isInvisibleProperty(RepositoryItemDescriptor pItemDescriptor, String pPropName)
  {
    return false;
  }

  /** 
   * Determine if the specified property is read-only.
   * @param pAssetWrapper The asset the property is on.
   * @param pPropName the Property name
   * @return false
   */
  public boolean isReadonlyProperty(AssetWrapper pAssetWrapper, String pPropName)
  {
    return false;
  }


  /** 
   * Determine if the specified property is read-only.
   * @param pDescriptor The item descriptor for this property.
   * @param pPropName the Property name
   * @return false
   */
  public boolean isReadonlyProperty(RepositoryItemDescriptor pDescriptor, String pPropName)
  {
    return false;
  }

  
	/**
	 * @return the bypassSecuredRepositoryAccess
	 */
	public boolean getBypassSecuredRepositoryAccess() {
    // This flag is only stored and exposed here. None of the access checks in this class read it.
    return mBypassSecuredRepositoryAccess;
	}


	/**
	 * @param pBypassSecuredRepositoryAccess  whether to bypass security
	 * checks for direct repository manipulation like query and create
	 */
	public void setBypassSecuredRepositoryAccess(
    boolean pBypassSecuredRepositoryAccess) {
    mBypassSecuredRepositoryAccess = pBypassSecuredRepositoryAccess;    
	}


  //  -------------------------------------
  // Protected Utilities.
  //  -------------------------------------

  /** 
   * Utility for getting AssetManagerSiteAccessInfo
   * @return assetManagerSiteAccessInfo
   */
  protected AssetManagerSiteAccessInfo getAssetManagerSiteAccessInfo()
  {
    return ServiceUtils.getAssetManagerSiteAccessInfo();
  }


  protected boolean isMultisiteEnabled( )
  { 
    if ( ServiceUtils.isMultisiteEnabled() ) {
      return true;
    }
    return false;
  }
  
}
