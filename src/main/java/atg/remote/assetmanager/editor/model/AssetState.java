/*
 * Extends the descriptor state with data about one asset sent to the client: URI, id, display
 * name, last-modified date, preview image, status, flags, an icon, and the child types, parent
 * types and operations the asset allows. It also implements SimpleAsset. Previewable is inherited
 * and defaults to true, as do upToDate and enabled here, while transient defaults to false.
 */
package atg.remote.assetmanager.editor.model;

import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.toolbar.model.OperationState;

import java.util.Collection;

public class AssetState extends AssetDescriptorState implements SimpleAsset 
{
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/AssetState.java#4 $$Change: 1179550 $";
  
  private String mAssetURI;
  
  public void setAssetURI(String pAssetURI)
  {
    mAssetURI = pAssetURI;
  }
  
  public String getAssetURI()
  {
    return mAssetURI;
  }
  
  /**
   * Stored as a String and passed through unchanged. No date parsing or formatting happens in this
   * class.
   */
  private String mLastModifiedDate;
  
  public void setLastModifiedDate(String pLastModifiedDate) 
  {
    mLastModifiedDate = pLastModifiedDate;
  }
  
  public String getLastModifiedDate() 
  {
    return mLastModifiedDate;
  }
  
  private String mDisplayName;
  
  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }
  
  public String getDisplayName()
  {
    return mDisplayName;
  }
  
  private String mId;
  
  public void setId(String pId)
  {
    mId = pId;
  }
  
  public String getId()
  {
    return mId;
  }

  private String mPreviewImageURL;
  
  public void setPreviewImageURL(String pPreviewImageURL) 
  {
    mPreviewImageURL = pPreviewImageURL;
  }
  
  public String getPreviewImageURL() 
  {
    return mPreviewImageURL;
  }
  
  private String mStatus;
  
  public void setStatus(String pStatus) 
  {
    mStatus = pStatus;
  }
  
  public String getStatus() 
  {
    return mStatus;
  }
  
  private boolean mTransient;
  
  public void setTransient(boolean pTransient) 
  {
    mTransient = pTransient;
  }
  
  public boolean getTransient() 
  {
    return mTransient;
  }
  
  /**
   * Starts true, so a new state reports the asset as current until a setter says otherwise.
   */
  private boolean mUpToDate = true;

  public void setUpToDate(boolean pUpToDate)
  {
    mUpToDate = pUpToDate;
  }
  
  public boolean getUpToDate()
  {
    return mUpToDate;
  }
  
  /**
   * Also starts true, so an asset is enabled unless a setter explicitly disables it.
   */
  private boolean mEnabled = true;

   public void setEnabled(boolean pEnabled) 
   {
    mEnabled = pEnabled;
   }
  
   public boolean getEnabled() 
   {
     return mEnabled;
   }
    
   /**
    * Typed as Object, so any value can be stored. Callers must know what kind was placed here
    * before they cast it.
    */
   private Object mIcon;
  
   public void setIcon(Object pIcon)
   {
     mIcon = pIcon;
   }
  
   public Object getIcon()
   {
     return mIcon;
   }
  
   /**
    * Null means the value was never set, which is different from an empty collection. The setter
    * stores the caller's collection itself, so later changes to that collection show through here.
    */
   private Collection<String> mPossibleChildTypes = null;
   
   public void setPossibleChildTypes(Collection<String> pPossibleChildTypes)
   {
     mPossibleChildTypes = pPossibleChildTypes;
   }
   
   public Collection<String> getPossibleChildTypes()
   {
     return mPossibleChildTypes;
   }
  
   private Collection<String> mPossibleParentTypes = null;
   
   public void setPossibleParentTypes(Collection<String> pPossibleParentTypes)
   {
     mPossibleParentTypes = pPossibleParentTypes;
   }
      
   public Collection<String> getPossibleParentTypes()
   {
     return mPossibleParentTypes;
   }
   
   /**
    * Defaults to null like the type collections, and it is also stored by reference rather than
    * copied.
    */
   private Collection<OperationState> mPossibleOperations;
  
   public void setPossibleOperations(Collection<OperationState> pPossibleOperations)
   {
     mPossibleOperations = pPossibleOperations;
   }
   
   public Collection<OperationState> getPossibleOperations()
   {
     return mPossibleOperations;
   }
  
 
}
