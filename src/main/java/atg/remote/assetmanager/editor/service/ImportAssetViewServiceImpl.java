/*
 * Builds a property-editor tab for an imported asset from a fixed, configured list of property
 * names rather than from the tab property filter the parent class uses. Each name is resolved
 * against the asset's repository item descriptor and its mapped property view, and turned into a
 * property state by AssetEditorStateFactory. All resulting states go into one category, which is
 * wrapped in a PropertyCategoryAssetViewState.
 */
package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.AssetViewState;
import atg.remote.assetmanager.editor.model.PropertyCategoryAssetViewState;
import atg.remote.assetmanager.editor.model.PropertyCategoryState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;

import java.util.ArrayList;
import java.util.List;

/**
 * ImportAssetViewServiceImpl returns a basic tab holding the properties
 * named in importProperties.
 */
public class ImportAssetViewServiceImpl 
    extends PropertyEditorAssetViewServiceImpl {

  public static String CLASS_VERSION = 
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/ImportAssetViewServiceImpl.java#4 $$Change: 1179550 $";

  /**
   * Property names in the order they appear on the tab; each element is cast to String when read.
   */
  private List mImportProperties;

  public void setImportProperties(List pImportProperties) {
   this.mImportProperties = pImportProperties;
  }

  public List getImportProperties() {
    return this.mImportProperties;
  }

  /**
   * 
   * @param pMappedItemView
   * @return PropertyCategoryAssetViewState object
   */
  @Override
  public AssetViewState createAssetViewState(AssetEditorInfo pEditorInfo,
      MappedItemView pMappedItemView, int pViewIndex) {
    
	List propNames = null;
    List propertyStates = null;
    PropertyCategoryState categoryState;
    
    PropertyCategoryAssetViewState viewState;

    viewState = new PropertyCategoryAssetViewState();

    List categoryStates = new ArrayList();
    categoryState = new PropertyCategoryState();

    propertyStates = new ArrayList();
    propNames = this.getImportProperties();
    
    MappedPropertyView propView;
    PropertyState propState;

    // The asset must be a RepositoryItem, since its item descriptor supplies each property
    // descriptor.
    RepositoryItem item = 
       (RepositoryItem)pEditorInfo.getAssetWrapper().getAsset();
    // A null list is treated as empty and yields one category with no property states. For
    // example, with names a and b where b's descriptor lookup fails, only a's state is created.
    for (int i = 0; (propNames != null) && (i < propNames.size()); i++) {
      String propName = (String) propNames.get(i);
      propView = ServiceUtils.getMappedPropertyView(
    		  pEditorInfo.getAssetWrapper(), propName);
      // If the descriptor lookup fails, the property is skipped and no property state is created
      // for it.
      DynamicPropertyDescriptor propDesc = null;
      try {
    	  propDesc = item.getItemDescriptor().getPropertyDescriptor(propName);
      } catch (RepositoryException re) {
    	  System.out.println("error creation asset view state " + re);
    	  continue;
      }
      propState = AssetEditorStateFactory.createAssetPropertyState(
          pEditorInfo, propDesc, propView);
      propertyStates.add(propState);
    }
    // The tab always holds exactly this one category, and no display name is set on it here.
    categoryState.setPropertyStates(propertyStates);
    categoryStates.add(categoryState);
    viewState.setPropertyCategoryStates(categoryStates);

    return viewState;
  }
}
