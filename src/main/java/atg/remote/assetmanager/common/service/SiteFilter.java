package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class that applies a {@link atg.repository.Query} to an item descriptor
 * matching the item ids against the sites the user is allowed to view,
 * as determined by the
 * {@link atg.remote.assetmanager.common.service.AssetManagerSiteAccessInfo}'s
 * {@link atg.remote.assetmanager.common.service.AssetManagerSiteAccessInfo#getVisibleSites}
 * method.
 */
public class SiteFilter
  extends GenericService 
  implements AssetFilterQuery
{
  
  //-------------------------------------
  // constants
  //-------------------------------------
  
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/SiteFilter.java#4 $$Change: 1179550 $";  
    
  /** key for full access replacement filter */
  public static String FULL_ACCESS_ONLY_KEY = "fullAccessOnly";


  //-------------------------------------
  // constructor
  //-------------------------------------
  
  /**
   * Constructor 
   */
  public SiteFilter()
  {
  }

  
  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------

  public Query getQuery( RepositoryItemDescriptor pItemDescriptor )
  {
    // Unlike the context membership filter, this matches the items' own ids, so it applies to the
    // site descriptor itself.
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
    Map<String, Query> filterMap = new HashMap<String, Query>();
    
    filterMap.put( FULL_ACCESS_ONLY_KEY,
                   createFilterQuery( pItemDescriptor, true ) );
    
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
  public Query createFilterQuery( 
                     RepositoryItemDescriptor pItemDescriptor,
                     boolean pFullAccessOnly ) 
  {
    // Only the global switch is checked, because site items are matched by id rather than by a
    // membership property.
    if ( !isMultisiteEnabled() ) { return null; }

    AssetManagerSiteAccessInfo siteAccessInfo = getAssetManagerSiteAccessInfo();
    if ( siteAccessInfo != null ) {
      //collect the ids of every site the user has access to
      Set filterSites = null;
      if ( pFullAccessOnly ) {
        // Full access to every site means the full access filter has nothing to exclude.
        if ( siteAccessInfo.areAllSitesFullAccess() ) { return null; }
        filterSites = siteAccessInfo.getFullAccessSites();
      }
      else {
        // Visibility of every site means no visibility filter is needed.
        if ( siteAccessInfo.areAllSitesVisible() ) { return null; }
        filterSites = siteAccessInfo.getVisibleSites();
      }
      Query filter = null;
      try {
        RepositoryView view = pItemDescriptor.getRepositoryView();
        QueryBuilder builder = view.getQueryBuilder();      
        // The unwrapped GSA descriptor is needed here to read the id property name.
        if ( filterSites.size() == 0 ) {
          //no allowed sites: query for a null id, which matches nothing
          String idPropName = 
            ServiceUtils.getUnwrappedGSAItemDescriptor( pItemDescriptor ).getIdProperty().getName();
          QueryExpression propexp = builder.createPropertyQueryExpression( idPropName );
          filter = builder.createIsNullQuery( propexp );
        }
        else {
          // The raw set is assumed to hold String site ids, since the array cast would fail
          // otherwise.
          String [] filterSitesArray = 
            (String []) filterSites.toArray( new String[ filterSites.size() ] );
          filter = builder.createIdMatchingQuery( filterSitesArray );
        }
      }
      catch ( RepositoryException re ) {
        if ( this.isLoggingError() ) { this.logError( re ); }      
        throw new IllegalStateException( re );
      }
      return filter;
    }
    // Without access info no filter is applied.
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

  
  protected boolean isMultisiteEnabled( )
  { 
    if ( (ServiceUtils.isMultisiteEnabled()) ) {
      return true;
    }
    return false;
  }


}
