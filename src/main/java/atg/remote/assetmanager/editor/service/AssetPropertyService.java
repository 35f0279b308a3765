package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.web.viewmapping.MappedPropertyView;

/**
 * Interface to manage the retrieval and update of an asset property.
 */
public interface AssetPropertyService {
  //----------------------------------------
  /** Class version string. **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/AssetPropertyService.java#4 $$Change: 1179550 $";

  /**
   * Create an AssetPropertyState object.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pPropertyDescriptor - the PropertyDescriptor of the property.
   * @param pMappedPropertyView - MappedPropertyView for this property.
   * @return an AssetPropertyState
   */
  PropertyState createPropertyState(AssetEditorInfo pEditorInfo, DynamicPropertyDescriptor pPropertyDescriptor, MappedPropertyView pMappedPropertyView);

  /**
   * Update the property of the asset.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pPropertyUpdate - PropertyUpdate of the new property data.
   */
  void applyPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pPropertyUpdate);

  /**
   * Validate a property before applying the update.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pPropertyUpdate - PropertyUpdate to validate.
   */
  void validatePropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pPropertyUpdate);

  /**
   * Is this property update a real change.
   * @param pEditorInfo - AssetEditorInfo of asset being edited.
   * @param pPropertyUpdate - PropertyUpdate to check for modification
   * @return true if the property has changed
   */
  boolean isModifiedPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pPropertyUpdate);

  /**
   * Create AssetPropertyServiceData.
   * @param pPropertyDescriptor - the DynamicPropertyDescriptor of the property.
   * @return auxiliary data associated with the service.
   */
  Object createAssetPropertyServiceData(DynamicPropertyDescriptor pPropertyDescriptor);
}
