package atg.remote.assetmanager.editor.service;

import atg.remote.assetmanager.common.service.MessageInfo;
import atg.remote.assetmanager.editor.model.AssetViewState;
import atg.remote.assetmanager.editor.model.AssetViewUpdate;
import atg.web.viewmapping.MappedItemView;

import java.util.List;

/** 
 * An interface that can be implemented by AssetViewService services which register handlers
 * for the views defined in asset editing modules.
 */
public interface AssetViewService 
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/AssetViewService.java#4 $$Change: 1179550 $";
  
  /**
   * Creates the <code>AssetViewState</code> object corresponding to the <code>MappedItemView</code>
   * and the particular index of the item being viewed.
   * 
   * @param pEditorInfo  - AssetEditorInfo
   * @param pMappedItemView - MappedItemView
   * @param pItemIndex      - index of item
   */  
  public AssetViewState createAssetViewState(AssetEditorInfo pEditorInfo, MappedItemView pMappedItemView, int pItemIndex);

  /**
   * Applies the changes described in AssetViewUpdate to the AssetEditorInfo
   * 
   * @param pEditorInfo        - AssetEditorInfo
   * @param pAssetViewUpdate   - updates to apply to AssetEditorInfo
   */  
  public boolean applyAssetViewUpdate(AssetEditorInfo pEditorInfo, AssetViewUpdate pAssetViewUpdate); 
  
  /**
   * Validates the model values of the AssetEditorInfo object associated with this Asset View.
   * 
   * @param pEditorInfo      - AssetEditorInfo
   * @param pAssetViewUpdate - updates to apply to AssetEditorInfo
   * 
   */  
  public void validateAssetView(AssetEditorInfo pEditorInfo, AssetViewUpdate pAssetViewUpdate);
  
  /**
   * Compares the model values of the AssetEditorInfo object associated with this AssetView
   * to the view updates specified in AssetViewUpdate.
   * 
   * @param pEditorInfo      - AssetEditorInfo
   * @param pAssetViewUpdate - updates to apply to AssetEditorInfo
   * 
   * @return boolean
   */  
  public boolean isModifiedAssetView(AssetEditorInfo pEditorInfo, AssetViewUpdate pAssetViewUpdate);
  
  /**
   * Add an error to the view's error messages
   * 
   * @param pErrorMessage - error as a String
   */  
  public void addError( String pErrorMessage);
  
  /**
   * Get view's error messages
   * 
   * @return List of error messages
   */  
  public List<MessageInfo> getErrors();
  
  /**
   * Determine if view has any errors. 
   * 
   * @return boolean true if has errors, false otherwise
   * 
   */  
  public boolean hasErrors();
  
  /**
   * Add a success message to the view's success messages
   * 
   * @param pSuccessMessage - success message as a String
   */  
  public void addSuccessMessage( String pSuccessMessage);
  
  /**
   * Get view's success messages
   * 
   * @return List of success messages
   */  
  public List<MessageInfo> getSuccessMessages();
  
  /**
   * Determine if view has any success messages. 
   * 
   * @return boolean true if has success messages, false otherwise
   * 
   */  
  public boolean hasSuccessMessages();
  
  /**
   * Clear messages from error, warning, success and information lists
   */
  public void clearMessages();
    
}
