package atg.remote.assetmanager.selector.service;

import atg.remote.assetmanager.toolbar.service.ToolbarContingentContext;

/**
 * The manager is kept as the inherited toolbar contingent, so toolbar code and navigator code
 * share the same object.
 */
public abstract class AssetNavigatorContext
  extends ToolbarContingentContext {

  public static final String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/service/AssetNavigatorContext.java#4 $$Change: 1179550 $";

  private String mAssetNavigatorContextId;


  /**
   * Construct a new asset navigator context.
   *
   * @param pAssetNavigatorContextId an id for the context
   * @param pManager the asset navigator manager to associate with the context
   */
  public AssetNavigatorContext(String pAssetNavigatorContextId,
                         AssetNavigatorManager pManager) {
    mAssetNavigatorContextId = pAssetNavigatorContextId;
    setToolbarContingent(pManager);
  }

  /**
   * Return the ID of the current asset navigator context.
   *
   * @return the ID of the asset navigator context
   */
  public String getAssetNavigatorContextId() {
    return mAssetNavigatorContextId;
  }

  /**
   * Return the Asset Navigator Manager for this context.
   * @return the current ToolbarContingent for the context
   *
   */
  public AssetNavigatorManager getAssetNavigatorManager() {
    // This cast holds only while the contingent is the manager set in the constructor. Any other
    // contingent type throws ClassCastException.
    return (AssetNavigatorManager)getToolbarContingent();
  }
}
