package atg.remote.assetmanager.selector.service;

import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.selector.model.AssetNavigatorState;
import atg.remote.assetmanager.selector.model.AssetSelectorState;

/**
 * Builds the navigator state for the items in an asset selector state.
 */
public interface AssetNavigatorStateFactory {


  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/AssetNavigatorStateFactory.java#4 $$Change: 1179550 $";

  /**
   * Generate the AssetNavigatorState for the given asset selector state and
   * toolbar configuration.
   */
  public AssetNavigatorState getAssetNavigatorState(AssetSelectorState pAssetSelectorState, ToolbarConfiguration pConfig);
  
  /**
   * Indicates whether or not the receiver can generate a navigator which will
   * engage the items in the asset selector state object.
   *
   * <p>Returns true if the navigator can handle the state, false otherwise.
   *
   * @param pAssetSelectorState The state for which we want to generate an AssetNavigatorState
   * @return true if the receiver can possibly generate an AssetNavigatorState
   */
  public boolean isAssetNavigatorPossible(AssetSelectorState pAssetSelectorState);
}
