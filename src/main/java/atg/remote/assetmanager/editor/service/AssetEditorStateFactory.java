/*
 * Builds the state objects that describe an asset editor session from an AssetEditorInfo.
 * createAssetEditorState resolves the info's asset service, builds either an asset state (an asset
 * wrapper is present) or a descriptor state (no wrapper), clears the service, then prepares the
 * tabs. Tab preparation drops empty views in place, collects display names, restores the last
 * active tab from the info's PropertyTabs map and builds the current view through a view service
 * registered on the info per view mapping id. Property states follow the same pattern with
 * per-property service paths. createMessageState separates keyed from unkeyed messages.
 */
package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.I18NService;
import atg.core.i18n.SimpleI18NService;
import atg.core.util.StringUtils;
import atg.remote.assetmanager.common.model.MessageState;
import atg.remote.assetmanager.common.model.RefreshInfo;
import atg.remote.assetmanager.common.service.MessageInfo;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.AssetDescriptorState;
import atg.remote.assetmanager.editor.model.AssetEditorState;
import atg.remote.assetmanager.editor.model.AssetState;
import atg.remote.assetmanager.editor.model.AssetViewState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.viewmapping.ItemMappingException;
import atg.web.viewmapping.MappedItem;
import atg.web.viewmapping.MappedItemView;
import atg.web.viewmapping.MappedPropertyView;
import atg.web.viewmapping.r2j.AttributeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Creates states for the Asset Editor.
 */
public class AssetEditorStateFactory {
  //----------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/AssetEditorStateFactory.java#4 $$Change: 1179550 $";

  /**
   * Create an AssetEditorState.
   * @param pEditorInfo - AssetEditorInfo
   * @return the AssestEditorState.
   **/
  public static AssetEditorState createAssetEditorState(AssetEditorInfo pEditorInfo) {
    // Delegates with a null RefreshInfo, so the returned state carries no refresh info.
    return createAssetEditorState(pEditorInfo, null);
  }

  /**
   * Create an AssetEditorState.
   * @param pEditorInfo - AssetEditorInfo
   * @param pRefreshInfo - for this create event.
   * @return the AssestEditorState.
   **/
  public static AssetEditorState createAssetEditorState(AssetEditorInfo pEditorInfo, RefreshInfo pRefreshInfo) {
    AssetEditorState editorstate = new AssetEditorState();

    // getAssetService resolves the component from the current request on each call and returns
    // null when no service path is set; in that case neither asset nor descriptor state is set,
    // but the view info is still built.
    if (pEditorInfo.getAssetService() != null) {
      AssetService service = pEditorInfo.getAssetService();

      // A present asset wrapper means an existing asset is being edited; without one only the
      // descriptor for the type is produced.
      if (pEditorInfo.getAssetWrapper() != null) {
        // We're editing an existing asset
        AssetState assetstate = service.createAssetState(pEditorInfo);
        editorstate.setAsset(assetstate);
      } else {
        // We may be adding a new asset
        AssetDescriptorState assetDescriptorState = service.createAssetDescriptorState(pEditorInfo);
        editorstate.setAssetDescriptor(assetDescriptorState);
      }

      // Called on the same resolved service after whichever state branch ran.
      service.clear(pEditorInfo);

      // Only RepositoryAssetServiceImpl reports direct editing; for any other service the state
      // keeps its own default.
      if (service instanceof RepositoryAssetServiceImpl) {
        editorstate.setEditingIsDirect(((RepositoryAssetServiceImpl)service).isEditingIsDirect(pEditorInfo));
      }
    }

    // Do init so can get the displayNames list
    initializeViewInfo(pEditorInfo, editorstate);
    // Set after the view info so it is applied even if view initialization failed and printed an
    // exception.
    editorstate.setRefreshInfo(pRefreshInfo);

    return editorstate;
  }

  /**
   * Create an AssetViewState.
   * @param pEditorInfo - AssetEditorInfo
   * @param pViewIndex - index of view requested
   * @return the AssestViewState, or null if the index is out of range.
   **/
  public static AssetViewState createAssetViewState(AssetEditorInfo pEditorInfo, int pViewIndex) {
    // Stays null for a missing item mapping, a null view list, an out-of-range index or any
    // exception; with 3 views, index -1 or 3 both return null.
    AssetViewState state = null;
    try {
      MappedItem mappedItem = pEditorInfo.getItemMapping();
      if(mappedItem != null) {
        List viewMappings = mappedItem.getViewMappings();
        if(viewMappings != null) {
          int numViews = viewMappings.size();
          if (pViewIndex >= 0 && pViewIndex < numViews) {
            MappedItemView view =(MappedItemView)viewMappings.get(pViewIndex);
            state = createAssetViewState(pEditorInfo, view, pViewIndex);
          }
        }
      }
    } catch (Exception e) {
      // Failures are printed and swallowed, so callers only see the null result.
      e.printStackTrace();
    }
    return state;
  }

  //-----------------------------------

  private static void initializeViewInfo(AssetEditorInfo pEditorInfo, AssetEditorState pState) {
    // Any exception ends the method early, which can leave the state without display names or a
    // current view.
    try {
      MappedItem mappedItem = pEditorInfo.getItemMapping();
      if(mappedItem != null) {
        List viewMappings = mappedItem.getViewMappings();
        List displayNames = new ArrayList();

        if(viewMappings != null) {
          int numViews = viewMappings.size();

          for(int i = 0; i < numViews; i++) {
            MappedItemView view =(MappedItemView)viewMappings.get(i);
            // Remove any empty tabs
            if (!ServiceUtils.isTabEmpty(pEditorInfo, view, "/atg/remote/assetmanager/editor/service/TabPropertyFilter")) {
                displayNames.add(getViewDisplayName(mappedItem, view));
            }
            else {
              // Removes the empty view from the mapping's list itself; the i-- and recomputed size
              // keep the next view from being skipped. For views [A, B(empty), C], B is removed at
              // i=1, i returns to 0, the loop moves to 1 (now C) and numViews becomes 2, so
              // displayNames stays index-aligned with the remaining views.
              viewMappings.remove(i);
              i--;
              numViews = viewMappings.size();
            }
          }

          // If the last active tab was specified, set it.
          int index = -1;
          // The remembered tab is keyed by the asset type's super type, so subtypes sharing a
          // super type share one remembered tab; the stored value must be an Integer.
          Integer intObj =(Integer)pEditorInfo.getPropertyTabs()
            .get(ServiceUtils.getSuperTypeForType(pEditorInfo.getAssetContainerPath(), pEditorInfo.getAssetType()));

          if (intObj != null) {
            index = (int)intObj;
          }

          // A missing or out-of-range stored index is ignored; for example a stored 4 with 3
          // remaining tabs leaves the state's current index unchanged.
          if (index >= 0 && index < numViews) {
            pState.setCurrentViewIndex(index);
          }

          // Load the data for the current tab
          index = pState.getCurrentViewIndex();
          // With no tabs left no view state is built; otherwise the index read back from the state
          // is used directly, so it relies on the state's default index being within range.
          if (numViews > 0) {
            MappedItemView view =(MappedItemView)viewMappings.get(index);

            //----------------------
            // *** Create the AssetViewState
            pState.setCurrentAssetView(createAssetViewState(pEditorInfo, view, index));
          }
        }

        // Set even when the view list is null, in which case the list is empty.
        pState.setViewDisplayNames(displayNames);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resolves a tab label in order: the view's own resourceBundle attribute, then the item
   * mapping's resourceBundle attribute, then the raw display name key.
   */
  private static String getViewDisplayName(MappedItem pMappedItem, MappedItemView pMappedItemView) {
    String displayName = null;
    Map attributes = pMappedItemView.getAttributes();
    String key = pMappedItemView.getDisplayName();

    if (!StringUtils.isEmpty(key)) {
      // get resource bundle name
      String bundleName =(String)(attributes.get("resourceBundle"));
      //  First see if there is a view specific resourceBundle and use that.
      if (!StringUtils.isEmpty(bundleName)) {
        I18NService i18nService = SimpleI18NService.getInstance(bundleName);
        try {
          // A key absent from the bundle falls back to the key itself.
          displayName = i18nService.format(key, ServletUtil.getUserLocale());
        } catch(MissingResourceException e) {
          displayName = key;
        }
      } else {
        //  Next, see if there is a resourceBundle set on the model.
        try {
          // An ItemMappingException here is printed and the bundle name keeps the empty view-level
          // value, so the raw key is used.
          AttributeValue attrVal =pMappedItem.getAttributes().get("resourceBundle");
          if (attrVal != null) {
            bundleName = attrVal.getValue();
          }
        } catch (ItemMappingException e) {
          e.printStackTrace();
        }

        if (!StringUtils.isEmpty(bundleName)) {
          I18NService i18nService = SimpleI18NService.getInstance(bundleName);
          try {
            displayName = i18nService.format(key, ServletUtil.getUserLocale());
          } catch(MissingResourceException e) {
            displayName = key;
          }
        }
      }
    }

    // Covers an empty key, no bundle on either level, or a format result that is empty.
    if (StringUtils.isEmpty(displayName) ) {
      // Could be no I18N key, just use the value
      displayName = key;
    }
    return displayName;
  }

  //-----------------------------------

  private static AssetViewState createAssetViewState(AssetEditorInfo pEditorInfo, MappedItemView pMappedItemView, int pViewIndex) {
    AssetViewState state = null;
    // Registers a service path for this view mapping id only if none resolves yet, falling back to
    // RepositoryAssetViewService when the view lacks a customAssetViewService attribute.
    pEditorInfo.initializeAssetViewServicePath(pMappedItemView);
    AssetViewService assetViewService = pEditorInfo.getAssetViewService(pMappedItemView.getItemViewMapping().getId());
    // The result is used without a null check, so the resolved service and its state are expected
    // to be non-null.
    state = assetViewService.createAssetViewState(pEditorInfo, pMappedItemView, pViewIndex);

    //----------------------
    // Save additional state info from the mappedItemView in the AssetViewState

    // Create ID from mappedItemView ItemViewMapping Id
    state.setId(pMappedItemView.getItemViewMapping().getId());

    // Module name
    state.setModuleName(ServiceUtils.getViewMappedModuleName(pMappedItemView.getContextRoot(),
                                                             pMappedItemView.getUri()));

    // ViewClass
    String viewClass = ServiceUtils.getViewMappedViewClass(pMappedItemView.getViewComponent());

    state.setViewClass(viewClass);

    // also pass along the attributes of this view.
    Map attributes = pMappedItemView.getAttributes();
    // Passes the view's attribute map reference as returned by getAttributes.
    state.setAttributes(attributes);

    return state;
  }

  /**
   * Returns null when no mapped property view is given or when no property service resolves for
   * the name.
   */
  public static PropertyState createAssetPropertyState(AssetEditorInfo pEditorInfo,
                                                       DynamicPropertyDescriptor pPropertyDescriptor,
                                                       MappedPropertyView pMappedPropertyView) {
    String propertyName = pPropertyDescriptor.getName();
    AssetPropertyService assetPropertyService;
    PropertyState state;

    if (pMappedPropertyView == null)
      return null;

    // Stores the custom or default property service path under the property name on every call,
    // replacing any earlier path for that name.
    pEditorInfo.initializeAssetPropertyServicePath(propertyName, pMappedPropertyView);

    assetPropertyService = pEditorInfo.getAssetPropertyService(propertyName);
    if (assetPropertyService == null)
      return null;

    state = assetPropertyService.createPropertyState(pEditorInfo, pPropertyDescriptor, pMappedPropertyView);

    return state;
  }

  public static PropertyState createAssetPropertyState(AssetEditorInfo pEditorInfo,
                                                       DynamicPropertyDescriptor pPropertyDescriptor,
                                                       AssetWrapper pAssetWrapper) {
    String propertyName = pPropertyDescriptor.getName();
    MappedPropertyView mappedPropertyView = ServiceUtils.getMappedPropertyView(pAssetWrapper, propertyName);

    // A property with no mapped view on the wrapper yields null from the delegate.
    return createAssetPropertyState(pEditorInfo, pPropertyDescriptor, mappedPropertyView);
  }

  /**
   * Create a MessageState.
   * @param pMessageInfos List of MessageInfo objects.
   * @return the MessageState.
   **/
  public static MessageState createMessageState(List<MessageInfo> pMessageInfos) {
    // Messages with a null key go to the general list; keyed messages go to both keyed maps, where
    // a repeated key keeps only the last message and display name. An empty input leaves all three
    // collections null rather than empty.
    MessageState messageState = new MessageState();
    List generalMessages = null;
    Map specificMessages = null;
    Map specificMessageDisplayNames = null;
    String key = null;

    for (int i = 0; i < pMessageInfos.size(); i++) {
      key = pMessageInfos.get(i).getMessageKey();

      if (key == null) {
        if (generalMessages == null)
          generalMessages = new ArrayList();

        generalMessages.add(pMessageInfos.get(i).getMessage());
      } else {
        if (specificMessages == null)
          specificMessages = new HashMap();

        specificMessages.put(key, pMessageInfos.get(i).getMessage());

        if (specificMessageDisplayNames == null)
          specificMessageDisplayNames = new HashMap();

        specificMessageDisplayNames.put(key, pMessageInfos.get(i).getMessageKeyDisplayName());
      }
    }

    messageState.setSpecificMessages(specificMessages);
    messageState.setSpecificMessageDisplayNames(specificMessageDisplayNames);
    messageState.setGeneralMessages(generalMessages);

    return messageState;
  }
}
