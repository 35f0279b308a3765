package atg.remote.assetmanager.common.model;

import atg.remote.controlcenter.model.ApplicationState;

import java.util.HashMap;
import java.util.Map;

public class AssetManagerState extends ApplicationState
{

  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/model/AssetManagerState.java#4 $$Change: 1179550 $";

  private Map<String, Object> mProperties = new HashMap<String, Object>();

  public Map<String, Object> getProperties()
  {
    return mProperties;
  }
  
  public void setProperties(Map<String, Object> pProperties)
  {
    mProperties = pProperties;
  }

  /**
   * Pane states keyed by a string, starting empty. A map set through setPanes must be a HashMap,
   * or clone throws ClassCastException.
   */
  private Map<String, AssetManagerPaneState> mPanes = new HashMap<String, AssetManagerPaneState>();

  public Map<String, AssetManagerPaneState> getPanes()
  {
    return mPanes;
  }
  
  public void setPanes(Map<String, AssetManagerPaneState> pPanes)
  {
    mPanes = pPanes;
  }

  private boolean mPreviewEnabled = true;

  public boolean isPreviewEnabled()
  {
    return mPreviewEnabled;
  }

  public void setPreviewEnabled(boolean pPreviewEnabled)
  {
    mPreviewEnabled = pPreviewEnabled;
  }
 
  /**
   * Create a copy of the state with its own panes map.
   *  
   * @throws CloneNotSupportedException if the cloning is failed
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Only the panes map is replaced. The properties map and every AssetManagerPaneState value
    // stay shared, so adding a pane to the copy is independent but editing a pane is not.
    AssetManagerState result = (AssetManagerState) super.clone();
    
    if( mPanes != null){
      // copy the panes map
      result.mPanes =(HashMap<String, AssetManagerPaneState>)((HashMap<String, AssetManagerPaneState>)mPanes).clone();
    }
    
    return result;
  }
}

/*@startuml doc-files/atg.remote.assetmanager.common.model.AssetManagerState.png
  hide empty methods
  hide empty attributes
  class AssetManagerState
  class AssetManagerPaneState
  AssetManagerState o-down- "n" AssetManagerPaneState
  
  AssetManagerState : Map<String, Object> properties
  AssetManagerState : Map<String, AssetManagerPaneState> panes
  AssetManagerState : boolean previewEnabled
  AssetManagerPaneState : Map<String, Object> properties
@enduml*/
