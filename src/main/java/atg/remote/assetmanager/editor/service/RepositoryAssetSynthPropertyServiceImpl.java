package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItem;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Custom service for synthetic repository properties. Comes into play when a synthetic property
 * is part of a view mapping and there is no corresponding repository property.
 * 
 */
public class RepositoryAssetSynthPropertyServiceImpl extends
    RepositoryAssetPropertyServiceImpl {
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/RepositoryAssetSynthPropertyServiceImpl.java#4 $$Change: 1179550 $";

  /**
   * Each message has a single %s, which formatErrorMsg fills with the property name.
   */
  protected static final String MIV_CANT_BE_OBTAINES_ERR = "Mapped item views can't be obtained for synthetic property %s";
  protected static final String MPV_CANT_BE_OBTAINES_ERR = "Mapped property views can't be obtained for synthetic property %s";
  protected static final String PROP_DESC_CANT_BE_OBTAINED_ERR = "Property descritor can't be obtained for synthetic property %s";
  
  /**
   * Holds the last resolved descriptor. It is returned only for the property name it was
   * resolved for.
   */
  private RepositoryPropertyDescriptor mCachedDescriptor;

  /**
   * The property name that mCachedDescriptor was resolved for.
   */
  private String mCachedPropertyName;
  
  /**
   * Returns the repository property descriptor for the given property <strong>name.</strong>
   * 
   * @param pEditorInfo the editor info.
   * @param pItemDescriptor the item descriptor.
   * @param pPropertyName the property name.
   * @return the repository property descriptor for the property or <code>null</code> if the property
   *         isn't located on the mapped item.
   */
  @Override
  protected RepositoryPropertyDescriptor getPropertyDescriptor(AssetEditorInfo pEditorInfo,
      RepositoryItemDescriptor pItemDescriptor, String pPropertyName) {

    // Real repository properties always take precedence over the cache and the view-mapping
    // search.
    RepositoryPropertyDescriptor rpd = super.getPropertyDescriptor(pEditorInfo, pItemDescriptor,
        pPropertyName);

    // if property is found, no custom handling needed regarding that
    if (rpd != null) {
      return rpd;
    }

    // found cached one - return it
    if (mCachedDescriptor != null && mCachedPropertyName != null
        && mCachedPropertyName.equals(pPropertyName)) {
      return mCachedDescriptor;
    }

    // ok, custom handling here, trying to find the property in the item's view mappings
    DynamicPropertyDescriptor dpd = obtainPropertyDescriptorFromViewmapping(pEditorInfo,
        pPropertyName);

    // Only repository descriptors are cached. Any other DynamicPropertyDescriptor from the view
    // mapping is dropped here.
    if (dpd instanceof RepositoryPropertyDescriptor) {
      mCachedDescriptor = (RepositoryPropertyDescriptor) dpd;
      mCachedPropertyName = pPropertyName;
      return mCachedDescriptor;
    }

    // Null when the view mappings yield no repository descriptor.
    return null;
  }

  /**
   * Iterates through itemmappings trying to find the original property descriptor for the property name
   * given as method argument.
   * 
   * @param pInfo AssetEditorInfo to get the item mapping resource from
   * @param pPropertyName property name to search the property descriptor for.
   * @return the property descriptor
   */

  protected DynamicPropertyDescriptor obtainPropertyDescriptorFromViewmapping(AssetEditorInfo pInfo,
      String pPropertyName) {

    DynamicPropertyDescriptor pd = null;
    MappedItem mi = pInfo.getItemMapping();
    // Starts empty so that a failed getViewMappings call skips the loop and the method returns
    // null.
    List<MappedItemView> mappedItemViews = Collections.emptyList();
    try {
      mappedItemViews = mi.getViewMappings();
    } catch (ItemMappingException e) {
      if (isLoggingError()) {
        logError(formatErrorMsg(MIV_CANT_BE_OBTAINES_ERR, pPropertyName), e);
      }
    }

    // iterate through mappings
    for (MappedItemView miv : mappedItemViews) {
      Map<String, MappedPropertyView> mappedPropertyViews = null;
      try {
        // If this throws, mappedPropertyViews stays null and this view is skipped, not the whole
        // search.
        mappedPropertyViews = miv.getPropertyMappings();
      } catch (ItemMappingException ime) {
        if (isLoggingError()) {
          logError(formatErrorMsg(MPV_CANT_BE_OBTAINES_ERR, pPropertyName), ime);
        }
      }

      // check if the itemmapping contains propertyname
      if (mappedPropertyViews != null && mappedPropertyViews.containsKey(pPropertyName)) {
        try {
          // The first view that maps the name wins. If its descriptor lookup throws, the search
          // goes on with the next view.
          return mappedPropertyViews.get(pPropertyName).getPropertyDescriptor();
        } catch (ItemMappingException ime) {
          if (isLoggingError()) {
            logError(formatErrorMsg(PROP_DESC_CANT_BE_OBTAINED_ERR, pPropertyName), ime);
          }
        }
      }
    }

    // pd is never assigned, so reaching here always returns null.
    return pd;
  }

  /**
   * Formats message for logging.
   * 
   * @param pMessage
   * @param pPropertyName
   * @return the formatted message
   */
  protected String formatErrorMsg(String pMessage, String pPropertyName) {
    // With a null name, %s renders as "null" rather than throwing.
    return String.format(pMessage, pPropertyName);
  }

  /**
   * Creates a property state from property descriptor.
   * 
   * @param pEditorInfo editor info wrapper.
   * @param pDesc the property descriptor.
   * @return a property state.
   */
  @Override
  public PropertyState createPropertyState(AssetEditorInfo pEditorInfo, DynamicPropertyDescriptor pDesc,
      MappedPropertyView pPropertyView) {
    DynamicPropertyDescriptor propertyDescriptor = pDesc;
    // Falls back to the view's own descriptor only when none was supplied, which is the case for
    // synthetic properties.
    if (propertyDescriptor == null) {
      try {
        propertyDescriptor = pPropertyView.getPropertyDescriptor();
      } catch (ItemMappingException ime) {
        if (isLoggingError()) {
          logError(formatErrorMsg(PROP_DESC_CANT_BE_OBTAINED_ERR, pPropertyView.getPropertyName()), ime);
        }
      }
    }

    // If the fallback lookup failed, null is passed on to the superclass.
    return super.createPropertyState(pEditorInfo, propertyDescriptor, pPropertyView);
  }
}
