package atg.remote.assetmanager.editor.service;

import atg.adapter.version.ConcurrentCheckoutException;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.SimpleI18NService;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.service.MessageInfo;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.AssetViewState;
import atg.remote.assetmanager.editor.model.AssetViewUpdate;
import atg.remote.assetmanager.editor.model.PropertyCategoryAssetViewState;
import atg.remote.assetmanager.editor.model.PropertyCategoryState;
import atg.remote.assetmanager.editor.model.PropertyEditorAssetViewUpdate;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RepositoryItemWrapper;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * PropertyEditorAssetViewServiceImpl provides properties organized into categories
 * which can be displayed in a tab in a property editor.
 */
public class PropertyEditorAssetViewServiceImpl extends GenericService 
  implements AssetViewService {

  public static String CLASS_VERSION = 
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/PropertyEditorAssetViewServiceImpl.java#5 $$Change: 1189740 $";

  /** 
   * Attributes used to customize a PropertyEditorAssetViewService bean.
   */
  private static final String CATEGORY_IMAGE_PROP_NAME_ATTR = "displayImagePropertyName";
  /**
   * These keys are read from the MappedItemView attribute map in createAssetViewState.
   */
  private static final String CATEGORY_IMAGE_CAT_NAME_ATTR = "displayImageCategoryName";
  /**
   * Width and height are parsed with Integer.parseInt, so a non-numeric value throws
   * NumberFormatException out of createAssetViewState.
   */
  private static final String CATEGORY_IMAGE_WIDTH_ATTR = "displayImageWidth";
  private static final String CATEGORY_IMAGE_HEIGHT_ATTR = "displayImageHeight";
  /**
   * The value is a comma-separated list of category ids compared case-insensitively without
   * trimming. "a, b" hides "a" but not "b", because " b" keeps its space.
   */
  private static final String CATEGORY_HIDE_HEADING_ATTR = "hideCategoryHeadings";
  private static final String URL_PROPERTY_NAME = "url";
  
  //Attribute to specify resource bundle
 
  public static final String   RESOURCE_BUNDLE_ATTR = "resourceBundle";

  /**
   * TabPropertyFilter determines which properties are tab properties.
   */
  private String mTabPropertyFilterPath = "/atg/remote/assetmanager/editor/service/TabPropertyFilter";  
  
  /**
   * Sets the TabPropertyFilter path.
   * 
   * @param pTabPropertyFilterPath tab property filtering service
   */
  public void setTabPropertyFilterPath(String pTabPropertyFilterPath) {
    mTabPropertyFilterPath = pTabPropertyFilterPath;
  }
  
  /**
   * Returns the TabPropertyFilter.
   * 
   * @return the TabPropertyFilter service path
   */
  public String getTabPropertyFilterPath() {
    return mTabPropertyFilterPath;
  }
  
  /**
   * Creates an AssetViewState that represents the contents of an 
   * AssetView of an asset in an asset type including information about
   * a list of categories, their categoryStates and their propertyStates.
   * This is the API through which the AssetEditor receives the view
   * to display.
   * 
   * The PropertyEditor calls this method retrieves the view state 
   * and creates the properties for the states for the property category.
   * 
   * @param pEditorInfo
   * @param pMappedItemView
   * @param pViewIndex associated view index
   * @return AssetViewState object containing property categories
   */
  @Override
  public AssetViewState createAssetViewState(AssetEditorInfo pEditorInfo,
      MappedItemView pMappedItemView, int pViewIndex) {
    
    PropertyCategoryAssetViewState viewState = new PropertyCategoryAssetViewState();

    //Create a list of property categories so a property editor can organize
    //property by category. 

    List categoryStates = new ArrayList();

    //============= Load extra Categories ============ 
    //createExtraCateogries does nothing by default
    List extraCategoryStates = createExtraCategoryStates(pEditorInfo,pMappedItemView, pViewIndex);
    
    // Extra categories always come before tab categories and are kept even if they have no
    // property states.
    for (int i = 0; (extraCategoryStates != null) && (i < extraCategoryStates.size()); i++) {
      categoryStates.add((PropertyCategoryState)extraCategoryStates.get(i));
    }
    
    //find the property categories for the item
    TabPropertyFilter tabPropertyFilter = (TabPropertyFilter)ServletUtil.getCurrentRequest().resolveName(getTabPropertyFilterPath());
    // The filter is resolved from the current request on every call, so a request must be active.
    List propertyCategoryDescriptors = 
      tabPropertyFilter.findTabProperties(pEditorInfo,pMappedItemView,pMappedItemView.getItemMapping());
    
    //============= Load properties from property categories ============         
    if (propertyCategoryDescriptors != null && !propertyCategoryDescriptors.isEmpty()) {
      
      TabPropertyFilter.PropertyCategoryDescriptor categoryDescriptorIter;
      PropertyState createdPropertyState;
      
      Map propertyMappings = null;
      try {
        propertyMappings = pMappedItemView.getPropertyMappings();
      } catch (ItemMappingException e) {
        // If mappings fail to load, propertyMappings stays null and no tab categories are added,
        // leaving only the extras.
        e.printStackTrace();
      }
      
      Map attribMap = pMappedItemView.getAttributes();
      String categoryImagePropertyName = null;
      String categoryImageCategoryName = null;
      // Without the size attributes, width and height stay 0 and are still set on the image
      // category.
      int categoryImageWidth = 0;
      int categoryImageHeight = 0;
      if (attribMap != null) {
        categoryImagePropertyName = (String)attribMap.get(CATEGORY_IMAGE_PROP_NAME_ATTR);
        categoryImageCategoryName = (String)attribMap.get(CATEGORY_IMAGE_CAT_NAME_ATTR);
        if (attribMap.get(CATEGORY_IMAGE_WIDTH_ATTR) != null) {
          categoryImageWidth = Integer.parseInt((String)attribMap.get(CATEGORY_IMAGE_WIDTH_ATTR));
        }
        if (attribMap.get(CATEGORY_IMAGE_HEIGHT_ATTR) != null) {
          categoryImageHeight = Integer.parseInt((String)attribMap.get(CATEGORY_IMAGE_HEIGHT_ATTR));
        }
      }
      
      
      if(propertyMappings != null) {
          for (Iterator categoryIter = propertyCategoryDescriptors.iterator();categoryIter.hasNext();) {
              categoryDescriptorIter = (TabPropertyFilter.PropertyCategoryDescriptor)categoryIter.next();
            
              //create a property category state for the category descriptor
              PropertyCategoryState curCategoryState = new PropertyCategoryState();
              curCategoryState.setDisplayName(categoryDescriptorIter.getDisplayName());  
              curCategoryState.setShowHeading(shouldDisplayCategoryHeading(categoryDescriptorIter, pMappedItemView));
              
              //set category image info on the category if this category is to have an image associated with it
              if (categoryImagePropertyName != null) {
                // The image goes to the category whose id equals displayImageCategoryName. If no
                // category name is set, it goes only to the single category when exactly one
                // exists.
                if (
                    ( (categoryImageCategoryName != null) && (categoryImageCategoryName.equals(categoryDescriptorIter.getCategoryId()))) || 
                    ( (categoryImageCategoryName == null) && (propertyCategoryDescriptors.size() == 1) )) {
                  curCategoryState.setCategoryImageWidth(categoryImageWidth);
                  curCategoryState.setCategoryImageHeight(categoryImageHeight);
                  AssetWrapper assetWrapper = pEditorInfo.getAssetWrapper();
                  if (assetWrapper != null) {
                    Object asset = assetWrapper.getAsset();
                    RepositoryItem item = (RepositoryItem)asset;
                    if (categoryImagePropertyName != null) {
                      try {
                        Object categoryImageURL = ServiceUtils.getPropertyValue(item, categoryImagePropertyName);
                        // A null or non-String value leaves the image URL unset. Width and height
                        // were already set above.
                        if (categoryImageURL instanceof String) {
                          curCategoryState.setCategoryImageURL((String) categoryImageURL);
                        }
                      } catch (RepositoryException re) {
                        if (isLoggingError()) {
                          logError(re);
                        }
                      }
                    }
                  }
                }
              } 
                //create a property state for each property descriptor
                List propDescriptorWrappers = categoryDescriptorIter.getProperties();
                if (propDescriptorWrappers != null && propDescriptorWrappers.size() > 0) {
                  List propertyStates = new ArrayList();
                  for (Iterator propIter = propDescriptorWrappers.iterator();propIter.hasNext();) {
                    TabPropertyFilter.PropertyDescriptorWrapper curPropDescWrapper = (TabPropertyFilter.PropertyDescriptorWrapper)propIter.next();
                    //find mappedPropertyView
                    DynamicPropertyDescriptor propDesc = curPropDescWrapper.getPropertyDescriptor();
                    // This is null when the property has no mapping, and it is passed to the
                    // factory as is.
                    MappedPropertyView mappedPropView = (MappedPropertyView)propertyMappings.get(propDesc.getName());
                    
                    //create a property state for the curProperty
                    createdPropertyState = 
                        AssetEditorStateFactory.createAssetPropertyState(
                            pEditorInfo, propDesc, mappedPropView);
                    // Null states are dropped, so a category can end up with an empty list.
                    if (createdPropertyState != null) {
                      propertyStates.add(createdPropertyState);
                    }
                  }
                  curCategoryState.setPropertyStates(propertyStates);
                
                }
                
                // add Category Context Help e.g. Category.<item name>.<Category name>.contextHelp
                String contextHelpString = getContextHelp(categoryDescriptorIter.getCategoryId(), pEditorInfo.getAssetType(), pMappedItemView);
                // Context help is set before the emptiness check, but it is lost if the category
                // is dropped below.
                if (contextHelpString != null) {
                  curCategoryState.setContextHelpString(contextHelpString);
                }
                
                // Categories without property states are not shown, even if they have context
                // help.
                if (curCategoryState.getPropertyStates() != null && curCategoryState.getPropertyStates().size() > 0) {
                  categoryStates.add(curCategoryState);
                }
            }
        }
    }
    viewState.setPropertyCategoryStates(categoryStates);
    return viewState;
    
  }
  
  private boolean shouldDisplayCategoryHeading(
      TabPropertyFilter.PropertyCategoryDescriptor pCategory, MappedItemView pMappedItemView) {
    
    // look for the attribute on the view 
    Map viewAttributes = pMappedItemView.getAttributes();
    String categoriesToHideAttribute = (viewAttributes == null) ? null : (String) viewAttributes.get(CATEGORY_HIDE_HEADING_ATTR);
    // A null attribute hides no headings.
    if (categoriesToHideAttribute != null) {
      String [] categoriesToHide =categoriesToHideAttribute.split(",");
      for (String categoryToHide : categoriesToHide) {
        if (categoryToHide.equalsIgnoreCase(pCategory.getCategoryId())) {
          return false;
        }
      }
    }
    return true;
  }

  /** 
   * look up context help in resource bundles e.g.:
   * to resolve the value for context help look for:
   * 	Category.<item name>.<category name>.contextHelp
   *    Category.<category name>.contextHelp
   * the resource bundle will contain a key-value pair resolving the context help :
   * If the value at the resource lookup value does not exist, the lookup string will
   * be returned.  this will indicate that no context help has been defined.in the
   * language.proprties file for this item.
   */
  String getContextHelp(String pCategoryName, String pAssetType, MappedItemView pItemView) {
    // Example: type "product" and category "general" give "Category.product.general.contextHelp".
    // A null or empty type gives "Category.general.contextHelp".
    StringBuilder resourceKey = new StringBuilder ();
    resourceKey.append("Category.");
    if ((pAssetType != null) && !(pAssetType.isEmpty())) {
      resourceKey.append(pAssetType); 
      resourceKey.append(".");
    }
    resourceKey.append(pCategoryName); 
    resourceKey.append(".");
    resourceKey.append("contextHelp");
    
    String contextHelp = null;

    // getBundle
    String resourceBundle = null;
    // A bundle set on the view takes precedence over one set on the item mapping.
    resourceBundle = pItemView.getItemViewMapping().getView().getAttributes().get(RESOURCE_BUNDLE_ATTR);
    if (resourceBundle == null) {
      try {
        // The item mapping stores the bundle name in the "value" property of an attribute item.
        RepositoryItemWrapper attrValueItem = (RepositoryItemWrapper) pItemView.getItemMapping().getAttributes().get(RESOURCE_BUNDLE_ATTR);
        if (attrValueItem != null) {
          resourceBundle = (String)attrValueItem.getPropertyValue("value");
        }
      } catch (ItemMappingException ime) {
        if (isLoggingError()) {
          logError(ime);
        }
      }
    }
    // look in the item specific properties
    if (resourceBundle != null) {
      try {
        //look for the string using the SimpleI18NService to resolve the string.
        contextHelp = SimpleI18NService.getInstance(resourceBundle).format(resourceKey.toString(), ServletUtil.getUserLocale());

      } catch (MissingResourceException mre) {
          // From here on resourceKey holds the shorter key without the asset type, and the checks
          // below compare against it. The fallback is tried only when the first lookup throws, not
          // when it returns the key.
          contextHelp = null;
          
          // look in the category specific properties
          resourceKey = new StringBuilder ();
          resourceKey.append("Category.");
          resourceKey.append(pCategoryName); 
          resourceKey.append(".");
          resourceKey.append("contextHelp");
          try {
            //look for the string using the SimpleI18NService to resolve the string.
            contextHelp = SimpleI18NService.getInstance(resourceBundle).format(resourceKey.toString(), ServletUtil.getUserLocale());
          } catch (MissingResourceException innermre) {
            contextHelp = null;
          }
      }
    }
    // if not found or the key was not found and was returned
    if ((contextHelp == null) || (contextHelp.equals(resourceKey.toString()))) {
      // return the des file value or null
      contextHelp = AssetManagerResources.format(resourceKey.toString(), ServletUtil.getCurrentRequest());
    }
    // A result equal to the key means nothing was defined. Returning null then tells the caller to
    // skip context help.
    if ((contextHelp == null) || (contextHelp.equals(resourceKey.toString())))
      return null;
    else {
      return contextHelp;
    }
  }
  
  /**
   * Creates extra property categories for AssetViewState.
   * The returned categories are added to the category list before the
   * tab property categories in createAssetViewState().
   * 
   * By default, the implementation returns null.
   * 
   * This method can be overridden so this PropertyEditorAssetViewServiceImpl
   * can create other categories for additional properties or to display
   * additional information to the user.
   *
   * @param pEditorInfo contains the asset metadata
   * @param pMappedItemView view mapping
   * @param pViewIndex of the index of the viewState
   * @return list of extra property category states, or null
   */
  public List<PropertyCategoryState> createExtraCategoryStates(AssetEditorInfo pEditorInfo,
      MappedItemView pMappedItemView, int pViewIndex) {
    // createAssetViewState treats null as no extra categories.
    return null;
  }

  /**
   * Returns true if the specified asset view metadata is modified.
   * @param pEditorInfo contains the asset metadata
   * @param pUpdate that contains the property values to determine 
   *   if the asset view metadata is modified.
   * @return true if the property values are modified otherwise false.
   */
  @Override
  public boolean isModifiedAssetView(AssetEditorInfo pEditorInfo, AssetViewUpdate pUpdate) {
    // Callers must pass a PropertyEditorAssetViewUpdate, or this cast throws ClassCastException.
    PropertyEditorAssetViewUpdate propertyEditorTabUpdate = (PropertyEditorAssetViewUpdate)pUpdate;
    Collection updates = propertyEditorTabUpdate.getPropertyUpdates();
    if (updates != null) {
      for (Iterator propIter = updates.iterator();propIter.hasNext();) {
        PropertyUpdate propUpdate = (PropertyUpdate)propIter.next(); 
        AssetPropertyService service = 
          pEditorInfo.getAssetPropertyService(propUpdate.getPropertyName());
        
        // Properties without a property service count as unmodified. The loop stops at the first
        // modified property.
        if(service != null && service.isModifiedPropertyUpdate(pEditorInfo, propUpdate)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Validates a AssetViewUpdate by passing each property update
   * to its asset property service.
   *
   * @param pEditorInfo contains the asset metadata
   * @param pUpdate contains the property values
   */
  @Override
  public void validateAssetView(AssetEditorInfo pEditorInfo, AssetViewUpdate pUpdate) {
    PropertyEditorAssetViewUpdate propertyEditorTabUpdate = (PropertyEditorAssetViewUpdate)pUpdate;
    Collection updates = propertyEditorTabUpdate.getPropertyUpdates();
    if (updates != null) {
      for (Iterator propIter = updates.iterator();propIter.hasNext();) {
        PropertyUpdate propUpdate = (PropertyUpdate)propIter.next();
        
        AssetPropertyService service = 
          pEditorInfo.getAssetPropertyService(propUpdate.getPropertyName());
        
        // Properties without a registered property service are skipped and get no validation.
        if(service != null) {
          service.validatePropertyUpdate(pEditorInfo, propUpdate);
        }
      }
    }
  }

  /**
   * This handles updating properties.
   * 
   * Applies a AssetViewUpdate and adds an error to the asset service
   * if there is a problem.
   * 
   * @param pEditorInfo contains the asset metadata
   * @param pUpdate contains the property values
   */
  @Override
  public boolean applyAssetViewUpdate(AssetEditorInfo pEditorInfo, AssetViewUpdate pUpdate) {

    PropertyEditorAssetViewUpdate propertyEditorTabUpdate = (PropertyEditorAssetViewUpdate)pUpdate;
    Collection updates = propertyEditorTabUpdate.getPropertyUpdates();

    if (updates != null) {

      for (Iterator propIter = updates.iterator();propIter.hasNext();) {
        PropertyUpdate propUpdate = (PropertyUpdate)propIter.next();
        String propName = propUpdate.getPropertyName();
        AssetPropertyService assetPropertyService = 
          pEditorInfo.getAssetPropertyService(propName);

        // Each update is applied on its own. A failure is recorded and the loop goes on with the
        // remaining updates.
        try {
          if (assetPropertyService != null) {
            assetPropertyService.applyPropertyUpdate(pEditorInfo, propUpdate);
          }
        } catch (Exception ee) {
          String error = null;
          // Only the cause is checked. A checkout conflict wrapped more deeply is reported as an
          // unexpected error.
          if(ee.getCause() instanceof ConcurrentCheckoutException) {
            error = AssetManagerResources.format(
                "propEditorAssetViewService.checkoutException",
                ServletUtil.getCurrentRequest());
            pEditorInfo.getAssetService().addError (error);
          }
          else {
            error = AssetManagerResources.format(
                "propEditorAssetViewService.unexpectedError",
                ServletUtil.getCurrentRequest());
            
            //Add error with propName so that related tab opens up.
            pEditorInfo.getAssetService().addError(propName, null, error );
          }


          if(isLoggingError())
            logError (error, ee);
        }
      } // end for each update
    }
    // This always returns true. Failures are reported only through the asset service's errors.
    return true;
  }
  
  /**
   * This method is not supported by this service.
   * @param pErrorInfo error message to be added
   */
  @Override
  public void addError(String pErrorInfo) {
    //do nothing
  }


  /**
   * This method is not supported by this service.
   */
  @Override
  public boolean hasErrors() {
    return false;
  }


  /**
   * This method is not supported by this service.
   */
  @Override
  public List<MessageInfo> getErrors() {
    // This returns null, not an empty list, so callers must check for null.
    return null;
  }
  
  /**
   * This method is not supported by this service.
   */
  @Override
  public void addSuccessMessage(String pSuccessMessageInfo) {
    //do nothing
  }

  /**
   * This method is not supported by this service.
   */
  @Override
  public boolean hasSuccessMessages() {
    return false;
  }
  
  /**
   * This method is not supported by this service.
   */
  @Override
  public List<MessageInfo> getSuccessMessages() {
    // This returns null, not an empty list, so callers must check for null.
    return null;
  }
  
  /**
   * This method is not supported by this service.
   */
  @Override
  public void clearMessages() {
    //do nothing
  }


}
