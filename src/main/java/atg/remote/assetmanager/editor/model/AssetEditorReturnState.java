/*
 * Bundles what the editor controller sends back to the client: the editor state, an asset view,
 * and message groups for errors, warnings, successes and information. It also carries a flag
 * asking the client to trigger a cancel event. Every field is a plain property that starts null,
 * except the cancel flag, which starts false.
 */
package atg.remote.assetmanager.editor.model;

import atg.remote.assetmanager.common.model.MessageState;

/**
* The return object from the editor controller service(s).
*/
public class AssetEditorReturnState 
{
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/AssetEditorReturnState.java#4 $$Change: 1179550 $";
  
  private AssetEditorState mAssetEditorState;
  
  public void setAssetEditorState(AssetEditorState pAssetEditorState) 
  {
    mAssetEditorState = pAssetEditorState;
  }
  
  public AssetEditorState getAssetEditorState() 
  {
    return mAssetEditorState;
  }
  
  private AssetViewState mAssetViewState;
  
  public void setAssetViewState(AssetViewState pAssetViewState) 
  {
    mAssetViewState = pAssetViewState;
  }
  
  public AssetViewState getAssetViewState() 
  {
    return mAssetViewState;
  }
  
  /**
   * The four MessageState fields are independent, so any combination of them may be set on one
   * response. Each is null until set.
   */
  private MessageState mErrorState;
  
  public void setErrorState(MessageState pErrorState)
  {
    mErrorState = pErrorState; 
  }
  
  public MessageState getErrorState()
  {
    return mErrorState;
  }
  
  private MessageState mWarningState;
  
  public void setWarningState(MessageState pWarningState)
  {
    mWarningState = pWarningState; 
  }
  
  public MessageState getWarningState()
  {
    return mWarningState;
  }
  
  private MessageState mSuccessState;
  
  public void setSuccessState(MessageState pSuccessState)
  {
    mSuccessState = pSuccessState; 
  }
  
  public MessageState getSuccessState()
  {
    return mSuccessState;
  }

  private MessageState mInformationState;
  
  public void setInformationState(MessageState pInformationState)
  {
    mInformationState = pInformationState; 
  }
  
  public MessageState getInformationState()
  {
    return mInformationState;
  }  
  
    public AssetEditorReturnState()
  {
  }
  
  public AssetEditorReturnState(AssetEditorState pState)
  {
    if (pState != null && pState.getAsset() != null) {
    }
  }
  
  /**
   * This is a boxed Boolean that starts false. The setter accepts null, so getTriggerCancelEvent
   * can return null, and unboxing that value throws NullPointerException.
   */
  private Boolean mTriggerCancelEvent = false;
  
  public void setTriggerCancelEvent(Boolean pTriggerCancelEvent) 
  {
    mTriggerCancelEvent = pTriggerCancelEvent;
  }
  
  public Boolean getTriggerCancelEvent() 
  {
    return mTriggerCancelEvent;
  }
}
