/*
 * Snapshot of an open asset editor for the client. It holds the asset and its descriptor, the view
 * being shown (both by index and as a state object), the display names of the available views,
 * refresh details, and whether editing is direct. It only stores these values. Nothing here keeps
 * the index, the current view and the names list consistent with each other, so the code that
 * fills them must do so.
 */
package atg.remote.assetmanager.editor.model;

import atg.remote.assetmanager.common.model.RefreshInfo;

import java.util.ArrayList;
import java.util.List;

public class AssetEditorState 
{
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/AssetEditorState.java#4 $$Change: 1179550 $";
  
  private AssetState mAsset;
    
  public void setAsset(AssetState pAsset) 
  {
    mAsset = pAsset;
  }
  
  public AssetState getAsset() 
  {
    return mAsset;
  }  

  private AssetDescriptorState mAssetDescriptor;
  
  public void setAssetDescriptor(AssetDescriptorState pAssetDescriptor) 
  {
    mAssetDescriptor = pAssetDescriptor;
  }
  
  public AssetDescriptorState getAssetDescriptor() 
  {
    return mAssetDescriptor;
  }
  
  /**
   * A plain int that defaults to 0. It is not checked against the size of mViewDisplayNames or any
   * other list here.
   */
  private int mCurrentViewIndex;
  
  public void setCurrentViewIndex(int pCurrentViewIndex) 
  {
    mCurrentViewIndex = pCurrentViewIndex;
  }
    
  public int getCurrentViewIndex() 
  {
    return mCurrentViewIndex;
  }
  private AssetViewState mCurrentAssetView;
  
  public void setCurrentAssetView(AssetViewState pCurrentAssetView) 
  {
    mCurrentAssetView = pCurrentAssetView;
  }
    
  public AssetViewState getCurrentAssetView() 
  {
    return mCurrentAssetView;
  }
  
  /**
   * Starts as an empty list, so the getter returns a non-null list unless null is set. The list is
   * returned directly, so changes a caller makes to it change this state.
   */
  private List<String> mViewDisplayNames = new ArrayList<String>();
  
  public void setViewDisplayNames(List<String> pViewDisplayNames) 
  {
    mViewDisplayNames = pViewDisplayNames;
  }
  
  public List<String> getViewDisplayNames() 
  {
    return mViewDisplayNames;
  }
  
  private RefreshInfo mRefreshInfo;

  public void setRefreshInfo(RefreshInfo pRefreshInfo) 
  {
    mRefreshInfo = pRefreshInfo;
  }
  
  public RefreshInfo getRefreshInfo() 
  {
    return mRefreshInfo;
  }
  
  private boolean mEditingIsDirect;
  
  public boolean getEditingIsDirect() 
  {
    return mEditingIsDirect;
  }
    
  public void setEditingIsDirect(boolean pEditingIsDirect) 
  {
    mEditingIsDirect = pEditingIsDirect;
  }
}
