package atg.remote.assetmanager.find.model;

import atg.remote.assetmanager.toolbar.service.filters.Filter;
import atg.repository.Query;

import java.util.List;

/**
 * This class provides a serializable to hold user options for executing
 * a Find query.
 */
public class FindQueryOptionState  {
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindQueryOptionState.java#4 $$Change: 1179550 $";
  
  /**
   * The asset type that find results should show.
   */
  private SearchableTypeState mAssetType;

  public SearchableTypeState getAssetType()
  {
    return mAssetType;
  }

  public void setAssetType(SearchableTypeState pAssetType)
  {
    mAssetType = pAssetType;
  }

  private String mSiteFilterType;

  public String getSiteFilterType()
  {
    return mSiteFilterType;
  }

  public void setSiteFilterType(String pSiteFilterType)
  {
    mSiteFilterType = pSiteFilterType;
  }

  /**
   * Stored by reference. In toString, each entry prints through FindAssetState.toString as a
   * nested element.
   */
  private List<FindAssetState> mSelectedSites;

  public List<FindAssetState> getSelectedSites()
  {
    return mSelectedSites;
  }

  public void setSelectedSites(List<FindAssetState> pSelectedSites)
  {
    mSelectedSites = pSelectedSites;
  }
  

  private Filter mMenuFilter;

  public Filter getMenuFilter()
  {
    return mMenuFilter;
  }

  public void setMenuFilter(Filter pMenuFilter)
  {
    mMenuFilter = pMenuFilter;
  }

  
  private String mFilterAsYouTypeText;
  
  public String getFilterAsYouTypeText()
  {
    return mFilterAsYouTypeText;
  }

  public void setFilterAsYouTypeText(String pFilterAsYouTypeText)
  {
    mFilterAsYouTypeText = pFilterAsYouTypeText;
  }

  private String mDefaultQueryText;

  public String getDefaultQueryText()
  {
    return mDefaultQueryText;
  }

  public void setDefaultQueryText(String pDefaultQueryText)
  {
    mDefaultQueryText = pDefaultQueryText;
  }

  private boolean mMatchAllCriteria;
  
  public boolean isMatchAllCriteria()
  {
    return mMatchAllCriteria;
  }

  public void setMatchAllCriteria(boolean pMatchAllCriteria)
  {
    mMatchAllCriteria = pMatchAllCriteria;
  }

  /**
   * Defaults to 0 until set.
   */
  private int mStartingIndex;

  public int getStartingIndex()
  {
    return mStartingIndex;
  }

  public void setStartingIndex(int pStartingIndex)
  {
    mStartingIndex = pStartingIndex;
  }

  /**
   * The maximum number of results to return from the query. 
   */
  private int mPageSize = -1;

  /**
   * Defaults to -1 until set. toString prints the value as it is.
   */
  public int getPageSize()
  {
    return mPageSize;
  }

  public void setPageSize(int pPageSize)
  {
    mPageSize = pPageSize;
  }

  /**
   * The asset type that should be included in this find operation. This is 
   * based on the criteria and specific UI elements.
   */
  private String mAssetFilterKey;

  public String getAssetFilterKey()
  {
    return mAssetFilterKey;
  }

  public void setAssetFilterKey(String pAssetFilterKey)
  {
    mAssetFilterKey = pAssetFilterKey;
  }

  //-----------------------------------
  /**
   * The query that will further filter down the items returned from the query
   * created by the criteria in a Find Asset dialog.
   */
  private Query mContextualItemFilterQuery;

  /**
   * Neither this query nor the menu filter is written by toString.
   */
  public Query getContextualItemFilterQuery()
  {
    return mContextualItemFilterQuery;
  }

  public void setContextualItemFilterQuery(Query pContextualItemFilterQuery)
  {
    mContextualItemFilterQuery = pContextualItemFilterQuery;
  }

  
  /**
   * Returns the FindQueryOptionState as an XML string.
   * @param pIndent   the indentation prefix.
   */
  public String toString(String pIndent)
  {
    // The dump covers paging, match-all, site filter type, selected sites, filter text, default
    // query text, asset filter key and asset type.
    StringBuffer buf = new StringBuffer();
    buf.append(pIndent);
    buf.append("<" + "FindQueryOptions");
    buf.append(" " + "startingIndex");
    buf.append("=\"" + mStartingIndex + "\"");
    buf.append(" " + "pageSize");
    buf.append("=\"" + mPageSize + "\"");
    buf.append(" " + "matchAll");
    buf.append("=\"" + mMatchAllCriteria + "\"");
    buf.append(">");
    buf.append("<siteFilterType>");
    // A null value is written as the text null between the tags.
    buf.append(mSiteFilterType);
    buf.append("</siteFilterType>");

    if(mSelectedSites != null)
    {
      for(int i = 0; i < mSelectedSites.size(); i++) {
        buf.append("<selectedSite>");
        // Appending the object uses its toString, so each selected site appears as a
        // FindAssetState element inside selectedSite.
        buf.append(mSelectedSites.get(i));
        buf.append("</selectedSite>");
      }
    }

    buf.append("<filterText>");
    buf.append(mFilterAsYouTypeText);
    buf.append("</filterText>");

    buf.append("<defaultQueryText>");
    buf.append(mDefaultQueryText);
    buf.append("</defaultQueryText>");


    buf.append("<assetFilterKey>");
    buf.append(mAssetFilterKey);
    buf.append("</assetFilterKey>");

    buf.append("<assetType>");
    // Written as repositoryPath:repositoryItemType. When no asset type is set, the element is left
    // empty.
    if(mAssetType != null)
      buf.append(mAssetType.getRepositoryPath() + ":" + mAssetType.getRepositoryItemType());
    buf.append("</assetType>");

    buf.append("</FindQueryOptions>");
    return buf.toString();
  }

  /**
   * Returns the FindQueryOptionState as an XML string.
   */
  public String toString()
  {
    return toString("");
  }

}
