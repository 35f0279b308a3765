package atg.remote.assetmanager.common.model;

import java.util.List;

/**
 * A list collection of assets.
 * 
 */
public class AssetListPage
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/AssetListPage.java#4 $$Change: 1179550 $";

  /**
   * All three fields are null until set, so unboxing getTotalCount or getIndex into an int throws
   * NullPointerException on an unfilled page.
   */
  private Integer mTotalCount;

  public void setTotalCount(Integer pTotalCount)
  {
    mTotalCount = pTotalCount;
  }

  public Integer getTotalCount()
  {
    return mTotalCount;
  }

  /**
   * Offset of the first item within the whole result. With index 40 and 20 items, this page covers
   * positions 40 to 59 of totalCount.
   */
  private Integer mIndex;

  public void setIndex(Integer pIndex)
  {
    mIndex = pIndex;
  }

  public Integer getIndex()
  {
    return mIndex;
  }

  private List<SimpleAsset> mItems;

  public void setItems(List<SimpleAsset> pItems)
  {
    mItems = pItems;
  }

  public List<SimpleAsset> getItems()
  {
    return mItems;
  }

}

/*@startuml doc-files/atg.remote.assetmanager.common.model.AssetListPage.png
  hide empty methods
  hide empty attributes
  class AssetListPage
  interface SimpleAsset
  AssetListPage o-down- "n" SimpleAsset
  AssetListPage : //totalCount (The total number of assets)//
  AssetListPage : //index (The offset of the first element relative to the total number of assets)//
  AssetListPage : //items (An array of assets {@link SimpleAsset} representing the assets for this page)//
@enduml*/
