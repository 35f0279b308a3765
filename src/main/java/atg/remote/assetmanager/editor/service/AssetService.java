package atg.remote.assetmanager.editor.service;

import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.service.MessageInfo;
import atg.remote.assetmanager.editor.model.AssetDescriptorState;
import atg.remote.assetmanager.editor.model.AssetState;

import java.util.Collection;
import java.util.List;

/**
 * Interface to manage the retrieval and update of an asset.
 */
public interface AssetService {
  //----------------------------------------
  /**
   * Class version string
   * @beaninfo hidden:true
   **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/AssetService.java#4 $$Change: 1179550 $";

  /**
   * Create an AssetState object.
   * @param pEditorInfo - AssetEditorInfo of asset to create state from.
   * @return AssetState for this asset.
   */
  AssetState createAssetState(AssetEditorInfo pEditorInfo);

  /**
   * Create an AssetDescriptorState object.
   * @param pEditorInfo - AssetEditorInfo of asset to create state from.
   * @return AssetDescriptorState for this asset.
   */
  AssetDescriptorState createAssetDescriptorState(AssetEditorInfo pEditorInfo);

  /**
   * Create a new asset in the asset container.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pContainerPath - path to asset container
   * @param pTypeName - the asset type
   * @param pParentAssetURI - parent asset URI for linking the created asset
   * @param pLinkPropertyName - property name on the parent asset for linking the created asset
   * @param pReverseLink - whether the link is forward or reverse
   */
  void createAsset(AssetEditorInfo pEditorInfo, String pContainerPath,
                   String pTypeName, String pParentAssetURI,
                   String pLinkPropertyName, boolean pReverseLink);

  /**
   * Create a new asset in the asset container.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pPropertyUpdates - optional List of PropertyUpdate objects.
   */
  void addAsset(AssetEditorInfo pEditorInfo, Collection pPropertyUpdates);

  /**
   * Sync up the asset and the user's current session context.
   * Does nothing if the user doesn't have a current project.
   *
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   */
  void linkAsset(AssetEditorInfo pEditorInfo);

  /**
   * Update the asset.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pPropertyUpdates - optional List of PropertyUpdate objects.
   */
  void updateAsset(AssetEditorInfo pEditorInfo, Collection pPropertyUpdates);

  /**
   * Validate an asset before applying the update.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pPropertyUpdates - optional List of PropertyUpdate objects.
   */
  void validateUpdateAsset(AssetEditorInfo pEditorInfo, Collection pPropertyUpdates);

  /**
   * Validate a new asset before creating it.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pPropertyUpdates - optional List of PropertyUpdate objects.
   */
  void validateNewAsset(AssetEditorInfo pEditorInfo, Collection pPropertyUpdates);

  /**
   * Validate an asset before retrieving it.
   * @param pEditorInfo - AssetEditorInfo of asset being retrieved.
   */
  void validateGetAsset(AssetEditorInfo pEditorInfo);

  /**
   * Is the asset modified in the asset container.
   * @param pEditorInfo - AssetEditorInfo of asset being editing.
   * @param pPropertyUpdates - optional List of PropertyUpdate objects.
   */
  boolean isModifiedAsset(AssetEditorInfo pEditorInfo, Collection pPropertyUpdates);

  /**
   * Is the asset locked in the context of the user's current project
   * in asset container.
   * @param pEditorInfo - AssetEditorInfo of asset being editing.
   */
  boolean isLockedAsset(AssetEditorInfo pEditorInfo);

  /**
   * Get the last modified date for the asset.
   * @param pEditorInfo - AssetEditorInfo of asset being editing.
   * @return the last modified date for the asset.
   */
  String getLastModifiedDate(AssetEditorInfo pEditorInfo);

  /**
   * Get the asset version string.
   * @param pEditorInfo - AssetEditorInfo of asset being editing.
   * @return the asset version string.
   */
  String getAssetVersionString(AssetEditorInfo pEditorInfo);

  /**
   * Is there an asset version conflict?
   * @param pEditorInfo
   * @return true or false
   */
  boolean isAssetVersionConflict(AssetEditorInfo pEditorInfo);

  /**
   * Clear various caches which could slow down a save operation, as well
   * as those that may contain stale data.
   * @param pEditorInfo - AssetEditorInfo.
   */
  void clear(AssetEditorInfo pEditorInfo);

  /**
   * Create AssetServiceData.
   * @return auxiliary data associated with the service.
   */
  Object createAssetServiceData();

  /**
   * Add an error message without a field key, a message is added to the message state
   * that is associated with the panel.
   * @param pText - text of the message
   */
  void addError(String pText);

  /**
   * Add an error message associated with a field key using the expression resolver, if available, to build
   * the message text. Will try to match the message key name to a I18N resource in the resource bundle if
   * one is specified, otherwise uses the key name as the message display name. When more information is needed
   * to build the pMessage use addError(pMessageKey, pMessage, pMessageDisplayName).
   * @param pMessageKey - text of the message.
   * @param pMessage - message details.
   */
  void addError(String pMessageKey, String pMessage);

  /**
   * Add an error message associated with a field key.
   * @param pMessageKey - key for the property that the error message represents
   * @param pMessage - the message text
   * @param pMessageDisplayName - name of property as it should appear to user, or name of I18N resource.
   */
  void addError(String pMessageKey, String pMessage, String pMessageDisplayName);

  /**
   * Get error messages.
   * @return a List of MessageInfo objects.
   */
  List<MessageInfo> getErrors();

  /**
   * Has error messages.
   * @return true if there are error messages.
   */
  boolean hasErrors();

  /**
   * Add a warning message without a field key, a message is added to the message state
   * that is associated with the panel.
   * @param pText - text of the message
   */
  void addWarning(String pText);

  /**
   * Add a warning message associated with a field key using the expression resolver, if available, to build
   * the message text.
   * @param pMessageKey - name of property.
   * @param pMessage - message details.
   */
  void addWarning(String pMessageKey, String pMessage);

  /**
   * Get warning messages.
   * @return a List of MessageInfo objects.
   */
  List<MessageInfo> getWarnings();

  /**
   * Has warning messages.
   * @return true if there are warning messages.
   */
  boolean hasWarnings();

  /**
   * Add a success message to the message state.
   * @param pMessageKey - name of property.
   * @param pMessage - message details.
   */
  void addSuccessMessage(String pMessageKey, String pMessage);

  /**
   * Get success messages.
   * @return a List of MessageInfo objects.
   */
  List<MessageInfo> getSuccessMessages();

  /**
   * Has success messages.
   * @return true if there are success messages.
   */
  boolean hasSuccessMessages();

  /**
   * Add an information message without a field key, a message is added to the message state
   * that is associated with the panel.
   * @param pText - text of the message
   */
  void addInformationMessage(String pText);

  /**
   * Add an information message associated with a field key.
   * @param pMessageKey - key for the property that the information message represents
   * @param pMessage - the message text
   */
  void addInformationMessage(String pMessageKey, String pMessage);

  /**
   * Get information messages.
   * @return a List of MessageInfo objects.
   */
  List<MessageInfo> getInformationMessages();

  /**
   * Has information messages.
   * @return true if there are information messages.
   */
  boolean hasInformationMessages();

  /**
   * Clear the error and warning message state lists.
   */
  void clearMessages();

  /**
   * Add changedetail for a html table row.
   * @param pPropertyName - the name of the property associated with this change.
   * @param pAdded - whether the property was added.
   * @param pModified - whether the property was modified.
   * @param pRemoved - whether the property was removed.
   */
  void addChangeDetails(String pPropertyName, boolean pAdded, boolean pModified, boolean pRemoved);

  /**
   * Add propert changed for a html li.
   * @param pPropertyName - the name of the property associated with this change.
   * @param pValue - the value changed.
   */
  void addPropertyChanged(String pPropertyName, String pValue);

  /**
   * Get refresh information.
   */
  RefreshInfo getRefreshInfo();

  /**
   * Should a cancel event be triggered?
   */
  Boolean getTriggerCancelEvent();
}
