package atg.remote.assetmanager.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to hold information used to refresh the client.
 */

public class RefreshInfo
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/RefreshInfo.java#4 $$Change: 1179550 $";

  public RefreshInfo()
  {
  }

  /**
   * Keyed by asset path, for example "/File/app.properties". Null until first read or set.
   */
  private Map<String, AssetChangeDetails> mAssetChangeDetailsMap;

  /**
   * @param pAssetChangeDetailsMap the change details keyed by asset path
   */
  public void setAssetChangeDetailsMap(Map<String, AssetChangeDetails> pAssetChangeDetailsMap)
  {
    mAssetChangeDetailsMap = pAssetChangeDetailsMap;
  }

  /**
   * @return the change details keyed by asset path, created empty if not set
   */
  public Map<String, AssetChangeDetails> getAssetChangeDetailsMap()
  {
    // Lazy creation means the getter never returns null, even after
    // setAssetChangeDetailsMap(null), so callers can put entries straight into the returned map.
    if (mAssetChangeDetailsMap == null)
    {
      mAssetChangeDetailsMap = new HashMap<String, AssetChangeDetails>();
    }
    return mAssetChangeDetailsMap;
  }

  /**
   * Defaults to false, so a new RefreshInfo asks for no full refresh.
   */
  private boolean mNeedFullRefresh = false;

  public void setNeedFullRefresh(boolean pNeedFullRefresh)
  {
    mNeedFullRefresh = pNeedFullRefresh;
  }

  public boolean getNeedFullRefresh()
  {
    return mNeedFullRefresh;
  }
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.RefreshInfo.png
  hide empty methods
  hide empty attributes
  class RefreshInfo
  class AssetChangeDetails
  RefreshInfo o-down- "n" AssetChangeDetails
  
  RefreshInfo : //Map// containing details on resources that have changed during an operation.
  RefreshInfo : //needFullRefresh// denotes whether a full refresh is needed on the client-side.
@enduml*/
