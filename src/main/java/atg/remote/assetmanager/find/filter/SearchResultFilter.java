package atg.remote.assetmanager.find.filter;

import atg.remote.assetmanager.find.model.SearchResultItemState;

import java.util.List;

/**
 * This interface is used to filter search results that Asset Manager displays.
 */
public interface SearchResultFilter 
{
  /**
   * In RootSearchResultFilter, both methods exclude by the same rule, an asset URI matching a
   * root. The list method changes the list it is given and returns that same object.
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/filter/SearchResultFilter.java#4 $$Change: 1179550 $";
  
  //---------------------------------------------------------
  /** 
   * Takes a list of SearchResultItemState objects as an argument and 
   * returns a list of SearchResultItemState objects as a result.
   * 
   * @param pResults list of SearchResultItemState objects that need to be filtered.
   * @return list of SearchResultItemState objects after filtered.
   */
  List<SearchResultItemState> filterSearchResult (List<SearchResultItemState> pResults);
  
  //---------------------------------------------------------
  /** 
   * Takes SearchResultItemState object as an argument and 
   * returns true if SearchResultItemState object can be included in search result,
   * otherwise, false.
   * 
   * @param pItem SearchResultItemState object
   * @return true if the SearchResultItemState is acceptable, otherwise, false
   */
  boolean acceptItem(SearchResultItemState pItem);
}
