package atg.remote.assetmanager.workbench.model;

import atg.remote.assetmanager.common.model.Progress;
import atg.remote.assetmanager.toolbar.model.OperationState;

import java.util.Collection;

/**
 * State describing a single tile on the Workbench.
 * Classes with other specific info should implement this.
 */
public interface WorkbenchTileState
{
  /**
   * Interface fields are implicitly public, static and final, so this is one constant shared by
   * all implementations.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/model/WorkbenchTileState.java#4 $$Change: 1179550 $";

  /**
   * Uniquely identify the tile.
   */
  void setTileId(String pTileId);

  /**
   * Get the unique tile identifier.
   *@return the tileId.
   */
  String getTileId();

  /**
   * Return progress on associated work.
   */
  Progress getProgress();
  /**
   * Implementations may return null before this is called; SingleAssetState does.
   */
  void setProgress(Progress pProgress);

  /**
   * Return class name of the corresponding UI renderer.
   */
  String getRendererClassName();
  void setRendererClassName(String pRendererClassName);

  void setPossibleOperations(Collection<OperationState> pPossibleOperations);
  Collection<OperationState> getPossibleOperations();

}
