package atg.remote.assetmanager.editor.service;

import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.editor.model.AssetViewState;
import atg.remote.assetmanager.editor.model.PropertyCategoryState;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view service for repository domain assets.
 * 
 */
public class RepositoryAssetViewServiceImpl extends PropertyEditorAssetViewServiceImpl {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/RepositoryAssetViewServiceImpl.java#4 $$Change: 1179550 $";

  /** Repository-based asset item mapping attribute indicating that property "$id" should
   *  be shown in properties editor.
   */
  public static final String SHOW_CREATION_ID= "showCreationId";

  /**
   * Creates an asset view state from the given mapped item.
   * 
   * @param pEditorInfo
   *          the asset editor context
   * @param pMappedItemView
   *          the mapped item
   * @return the asset view state for the given mapped item
   */
  @Override
  public AssetViewState createAssetViewState(AssetEditorInfo pEditorInfo,
      MappedItemView pMappedItemView, int pViewIndex) {
    AssetWrapper aw = pEditorInfo.getAssetWrapper();
    if (aw != null) {
      Object asset = aw.getAsset();
      if (asset instanceof RepositoryItem) {
        RepositoryItem item = (RepositoryItem) asset;
        // report a concurrent update error for persisted items with a version conflict

        if (!item.isTransient()  && pEditorInfo.isAssetVersionConflict()) {
          // Raised only for persisted items. A transient item has never been stored, so it has no
          // version to conflict with.
          String error = AssetManagerResources.format("repAssetService.concurrentUpdateError",
              new Object[] { pEditorInfo.getAssetWrapper().getDisplayName(),
                  pEditorInfo.getAssetWrapper().getId() }, ServletUtil.getCurrentRequest());
          // The error is only recorded on the asset service. The view state is still built below.
          pEditorInfo.getAssetService().addError(error);
        }
      }
    }
    return super.createAssetViewState(pEditorInfo, pMappedItemView, pViewIndex);
  }

  @Override
  public List<PropertyCategoryState> createExtraCategoryStates(AssetEditorInfo pEditorInfo,
      MappedItemView pMappedItemView, int pViewIndex) {
    // Stays null, not an empty list, when there is no extra category. Callers must handle null.
    List categoryStateList = null;
    AssetWrapper aw = pEditorInfo.getAssetWrapper();
    if (aw != null) {
      Object asset = aw.getAsset();
      if (asset instanceof RepositoryItem) {
        RepositoryItem item = (RepositoryItem) asset;
        // extra create categories only makes sense if the item is new, viewindex 0
        // & show id property
        if ((pViewIndex == 0) && item.isTransient()) {
          PropertyCategoryState propCatState = createIdPropertyCategoryState(pMappedItemView, pEditorInfo,
              item);
          // Null means the showCreationId attribute is absent or not "true".
          if (propCatState != null) {
            categoryStateList = new ArrayList<PropertyCategoryState>();
            categoryStateList.add(propCatState);
          }
        }
      }
    }
    return categoryStateList;
  }

  /**
   * Show repository id if a mapped item attribute is set and
   * if it is a new repository item
   * @param pMappedItemView the MappedItemView for this view name
   * @param pEditorInfo the asset editor context
   * @param pItem repository item
   */
  public PropertyCategoryState createIdPropertyCategoryState(MappedItemView pMappedItemView, 
                                                              AssetEditorInfo pEditorInfo,
                                                              RepositoryItem pItem) {
    boolean showCreateId = false;
    try {
      // The attribute is expected to be a RepositoryItemWrapper whose "value" property holds a
      // String. Any other type fails this cast.
      RepositoryItemWrapper attrValueItem = (RepositoryItemWrapper) pMappedItemView.getItemMapping().getAttributes().get(SHOW_CREATION_ID);
      if (attrValueItem != null) {
        String showCreateIdString = (String) attrValueItem.getPropertyValue("value");
        // Only the exact, case-sensitive "true" enables the id field. "TRUE" or "yes" leave it
        // hidden.
        if ((showCreateIdString != null) && (showCreateIdString.equals("true"))) {
          showCreateId = true;
        }
      }
    } catch (ItemMappingException ime) {
      // A mapping failure is logged and treated as "do not show the id".
      if (isLoggingError())
        logError(ime);
    }

    if (!showCreateId) {
      return null;
    }
    PropertyDescriptorState descriptorState = new PropertyDescriptorState();
    // "$id" is a pseudo property for the item's repository id, not a declared repository property.
    descriptorState.setPropertyName("$id");
    descriptorState.setDisplayName(AssetManagerResources.format("repAssetViewService.idPropertyDisplayName",
        ServletUtil.getCurrentRequest()));
    descriptorState.setType(String.class.getName());
    descriptorState.setRequired(true);
    descriptorState.setViewClass("atg.assetmanager.editor.view.property.RepositoryIdEditor");
    // set context Help
    try {
      // Help text comes from the real "id" property. On RepositoryException the help string is
      // simply left unset.
      RepositoryPropertyDescriptor propdesc = (RepositoryPropertyDescriptor)pItem.getItemDescriptor().getPropertyDescriptor("id");
      String contextHelpString = RepositoryAssetPropertyServiceImpl.getContextHelp("id", propdesc, null, pMappedItemView);
      descriptorState.setContextHelpString(contextHelpString);
    } catch (RepositoryException re) {
    }

    PropertyState propertyState = new PropertyState();
    // Shows the id already assigned to the transient item, which RepositoryIdEditor lets the user
    // edit before creation.
    propertyState.setValue(pItem.getRepositoryId());
    propertyState.setDescriptor(descriptorState);

    PropertyCategoryState categoryState = new PropertyCategoryState();
    categoryState.setDisplayName(AssetManagerResources.format("repAssetViewService.idPropertyCategoryDisplayName",
            ServletUtil.getCurrentRequest()));
    List<PropertyState> propertyStates = new ArrayList<PropertyState>();
    propertyStates.add(propertyState);
    categoryState.setPropertyStates(propertyStates);

    // Holds exactly one property state, the $id field.
    return categoryState;
  }
}
