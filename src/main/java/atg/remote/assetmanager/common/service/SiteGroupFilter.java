package atg.remote.assetmanager.common.service;

import atg.multisite.access.UserSiteAccessInformation;
import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class that applies a {@link atg.repository.Query} to any item descriptor
 * with it's own id, checking if it is in the list of visible site groups.
 * Checking is also done to see if the user has full access to all site groups.
 * The {@link atg.remote.assetmanager.common.service.AccessRetriever}
 * bypass flag is not considered.
 */
public class SiteGroupFilter
  extends GenericService 
  implements AssetFilterQuery
{
  
  //-------------------------------------
  // constants
  //-------------------------------------
  
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/SiteGroupFilter.java#4 $$Change: 1179550 $";  
    
  /** key for full access replacement filter */
  public static String FULL_ACCESS_ONLY_KEY = "fullAccessOnly";


  //-------------------------------------
  // constructor
  //-------------------------------------
  
  /**
   * Constructor 
   */
  public SiteGroupFilter()
  {
  }

  
  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------

  public Query getQuery( RepositoryItemDescriptor pItemDescriptor )
  {
    // The normal filter returns only site groups the user can see. A null result means no
    // restriction.
    return createFilterQuery( pItemDescriptor, false );
  }

  /**
   * Return a {@link java.util.Map} of replacement filter queries.
   * The children of this class can use the {@link #getQuery(
   * RepositoryItemDescriptor)} method calls, and this Map, to determine 
   * which {@link atg.repository.Query} object to apply to filter the results
   * 
   * @param pItemDescriptor  a {@link atg.repository.RepositoryItemDescriptor}
   * 
   * @return {@link java.util.Map}
   */
  public Map<String, Query> getReplacementQueryMap(RepositoryItemDescriptor pItemDescriptor)
  {
    // A new map is built on each call. Its single value is null when the user already has full
    // access to every group.
    Map<String, Query> filterMap = new HashMap<String, Query>();
    
    filterMap.put( FULL_ACCESS_ONLY_KEY,
                   createFilterQuery( pItemDescriptor, true ) );
    
    return filterMap;
  }

  //---------------------------------------------------------------------------
  // query methods
  //---------------------------------------------------------------------------
  
  /** 
   * Creates the query used to filter the site group in which the asset resides.
   * 
   * @param pItemDescriptor  {@link atg.repository.RepositoryItemDescriptor}
   * @param pFullAccessOnly  whether this is a replacement 'full access only' filter
   * 
   * @return Query filter for searches.
   */
  public Query createFilterQuery( 
                     RepositoryItemDescriptor pItemDescriptor,
                     boolean pFullAccessOnly ) 
  {
    // Only the global switch is checked, because site groups are matched by their own ids.
    if ( !isMultisiteEnabled() ) { return null; }

    AssetManagerSiteAccessInfo siteAccessInfo =  getAssetManagerSiteAccessInfo();
    if ( siteAccessInfo != null ) {
      //add site group ids for all visible or full access site groups
      Set filterSiteGroups = null;
      if ( pFullAccessOnly ) {
        // Unlike the site filters, an all-groups flag alone is not enough; the counts must also
        // match the repository, as checked below.
        if ( fullAccessToEverySiteGroup( pItemDescriptor ) ) { return null; }
        filterSiteGroups = siteAccessInfo.getFullAccessSiteGroups();
      }
      else {
        if ( canReadEverySiteGroup( pItemDescriptor ) ) { return null; }
        filterSiteGroups = siteAccessInfo.getVisibleSiteGroups();
      }
      // If the repository lookup fails, the error is logged and rethrown.
      Query filter = null;
      try {
        RepositoryView view = pItemDescriptor.getRepositoryView();
        QueryBuilder builder = view.getQueryBuilder();      
        if (filterSiteGroups.size() == 0 ){
          //no allowed site groups: query for a null id, which matches nothing
          String idPropName = 
            ServiceUtils.getUnwrappedGSAItemDescriptor( pItemDescriptor).getIdProperty().getName();
          QueryExpression propexp = builder.createPropertyQueryExpression( idPropName );
          filter = builder.createIsNullQuery( propexp );
        }
        else {
          // The group set is assumed to hold String ids, since the array cast would fail
          // otherwise.
          String [] filterSiteGroupsArray = 
            (String []) filterSiteGroups.toArray( new String[ filterSiteGroups.size() ] );
          // Matches the groups' own ids, so the descriptor passed in must be the site group
          // descriptor.
          filter = builder.createIdMatchingQuery( filterSiteGroupsArray );
        }
      }
      catch ( RepositoryException re ) {
        if ( this.isLoggingError() ) { this.logError( re ); }      
        throw new IllegalStateException( re );
      }
      return filter;
    }
    return null;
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
   * Get all site groups from the repository.  This is to check the count
   * of site groups that the user is configured for is equal to all 
   * site groups in the repository.
   * 
   * @param pSiteGroupDescriptor  {@link atg.repository.RepositoryItemDescriptor}
   * 
   * @return HashSet of {@link atg.repository.RepositoryItem}
   */
  protected Set<RepositoryItem> 
    getAllSystemSiteGroups( RepositoryItemDescriptor pSiteGroupDescriptor )
  {
    // Used only for its size. Items are compared with repository item equality.
    Set<RepositoryItem> setOfSites = new HashSet<RepositoryItem>();
    try {
      RepositoryView sitesView = pSiteGroupDescriptor.getRepositoryView();
      Query allQuery = sitesView.getQueryBuilder().createUnconstrainedQuery();
      // An unconstrained query loads every site group on each call, once per filter creation.
      RepositoryItem[] siteItems = sitesView.executeQuery( allQuery );
      for ( RepositoryItem siteItem : siteItems ) {
        setOfSites.add( siteItem );
      }
    }
    catch ( RepositoryException re ) {
      // After an error the set holds only the items added before the failure.
      if ( this.isLoggingError() ) { this.logError( re ); }      
    }
    return setOfSites;    
  }


  /**
   * Check if the user is configured to have full access to every site group
   * in the repository.  If yes, then don't bother filtering the items
   * because there is nothing to filter.
   * 
   * @param pSiteGroupDescriptor  {@link atg.repository.RepositoryItemDescriptor}
   * 
   * @return true if full access, false otherwise.
   */
  protected boolean fullAccessToEverySiteGroup( 
                      RepositoryItemDescriptor pSiteGroupDescriptor )
  {
    // This is reached only from createFilterQuery, after the access info has been checked for
    // null.
    UserSiteAccessInformation info = getAssetManagerSiteAccessInfo().getUserSiteAccessInformation();
    // For example, with full access to 3 groups and 4 groups in the repository the result is
    // false, and the filter is built.
    if ( info.areAllSiteGroupsFullAccess() && 
        info.getAllFullAccessSiteGroups().size() == getAllSystemSiteGroups( pSiteGroupDescriptor ).size() ) {
      return true;
    }
    return false;
  }
  

  /**
   * Check if the user is configured to have access to every site group in the repository.
   * 
   * @param pSiteGroupDescriptor  {@link atg.repository.RepositoryItemDescriptor}
   * 
   * @return true if every site group is readable, false otherwise.
   */
  protected boolean canReadEverySiteGroup( 
                      RepositoryItemDescriptor pSiteGroupDescriptor )
  {
    // This is reached only from createFilterQuery, after the access info has been checked for
    // null.
    UserSiteAccessInformation info = getAssetManagerSiteAccessInfo().getUserSiteAccessInformation();
    // The read-only and full access counts are added together. For example, 2 read-only plus 1
    // full access against 3 repository groups returns true, and no filter is applied.
    if ( info.areAllSiteGroupsVisible() && 
        ( info.getAllReadOnlySiteGroups().size() + info.getAllFullAccessSiteGroups().size() ) == 
        getAllSystemSiteGroups( pSiteGroupDescriptor ).size() ) {
      return true;
    }
    return false;
  }


  /**
   * Site groups are filtered whenever multisite is on. There is no per-descriptor check here.
   */
  protected boolean isMultisiteEnabled( )
  { 
    if ( ServiceUtils.isMultisiteEnabled()) {
      return true;
    }
    return false;
  }  


}
