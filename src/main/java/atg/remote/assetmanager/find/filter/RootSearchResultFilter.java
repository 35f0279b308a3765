package atg.remote.assetmanager.find.filter;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.find.model.SearchResultItemState;
import atg.remote.assetmanager.find.service.FindUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to filter out search results that have the same asset URI
 * as the roots of Asset Picker.
 */
public class RootSearchResultFilter extends GenericService
  implements SearchResultFilter
{
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/filter/RootSearchResultFilter.java#4 $$Change: 1179550 $";

  //---------------------------------------------------------
  /**
   * A query that is used to pick up roots of Asset Picker.  This query must
   * return root assets for each repository and asset type combination that is
   * used to search for assets.
   */
  private String mRootQuery;

  //---------------------------------------------------------
  /**
   * Returns a query that is used to pick up roots of Asset Picker.
   */
  public String getRootQuery()
  {
    return mRootQuery;
  }

  //---------------------------------------------------------
  /**
   * Sets a query that is used to pick up roots of Asset Picker.
   */
  public void setRootQuery(String pRootQuery)
  {
    mRootQuery = pRootQuery;
  }
  
  //---------------------------------------------------------
  /** 
   * Takes a list of SearchResultItemState objects as an argument and 
   * returns a list of SearchResultItemState objects as a result,
   * removing roots of Asset Picker from the list.
   * 
   * @param pResults list of SearchResultItemState objects
   * @return list of SearchResultItemState objects with roots of Asset Picker 
   *         removed
   * @see atg.remote.assetmanager.find.filter.SearchResultFilter#filterSearchResult
   */
  public List<SearchResultItemState> filterSearchResult 
    (List<SearchResultItemState> pResults)
  {
    // A null or empty list is returned as it is, and no root query is run.
    if(pResults == null || pResults.size() <= 0)
      return pResults;
    
    // The first item's repository path and asset type name are used to look up roots for the whole
    // list, so every item is compared against roots of that one repository and type.
    SearchResultItemState itemState = pResults.get(0);
    
    try
    {
      List<RepositoryItem> rootItems = 
        ServiceUtils.getRepositoryAssets(itemState.getRepositoryPath(), 
                                        itemState.getAssetTypeName(), 
                                        getRootQuery(), 
                                        0, 
                                        0);
      List<String> URIsToExclude = new ArrayList<String>();
      if(rootItems != null)
      {
        for(int i = 0; i < rootItems.size(); i++)
        {
          String uri = FindUtils.getAssetURI(rootItems.get(i));
          URIsToExclude.add(uri);
        }
      }
    
      List<SearchResultItemState> itemsToExclude = 
                                  new ArrayList<SearchResultItemState>();
      
      for(SearchResultItemState item : pResults)
      {
        // Matching is by equal asset URI strings. Every result whose URI is a root URI is removed,
        // including duplicates.
        if (URIsToExclude.contains(item.getAssetURI()))
          itemsToExclude.add(item);
      }
    
      // remove root items
      pResults.removeAll(itemsToExclude);
    }
    catch (RepositoryException e)
    {
      // A failed root lookup is logged and the results pass through unfiltered.
      if(isLoggingError())
        logError(e);
    }
    catch (AssetResolverException e)
    {
      if(isLoggingError())
        logError(e);
    }
    
    // The same list object that was passed in is returned, changed in place.
    return pResults;
  }

  //---------------------------------------------------------
  /** 
   * Takes SearchResultItemState object as an argument and 
   * returns true if SearchResultItemState object can be included in search result,
   * otherwise, false.  
   * 
   * @param pItem SearchResultItemState object
   * @return true if the SearchResultItemState is acceptable, otherwise, false
   * @see atg.remote.assetmanager.find.filter.SearchResultFilter#acceptItem
   */
  public boolean acceptItem(SearchResultItemState pItem)
  {
    SearchResultItemState itemState = pItem;
    
    try
    {
      List<RepositoryItem> rootItems =
        ServiceUtils.getRepositoryAssets(itemState.getRepositoryPath(), 
                                        itemState.getAssetTypeName(), 
                                        getRootQuery(), 
                                        0, 
                                        0);
      // With no roots found, the item is always accepted.
      if(rootItems == null)
        return true;
       
      for(int i = 0; i < rootItems.size(); i++)
      {
        String uri = FindUtils.getAssetURI(rootItems.get(i));
        // pItem and its asset URI must be non-null, since equals is called on that URI.
        if (itemState.getAssetURI().equals(uri))
          return false;
      }
    }
    catch (RepositoryException e)
    {
      // A failed root lookup is logged and the item is accepted.
      if(isLoggingError())
        logError(e);
    }
    catch (AssetResolverException e)
    {
      if(isLoggingError())
        logError(e);
    }
    
    return true;
  }
}
