package atg.remote.assetmanager.toolbar.beans;

/**
 * Where a toolbar element applies: an asset area and a pane id. A null value stands for any
 * area or any pane.
 */
public class ToolbarScope
{
  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mAssetArea;

  String mPaneId;


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public String getAssetArea()
  {
    return mAssetArea;
  }

  public void setAssetArea( String pAssetArea )
  {
    mAssetArea = pAssetArea;
  }

  public String getPaneId()
  {
    return mPaneId;
  }

  public void setPaneId( String pPaneId )
  {
    mPaneId = pPaneId;
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------

  @Override
  public String toString()
  {
    return getClass().getName() + "(assetArea: " + getAssetArea() + "  paneId: " + getPaneId() + "  )"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
