package atg.remote.assetmanager.common.service;

import atg.multisite.SiteContextException;
import atg.multisite.SiteMembershipManager;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetWrapper;

import java.util.Collection;

/**
 * AccessRetriever that determines the access rights of
 * a content item based on an 
 * {@link atg.remote.assetmanager.common.service.AssetManagerSiteAccessInfo}
 * object.  An item will be marked as read-only if any of its site
 * memberships is read-only and none of them has full access.
 */
public class SiteContextMembershipAccessRetriever
  extends GenericService
  implements AccessRetriever
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/SiteContextMembershipAccessRetriever.java#4 $$Change: 1179550 $";  

  //---------------------------------------------------------------------------
  // constructor
  //---------------------------------------------------------------------------
  /** Constructor */
  public SiteContextMembershipAccessRetriever(){

  }
    
  //---------------------------------------------------------------------------
  // AccessRetriever Methods.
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
   *              false otherwise.
   */
  public boolean isReadonlyItem( RepositoryItem pRepositoryItem )
  {
    // Defaults to writable. If an exception is caught partway through, the method returns whatever
    // this holds at that moment.
    boolean readOnly = false;
    
    try {
      RepositoryItemDescriptor itemDesc = pRepositoryItem.getItemDescriptor();
      // Item types without a context membership property, or a system with multisite off, are
      // never read-only through this retriever.
      if ( !isMultisiteEnabled( itemDesc ) ) { return false; }

      // If there is no access info, the check is skipped and the item stays writable.
      AssetManagerSiteAccessInfo siteAccessInfo = getAssetManagerSiteAccessInfo();
      if ( siteAccessInfo != null ) {
        Collection<String> siteMemberships = pRepositoryItem.getContextMemberships();
        // Resolves the item's context memberships to site ids. If no site ids come back, the loop
        // does nothing and the item stays writable.
        Collection<String> siteIds = SiteMembershipManager.getSiteMembershipManager().getSiteIds( siteMemberships );
        // A full access site returns at once, while a read-only site only sets a flag, so site
        // order never changes the result. For example, sites A read-only and B full give false.
        // Sites A read-only and C invisible give true. Only invisible sites give false, because
        // visibility is decided separately.
        for ( String siteId : siteIds ) {
          //any full access site makes the item writable
          if ( siteAccessInfo.isFullAccessSite( siteId ) ) { return false; }
          if ( siteAccessInfo.isReadOnlySite( siteId ) ) { readOnly = true; }
        }
      }      
    }
    catch ( RepositoryException re ) { 
      // Repository and site errors are logged and swallowed rather than thrown to the caller.
      if ( this.isLoggingError() ) { this.logError(re); }
    }
    catch ( SiteContextException se ) {
      if ( this.isLoggingError() ) { this.logError(se); }      
    }
    return readOnly;
  }


  /** 
   * Determine if the specified asset is invisible.
   * @param pWrapper
   * @return true if invisible, false otherwise.
   */
  public boolean isInvisibleAsset( AssetWrapper pWrapper  )
  {
    return isInvisibleItem( ServiceUtils.getAssetRepositoryItem(pWrapper) );
  }


  /** 
   * This method will determine if the passed in 
   * {@link atg.repository.RepositoryItem} is invisible.
   * 
   * @param pRepositoryItem  a {@link atg.repository.RepositoryItem}
   * 
   * @return true if {@link atg.repository.RepositoryItem} is invisible, 
   *              false otherwise.
   */
  public boolean isInvisibleItem( RepositoryItem pRepositoryItem )
  {
    // Defaults to visible. This value is returned if an exception is caught before any invisible
    // site was seen.
    boolean invisible = false;
    
    try {
      RepositoryItemDescriptor itemDesc = pRepositoryItem.getItemDescriptor();
      // Same gate as the read-only check: without multisite and a context membership property,
      // nothing is hidden.
      if ( !isMultisiteEnabled( itemDesc ) ) { return false; }

      AssetManagerSiteAccessInfo siteAccessInfo = getAssetManagerSiteAccessInfo();
      if ( siteAccessInfo != null ) {
        Collection<String> siteMemberships = pRepositoryItem.getContextMemberships();
        Collection<String> siteIds = SiteMembershipManager.getSiteMembershipManager().getSiteIds( siteMemberships );
        for ( String siteId : siteIds ) {
          // The item is hidden only when it has no full access or read-only site at all. For
          // example, A invisible and B read-only leave it visible, while A and C both invisible
          // hide it. Sites with none of the three levels are ignored.
          if ( siteAccessInfo.isInvisibleSite( siteId ) ) { invisible = true; }
          else if ( siteAccessInfo.isFullAccessSite( siteId ) ||
                    siteAccessInfo.isReadOnlySite( siteId ) ) { return false; }
        }
      }
    }
    catch ( RepositoryException re ) { 
      if ( this.isLoggingError() ) { this.logError(re); }
    }
    catch ( SiteContextException se ) {
      if ( this.isLoggingError() ) { this.logError(se); }      
    }
    return invisible;
  }


  /** 
   * Determine if the specified asset is deletable.
   * @param pAssetWrapper
   * @return true
   */
  public boolean isDeletableAsset(AssetWrapper pAssetWrapper)
  {
    // Deletion and duplication are not restricted by site access here.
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
   * @param pAssetWrapper
   * @return false
   */
  public boolean isInvisibleProperty(AssetWrapper pAssetWrapper, String pPropName)
  {
    // Property-level visibility and editability are never restricted by this retriever.
    return false;
  }
  
  /** 
   * Determine if the specified property is invisible.
   * @param pItemDescriptor
   * @return false
   */
  public boolean isInvisibleProperty(RepositoryItemDescriptor pItemDescriptor, String pPropName)
  {
    return false;
  }

  /** 
   * Determine if the specified property is read-only.
   * @param pAssetWrapper 
   * @return false
   */
  public boolean isReadonlyProperty(AssetWrapper pAssetWrapper, String pPropName)
  {
    return false;
  }

  /** 
   * Determine if the specified property is read-only.
   * @param pDescriptor 
   * @return false
   */
  public boolean isReadonlyProperty( RepositoryItemDescriptor pDescriptor, String pPropName)
  {
    return false;
  }

  
  //---------------------------------------------------------------------------
  // protected methods 
  //---------------------------------------------------------------------------
  
  /** 
   * Utility for getting AssetManagerSiteAccessInfo
   * @return AssetManagerSiteAccessInfo
   */
  protected AssetManagerSiteAccessInfo getAssetManagerSiteAccessInfo()
  {
    return ServiceUtils.getAssetManagerSiteAccessInfo();
  }
  
  
  /**
   * Both the global multisite switch and the descriptor's context membership support must be on.
   */
  protected boolean  isMultisiteEnabled( RepositoryItemDescriptor pItemDescriptor )
  { 
    if ( (ServiceUtils.isMultisiteEnabled() &&
          pItemDescriptor.isContextMembershipEnabled() ) ) {
      return true;
    }
    return false;
  }
  
}
