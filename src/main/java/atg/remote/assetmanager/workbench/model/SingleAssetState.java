/*
 * Mutable bean describing one asset tile on the workbench. It holds the tile and asset identity,
 * display data (name, icon, preview image, status, type, repository path) and progress. It also
 * holds the parent and child types and operations allowed for the asset and the renderer class
 * that draws it. Every accessor stores or returns the value as given, with no copying or checks.
 * Tile id, progress, renderer class name and possible operations satisfy WorkbenchTileState.
 * Read-only defaults to true, so a tile is not editable unless setReadOnly(false) is called.
 */
package atg.remote.assetmanager.workbench.model;

import atg.remote.assetmanager.common.model.Progress;
import atg.remote.assetmanager.toolbar.model.OperationState;

import java.util.Collection;

/**
 * State describing working asset with associated state information.
 */
public class SingleAssetState
    implements WorkbenchTileState
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/model/SingleAssetState.java#4 $$Change: 1179550 $";

  /**
   * Tile identity required by WorkbenchTileState, kept separate from mAssetId and mAssetURI, which
   * name the asset the tile shows.
   */
  private String mTileId;
  private Progress mProgress;
  private String mAssetURI;
  private String mAssetId;
  private String mIcon;
  private String mPreviewImageURL;
  private String mDisplayName;
  /**
   * Free-form status text; nothing here limits its values.
   */
  private String mStatus;
  public void setTileId(String pTileId)
  {
    mTileId= pTileId;
  }

  public String getTileId()
  {
    return mTileId;
  }


  public Progress getProgress()
  {
    return mProgress;
  }

  public void setProgress(Progress pProgress)
  {
    mProgress= pProgress;
  }

  public void setAssetURI(String pAssetURI)
  {
    mAssetURI= pAssetURI;
  }

  public String getAssetURI()
  {
    return mAssetURI;
  }

  public String getAssetId() {
      return mAssetId;
  }

  public void setAssetId(String pAssetId) {
      this.mAssetId = pAssetId;
  }


  public void setIcon(String pIcon) {
    this.mIcon = pIcon;
    }

  public String getIcon() {
      return mIcon;
    }

  public void setPreviewImageURL(String pPreviewImageURL) {
    this.mPreviewImageURL = pPreviewImageURL;
    }

  public String getPreviewImageURL() {
      return mPreviewImageURL;
    }

  public String getDisplayName() {
      return mDisplayName;
  }

  public void setDisplayName(String pDisplayName) {
      this.mDisplayName = pDisplayName;
  }
  public String getStatus() {
      return mStatus;
  }

  public void setStatus(String pStatus) {
      this.mStatus = pStatus;
  }

    /**
     * Defaults to true, so a newly built state stays read-only until a caller turns editing on.
     */
    private boolean mReadOnly= true;
    private String mType;

    /**
     * True if the asset should not be editable.
     */
    public boolean isReadOnly()
    {
      return mReadOnly;
    }

    /**
     * Sets the readonly status.
     */
    public void setReadOnly(boolean pReadOnly)
    {
      mReadOnly= pReadOnly;
    }

    /**
     * Publish type of asset.
     */
    public void setType(String pType)
    {
        mType= pType;
    }

    /**
     * Retrieve asset type as {@link #setType}.
     */
    public String getType()
    {
        return mType;
    }

    /**
     * Null until set, so callers reading the parent types must allow for null.
     */
    private Collection<String> mPossibleParentTypes= null;

    /**
     * Publish possible parent asset types.
     */
    public void setPossibleParentTypes(Collection<String> pPossibleParentTypes)
    {
        mPossibleParentTypes= pPossibleParentTypes;
    }

    /**
     * Retrieve possible parent asset types as {@link #setPossibleParentTypes}.
     */
    public Collection<String> getPossibleParentTypes()
    {
        return mPossibleParentTypes;
    }

    /**
     * Null until set, like the parent types.
     */
    private Collection<String> mPossibleChildTypes= null;
    /**
     * Unset until setPossibleOperations is called, so getPossibleOperations may return null.
     */
    private Collection<OperationState> mPossibleOperations;
    /**
     * Name of the renderer class, stored as plain text and not resolved or checked here.
     */
    private String mRendererClassName;

    /**
     * Publish possible child asset types.
     */
    public void setPossibleChildTypes(Collection<String> pPossibleChildTypes)
    {
        mPossibleChildTypes= pPossibleChildTypes;
    }

    /**
     * Retrieve possible child asset types as {@link #setPossibleChildTypes}.
     */
    public Collection<String> getPossibleChildTypes()
    {
        return mPossibleChildTypes;
    }

    /**
     * {@inheritDoc}
     */
    public void setPossibleOperations(
            Collection<OperationState> pPossibleOperations)
    {
        mPossibleOperations= pPossibleOperations;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<OperationState> getPossibleOperations()
    {
        return mPossibleOperations;
    }

    /**
     * {@inheritDoc}
     */
    public String getRendererClassName()
    {
        return mRendererClassName;
    }

    /**
     * {@inheritDoc}
     */
    public void setRendererClassName(String pRendererClassName)
    {
        mRendererClassName= pRendererClassName;
    }

    /**
     * Null until set.
     */
    private String mRepositoryPath= null;

    /**
     * Retrieve string representation of repository path of asset.
     */
    public String getRepositoryPath()
    {
        return mRepositoryPath;
    }

    /**
     * Publish string representation of repository path of asset.
     */
    public void setRepositoryPath(String pRepositoryPath)
    {
        mRepositoryPath= pRepositoryPath;
    }
}
