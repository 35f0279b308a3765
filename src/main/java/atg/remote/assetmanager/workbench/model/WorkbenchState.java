package atg.remote.assetmanager.workbench.model;

import atg.remote.assetmanager.common.model.ResultStateImpl;

import java.util.List;

/**
 * Workbench state.
 */
public class WorkbenchState
  extends ResultStateImpl
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/model/WorkbenchState.java#4 $$Change: 1179550 $";

  /** Tiles contained in this state. */
  private List<WorkbenchTileState> mTiles;

  /**
   * Get the tiles.
   *
   * @return the list of tiles.
   */
  public List<WorkbenchTileState> getTiles()
  {
    // Null until setTiles is called; the list is returned as stored, not copied.
    return mTiles;
  }

  /**
   * Set the tiles on the workbench.
   *
   * @param pTiles list of tiles.
   */
  public void setTiles(List<WorkbenchTileState> pTiles)
  {
    mTiles= pTiles;
  }

  /** Group by type by default. */
  private boolean mGroupByDefault= true;

  /**
   * Retrieve recommended value for default facility's group by value.
   */
  public boolean isGroupByDefault()
  {
    // Defaults to true, as do the confirm and link flags below: a fresh state groups by type, asks
    // before removing reports and allows link operations.
    return mGroupByDefault;
  }

  /**
   * Publish facility group by default as {@link #isGroupByDefault()}.
   */
  public void setGroupByDefault(boolean pGroupByDefault)
  {
    mGroupByDefault=  pGroupByDefault;
  }

  /** Whether or not to confirm before removing a report. */
  private boolean mConfirmBeforeRemovingReport= true;

  public boolean isConfirmBeforeRemovingReport()
  {
    return mConfirmBeforeRemovingReport;
  }

  public void setConfirmBeforeRemovingReport(boolean pConfirmBeforeRemovingReport)
  {
    mConfirmBeforeRemovingReport= pConfirmBeforeRemovingReport;
  }

  /** Whether or not to allow link operations on assets in workbench. */
  private boolean mAllowLinkOperations= true;

  public boolean isAllowLinkOperations()
  {
    return mAllowLinkOperations;
  }

  public void setAllowLinkOperations(boolean pAllowLinkOperations)
  {
    mAllowLinkOperations= pAllowLinkOperations;
  }
}
