/*
 * Describes one step of workbench changes as three tile lists (ids of deleted tiles, updated
 * tiles, created tiles) plus the id of the tile used as the insertion point. These sit on top of
 * the result data inherited from ResultStateImpl. All fields are plain references, null until set.
 */
package atg.remote.assetmanager.workbench.model;

import atg.remote.assetmanager.common.model.ResultStateImpl;

import java.util.List;

/**
 * The changes on the workbench to apply at a specific step.
 */
public class WorkbenchChangeState
  extends ResultStateImpl
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/model/WorkbenchChangeState.java#4 $$Change: 1179550 $";
    /**
     * Deleted tiles are named by id only, while updated and created tiles carry full
     * WorkbenchTileState objects.
     */
    private List<String> mDeletedTileIds;
    private List<WorkbenchTileState> mUpdatedTiles;
    private List<WorkbenchTileState> mCreatedTiles;
    /**
     * Stored as given; nothing here checks that it names a tile in the lists.
     */
    private String mInsertionTileId;
  public void setDeletedTileIds(List<String> pDeletedTileIds)
  {
    mDeletedTileIds= pDeletedTileIds;
  }

  public List<String> getDeletedTileIds()
  {
    return mDeletedTileIds;
  }

  public void setUpdatedTiles(List<WorkbenchTileState> pUpdatedTiles)
  {
    mUpdatedTiles= pUpdatedTiles;
  }

  public List<WorkbenchTileState> getUpdatedTiles()
  {
    return mUpdatedTiles;
  }

  public void setCreatedTiles(List<WorkbenchTileState> pCreatedTiles)
  {
    mCreatedTiles= pCreatedTiles;
  }

  public List<WorkbenchTileState> getCreatedTiles()
  {
    return mCreatedTiles;
  }

  public String getInsertionTileId() {
    return mInsertionTileId;
  }

  public void setInsertionTileId(String pInsertionTileId) {
    this.mInsertionTileId = pInsertionTileId;
  }
}
