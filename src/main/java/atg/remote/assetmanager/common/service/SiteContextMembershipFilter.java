package atg.remote.assetmanager.common.service;

import atg.multisite.SiteMembershipManager;
import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class that applies a {@link atg.repository.Query} to any item descriptor
 * with a context membership property to only return results to the user
 * which are in an allowed site.  An item is considered allowed if it has
 * any site membership with a 'readonly' or 'full' access level, or no
 * site membership at all.
 */
public class SiteContextMembershipFilter 
  extends GenericService
  implements AssetFilterQuery
{
  
  //-------------------------------------
  // constants
  //-------------------------------------
  
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/SiteContextMembershipFilter.java#4 $$Change: 1179550 $";  
    
  /** key for full access replacement filter */
  public static String FULL_ACCESS_ONLY_KEY = "fullAccessOnly";

  //-------------------------------------
  // constructor
  //-------------------------------------
  
  /**
   * Constructor 
   */
  public SiteContextMembershipFilter() {}


  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------

  public Query getQuery(RepositoryItemDescriptor pItemDescriptor)
  {
    // The normal filter returns items in readable or full access sites. A null result means no
    // restriction is applied.
    return createContextFilterQuery( pItemDescriptor, false );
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
    // A new map is built on each call. Its single value may be null when no full access
    // restriction is needed.
    Map<String, Query> filterMap = new HashMap<String, Query>();
    
    filterMap.put( FULL_ACCESS_ONLY_KEY,
                   createContextFilterQuery( pItemDescriptor, true ) );
    
    return filterMap;
  }

  
  //---------------------------------------------------------------------------
  // query methods
  //---------------------------------------------------------------------------
  
  /** 
   * Creates the query used to filter the site in which the asset resides.
   * 
   * @param pItemDescriptor  {@link atg.repository.RepositoryItemDescriptor}
   * @param pFullAccessOnly  whether this is a replacement 'full access only' filter
   * 
   * @return Query filter for searches.
   */
  public Query createContextFilterQuery( RepositoryItemDescriptor pItemDescriptor,
                                         boolean pFullAccessOnly ) 
  {
    // Returns null, meaning no filter, for descriptors without a context membership property or
    // when there is no access info.
    if ( !isMultisiteEnabled( pItemDescriptor ) ) { return null; }
    AssetManagerSiteAccessInfo siteAccessInfo = getAssetManagerSiteAccessInfo();
    if ( siteAccessInfo == null ) { return null; }

    SiteMembershipManager siteMembershipManager = 
      SiteMembershipManager.getSiteMembershipManager();

    // Decides whether the membership property holds plain site ids or typed membership ids.
    boolean isMultiTypeEnabled = siteMembershipManager.isMultiItemTypeMembershipsEnabled();

    //add site ids and memberships for every site the user has access
    Set filterIds = new HashSet();
    // In multi-type mode the property stores membership ids, so site memberships and site group
    // memberships with a qualifying member are both collected. Otherwise the set is replaced by
    // the plain site id set from the access info.
    if ( pFullAccessOnly ) {
      // Full access to every site makes the full access filter unnecessary.
      if ( siteAccessInfo.areAllSitesFullAccess() ) { return null; }
      if ( isMultiTypeEnabled ) {
        filterIds.addAll( siteAccessInfo.getAllFullAccessSiteMemberships() );
        filterIds.addAll( siteAccessInfo.getAllSiteGroupMembershipsWithFullAccessMember() );
      }
      else { filterIds = siteAccessInfo.getFullAccessSites(); }
    }
    else {
      // Visibility of every site makes the normal filter unnecessary.
      if ( siteAccessInfo.areAllSitesVisible() ) { return null; }
      if ( isMultiTypeEnabled ) {
        filterIds.addAll( siteAccessInfo.getReadOnlyAndFullAccessSiteMemberships() );
        filterIds.addAll( siteAccessInfo.getAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember() );
      }
      else { filterIds = siteAccessInfo.getVisibleSites(); }
    }

    Query filter = null;
    try {
      RepositoryView view = pItemDescriptor.getRepositoryView();
      QueryBuilder builder = view.getQueryBuilder();      
      RepositoryPropertyDescriptor propDesc = pItemDescriptor.getContextMembershipProperty();
      String contextPropertyName = propDesc.getName();
      QueryExpression propexp = builder.createPropertyQueryExpression( contextPropertyName );
      // An empty id set still yields a query, matching only items with no membership through the
      // null clause below.
      QueryExpression idexp = builder.createConstantQueryExpression( filterIds );
      //match items in an allowed site or without any membership
      Query[] filters = new Query[2];
      // Matches an item if any one of its memberships is in the allowed set. For example,
      // memberships in sites A and B with only B allowed still match.
      filters[0] = builder.createIncludesAnyQuery( propexp, idexp );
      // Items with no membership at all are always allowed.
      filters[1] = builder.createIsNullQuery( propexp );
      filter = builder.createOrQuery( filters );
    } 
    catch ( RepositoryException re ) {
      // The error is logged and null is returned.
      if ( this.isLoggingError() ) { this.logError( re ); }
    }
    return filter;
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

  
  protected boolean isMultisiteEnabled( RepositoryItemDescriptor pItemDescriptor )
  { 
    if ( (ServiceUtils.isMultisiteEnabled() &&
          pItemDescriptor.isContextMembershipEnabled() ) ) {
      return true;
    }
    return false;
  }
    
}
