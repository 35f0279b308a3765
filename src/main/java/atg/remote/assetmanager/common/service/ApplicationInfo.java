package atg.remote.assetmanager.common.service;

import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.selector.service.AssetNavigatorContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents information required on the server side of the AssetManager, such as the data which needs to be
 * preserved across requests.
 * 
 */
public class ApplicationInfo {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/ApplicationInfo.java#4 $$Change: 1179550 $";

  /*
   * Asset Editor Information
   */
  protected Map<String, AssetEditorInfo> mInfoPerAssetEditor = new HashMap<String, AssetEditorInfo>();

  /**
   * Replaces the whole map. Later add, get and remove calls act on the passed map itself, not on a
   * copy.
   */
  public void setInfoPerAssetEditor(Map<String, AssetEditorInfo> pInfoPerAssetEditor) {
    mInfoPerAssetEditor = pInfoPerAssetEditor;
  }

  /**
   * Returns the live map, so changes made through it are seen by getAssetEditorInfo.
   */
  public Map<String, AssetEditorInfo> getInfoPerAssetEditor() {
    return mInfoPerAssetEditor;
  }

  /*
   * Adds info to be maintained per AssetEditor
   */
  public void addAssetEditorInfo(String pAssetEditorId, AssetEditorInfo pAssetEditorInfo) {
    // A second put with the same id replaces the earlier info.
    mInfoPerAssetEditor.put(pAssetEditorId, pAssetEditorInfo);
  }

  public AssetEditorInfo getAssetEditorInfo(String pAssetEditorId) {
    // Returns null for an id that was never added.
    return mInfoPerAssetEditor.get(pAssetEditorId);
  }

  /*
   * AssetNavigator Dialog Information
   */
  protected Map<String, AssetNavigatorContext> mInfoPerAssetNavigatorContext = new HashMap<String, AssetNavigatorContext>();

  public void setInfoPerAssetNavigatorContext(Map<String, AssetNavigatorContext> pInfoPerAssetNavigatorContext) {
    mInfoPerAssetNavigatorContext = pInfoPerAssetNavigatorContext;
  }

  public Map<String, AssetNavigatorContext> getInfoPerAssetNavigatorContext() {
    return mInfoPerAssetNavigatorContext;
  }

  public void addAssetNavigatorContext(String pAssetNavigatorContextId, AssetNavigatorContext pAssetNavigatorContext) {
    mInfoPerAssetNavigatorContext.put(pAssetNavigatorContextId, pAssetNavigatorContext);
  }

  public void removeAssetNavigatorContext(String pAssetNavigatorContextId) {
    // Removing an id that is not present leaves the map unchanged.
    mInfoPerAssetNavigatorContext.remove(pAssetNavigatorContextId);
  }

  public AssetNavigatorContext getAssetNavigatorContext(String pAssetNavigatorContextId) {
    return mInfoPerAssetNavigatorContext.get(pAssetNavigatorContextId);
  }


  /**
   * A map, keyed by navigator context id, of the current navigator. It is possible to have multiple
   * navigators for a given item type. This map will return the current navigator to be used.
   * 
   * @beaninfo description: A map, keyed by navigator context id, of the current navigator to display for an
   *           item type.
   */
  protected Map<String, String> mInfoPerCurrentNavigatorName = new HashMap<String, String>();

  /**
   * A map, keyed by navigator context id, of the current navigator to display for an item type.
   * 
   * @return a map keyed by AssetNavigatorContext id of the current navigator for a given item type.
   */
  public Map<String, String> getInfoPerCurrentNavigatorName() {
    // Returns the live map. This class has no remove method, but callers can change entries
    // through the returned map.
    return this.mInfoPerCurrentNavigatorName;
  }

  /**
   * Add a mapping of the current navigator name for a given AssetNavigatorContext id.
   * 
   * @param pContextId the AssetNavigatorContext id
   * @param pCurrentNavigatorName the name of the current navigator
   */
  public void addCurrentNavigatorName(String pContextId, String pCurrentNavigatorName) {
    // Replaces any navigator name already stored for this context id.
    mInfoPerCurrentNavigatorName.put(pContextId, pCurrentNavigatorName);
  }

}
