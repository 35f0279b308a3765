package atg.remote.assetmanager.configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Settings of a find pane: the asset families and types that the pane does not search.
 */
public class FindPaneConfiguration
  extends ConfigurationBase
{
  //-------------------------------------
  // Property: removeAssets
  //-------------------------------------

  /**
   * Asset family id to the asset type ids removed from that family. An empty set, or one holding
   * "*", removes the whole family.
   */
  protected Map<String, Set<String>> mRemoveAssets = new HashMap<String, Set<String>>();

  /**
   * Asset family id to the asset type ids removed from that family.
   * @return the removed families and types
   */
  public Map<String, Set<String>> getRemoveAssets() {
    return mRemoveAssets;
  }

  /**
   * Sets the removed families and types.
   * @param pRemoveAssets asset family id to removed asset type ids
   */
  public void setRemoveAssets(Map<String, Set<String>> pRemoveAssets) {
    mRemoveAssets = pRemoveAssets;
  }
}
