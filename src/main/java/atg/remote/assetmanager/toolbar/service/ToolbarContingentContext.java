package atg.remote.assetmanager.toolbar.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.configuration.ToolbarConfiguration;
import atg.remote.assetmanager.selector.model.AssetSelectorState;
import atg.remote.assetmanager.toolbar.model.SortMenuSortOptionsState;
import atg.remote.assetmanager.toolbar.model.SortMenuState;
import atg.remote.assetmanager.toolbar.model.ToolbarElementState;
import atg.remote.assetmanager.toolbar.service.filters.Filter;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SortDirective;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection of attributes or other elements that someone might use to decide
 * whether a new type is creatable on the toolbar.  Subclasses supply the
 * asset types, asset family and pane name of the context.
 */
public abstract class ToolbarContingentContext {
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/ToolbarContingentContext.java#4 $$Change: 1179550 $";
  ToolbarConfiguration mToolbarConfiguration;
  AssetSelectorState mAssetSelectorState;
  public void setToolbarConfiguration(ToolbarConfiguration pToolbarConfiguration) {mToolbarConfiguration = pToolbarConfiguration;}
  public ToolbarConfiguration getToolbarConfiguration() {return mToolbarConfiguration;}
  public void setAssetSelectorState(AssetSelectorState pAssetSelectorState) {mAssetSelectorState = pAssetSelectorState;}
  public AssetSelectorState getAssetSelectorState() {return mAssetSelectorState;}

  ToolbarContingent mToolbarContingent = null;
  public ToolbarContingent getToolbarContingent() {
    return mToolbarContingent;
  }
  public void setToolbarContingent(ToolbarContingent pToolbarContingent) {
    mToolbarContingent = pToolbarContingent;
  }

  /**
   * Return list of asset types for the context, used for generating sort/filter
   * options.
   * @param pHighestFlag  If there are many asset types in the map
   * only give back the highest of the types.  If not, give back all of them.
   * However, if it is unclear what means "highest", just return them all.
   * @return List of asset types found in this panel
   */
  public abstract List<String> getAssetTypes(boolean pHighestFlag);
  public abstract String getAssetFamilyId();
  public abstract String getPaneName();
  public String getNextViewName() {
    // Try the asset pane state to figure out the current selection
    // and the next navigator in the chain.
    return ToolbarUtils.getNextNavigatorName(getAssetSelectorState(), getPaneName());
  }

  /**
   * Creation is allowed unless a subclass overrides this.
   */
  public boolean isCreateAllowed() {
    return true;
  }

  
  /**
   * Set the taxonomy for this context.  Does nothing by default.
   * @param pTaxonomy Taxonomy id
   */
  public void setTaxonomy(String pTaxonomy) {
  }
  /**
   * Determine whether it's possible to order this type of asset
   * @param pAssetType Asset type to look up
   */
  public boolean isOrderedList(String pAssetType) {
    return false;    
  }

  /**
   * Inner, non-static class, so an unset label reads the outer context's default label. The
   * property starts null and the direction starts at 1.
   */
  public class SortMenuSelections {
    String mSortLabel = null;
    public String getSortLabel() {
      // A null label, including one set to null explicitly, is replaced by the default label on
      // the next read and then kept.
      if (mSortLabel == null) {
        mSortLabel = getDefaultSortLabel();
      }
      return mSortLabel;
    }
    public void setSortLabel(String pSortLabel) {
      mSortLabel = pSortLabel;
    }
    String mSortProperty = null;
    public String getSortProperty() {
      return mSortProperty;
    }
    public void setSortProperty(String pSortProperty) {
      mSortProperty = pSortProperty;
    }
    int mSortDirection = 1;
    public int getSortDirection() {
      return mSortDirection;
    }
    public void setSortDirection(int pSortDirection) {
      mSortDirection = pSortDirection;
    }
    public int getDefaultSortDirection() {
      return 1;
    }
    String mFilter;
    public String getFilter() {
      return mFilter;
    }
    public void setFilter(String pFilter) {
      this.mFilter = pFilter;
    }
  }
  /* ContextId is an identifier like an asset type or an asset family id.
   */
  String mContextId = null;
  public String getContextId() {
    return mContextId;
  }
  public void setContextId(String pContextId) {
    mContextId = pContextId;
  }

  // The SortMenuSelections for a given asset family are stored in this map
  // keyed by the asset family id.
  Map<String, SortMenuSelections> mSortMenuSelectionsPerAssetFamily = new HashMap<String, SortMenuSelections>();
  public Map<String, SortMenuSelections> getSortMenuSelectionsPerAssetFamily() {return mSortMenuSelectionsPerAssetFamily;}
  /**
   * Create the sort menu selections for the current asset family if there
   * are none yet.  When we don't have an asset family, the default entry is
   * used.
   * @param pSortOptionsState sort options whose current element supplies the defaults, may be null
   */
  @SuppressWarnings("null")
  public void setupCurrentSortMenuSelections(SortMenuSortOptionsState pSortOptionsState) {
    // Blank family ids map to NO_ASSET_FAMILY here and in getCurrentSortMenuSelections, so both
    // methods use the same entry.
    String assetFamId = getAssetFamilyId();
    if (StringUtils.isBlank(assetFamId)) {
      assetFamId = ToolbarUtils.NO_ASSET_FAMILY;
    }

    // Fills an entry only the first time per family. Later calls keep whatever the user has
    // selected since.
    if (!getSortMenuSelectionsPerAssetFamily().containsKey(assetFamId)) {

      ToolbarElementState defaultSortElement = null;
      if (pSortOptionsState != null) {
        // The current sort index must be a valid position in getElements(); this is not
        // range-checked.
        int defaultSortIndex = pSortOptionsState.getCurrentSortIndex();
        defaultSortElement = pSortOptionsState.getElements().get(defaultSortIndex);
      }

      SortMenuSelections sms = new SortMenuSelections();

      if (defaultSortElement != null) {
        // The element's data must be a String property identifier, or the cast fails.
        sms.setSortProperty((String)defaultSortElement.getData());
        sms.setSortLabel(defaultSortElement.getLabel());
      }
      else {
        // Without sort options, the property comes from the manager configuration or display name,
        // and the label from getSortLabel.
        sms.setSortProperty(getDefaultSortProp());
        sms.setSortLabel(getDefaultSortLabel());
      }
      // The direction is always reset to the default, even when an element supplied the property.
      sms.setSortDirection(getDefaultSortDirection());

      getSortMenuSelectionsPerAssetFamily().put(assetFamId, sms);
    }
  }

  /**
   * This also requires an asset family present in the context.  Otherwise,
   * just use the default sort menu selections.
   * @return the stored selections, or a new unstored instance if none exist yet
   */
  public SortMenuSelections getCurrentSortMenuSelections() {
    String assetFamId = getAssetFamilyId();
    if (StringUtils.isBlank(assetFamId)) {
      assetFamId = ToolbarUtils.NO_ASSET_FAMILY;
    }
    // The returned instance is not stored. Until setupCurrentSortMenuSelections has run for this
    // family, the setCurrent* methods below write to a discarded object and have no effect.
    if (!getSortMenuSelectionsPerAssetFamily().containsKey(assetFamId)) {
      return new SortMenuSelections();
    }
    return getSortMenuSelectionsPerAssetFamily().get(assetFamId);
  }

  public String getCurrentSortLabel() { return (getCurrentSortMenuSelections().getSortLabel());}

  public void setCurrentSortLabel(String pCurrentSortLabel) { 
    getCurrentSortMenuSelections().setSortLabel(pCurrentSortLabel); 
  }

  public String getCurrentSortProperty() {
    return getCurrentSortMenuSelections().getSortProperty();
  }

  public void setCurrentSortProperty(String pCurrentSortProperty) {
    getCurrentSortMenuSelections().setSortProperty(pCurrentSortProperty);
  }

  public int getCurrentSortDirection() {
    return getCurrentSortMenuSelections().getSortDirection();
  }

  public void setCurrentSortDirection(int pCurrentSortDirection) {
    getCurrentSortMenuSelections().setSortDirection(pCurrentSortDirection);
  }

  public String getCurrentFilterId() {
    return getCurrentSortMenuSelections().getFilter();
  }

  public void setCurrentFilterId(String pCurrentFilter) {
    getCurrentSortMenuSelections().setFilter(pCurrentFilter);
  }

  public Filter getCurrentFilter() {
    // A non-blank filter id requires getToolbarManager to return a manager.
    if (StringUtils.isBlank(getCurrentFilterId())) return null;
    return getToolbarManager().getFilterRegistry().getFilter(getCurrentFilterId());
  }

  // This should be cleared as soon as the user makes a filter selection.
  String mFilterAsYouTypeText = null;
  public void setFilterAsYouTypeText(String pText) {
    mFilterAsYouTypeText = pText;
  }
  public String getFilterAsYouTypeText() {
    return mFilterAsYouTypeText;
  }


  ToolbarManager mToolbarManager = null;
  boolean mToolbarManagerRetrieved = false;
  /**
   * Resolved once. The flag stops a null result from being retried, so a configuration set later
   * is not picked up.
   */
  public ToolbarManager getToolbarManager() {
    if (mToolbarManager == null && !mToolbarManagerRetrieved) {
      ToolbarConfiguration toolbarConfig = getToolbarConfiguration();
      mToolbarManager =   toolbarConfig == null ? null :(ToolbarManager)toolbarConfig.getConfiguration();
      mToolbarManagerRetrieved = true;
    }
    return mToolbarManager;
  }

  String mFilterMatchingOperation = null;
  public String getFilterMatchingOperation() {
    // A null result from the manager is not cached, so it is fetched again on every call.
    if (mFilterMatchingOperation == null) {
      ToolbarManager toolbarManager = getToolbarManager();
      if (toolbarManager != null) {
        mFilterMatchingOperation = toolbarManager.getFilterMatchingOperation();
      }
    }
    return mFilterMatchingOperation;
  }

  /**
   * used by getCurrentSortDirectiveForType() if the current sort property gives no directive.
   */
  String mDefaultSortProp = null;
  public String getDefaultSortProp() {
    // Never returns null. Without a configured value, it falls back to SORT_PROP_DISPLAYNAME.
    if (mDefaultSortProp == null) {        
      ToolbarManager toolbarManager = getToolbarManager();
      if (toolbarManager != null) {
        mDefaultSortProp = toolbarManager.getDefaultSortProperty();
      }            
      if (mDefaultSortProp == null) {
        mDefaultSortProp = ToolbarManager.SORT_PROP_DISPLAYNAME;
      }
    }        
    return mDefaultSortProp;
  }

  String mDefaultSortLabel = null;
  public String getDefaultSortLabel() {
    if (mDefaultSortLabel == null) {
      // Stays null for properties other than id, list order and display name, so it is then
      // recomputed on each call.
      mDefaultSortLabel = getSortLabel(getDefaultSortProp());
    }
    return mDefaultSortLabel;
  }

  public int getDefaultSortDirection() {
    return 1;
  }

  /**
   * Copies the menu's current sort and filter choice into the current family's selections. Those
   * are kept only if that family's entry already exists.
   */
  public void saveSortMenuContext(SortMenuState pSortMenuState) {
      int sortIndex = 0;
      String sortProp = null;
      String sortLabel = null;
      // Without sort options, the label and property are saved as null and the direction as 1. A
      // null label then reads back as the default label.
      int sortDir = 1;
      
      if (pSortMenuState.getSortOptionsState() != null) {
        sortIndex = pSortMenuState.getSortOptionsState().getCurrentSortIndex();
        sortDir = pSortMenuState.getSortOptionsState().getCurrentSortDirection();
        List<ToolbarElementState> tses = pSortMenuState.getSortOptionsState().getSortOptionStates();
        if (tses != null) {
          // sortIndex must index tses; it is not range-checked.
          ToolbarElementState tse = tses.get(sortIndex);
          sortProp = (String)tse.getData();
          sortLabel = tse.getLabel();
        }
      }
      
      setCurrentSortLabel(sortLabel);
      setCurrentSortDirection(sortDir);
      setCurrentSortProperty(sortProp);

      if (pSortMenuState.getFilterOptionsState() != null) {

        List<Integer> filterIxs = null;
        List<String> currentFilterIds = new ArrayList<String>();

        if (pSortMenuState.getFilterOptionsState() != null) {
          filterIxs = pSortMenuState.getFilterOptionsState().getCurrentFilterIndices();
        }
        // No selected filter indices clears the current filter.
        if (filterIxs == null || filterIxs.size() == 0) {
          // haven't bothered setting up the filters -- just use the default
          setCurrentFilterId(null);
        }
        else {
          List<ToolbarElementState> filterTSEs = pSortMenuState.getFilterOptionsState().getFilterOptionStates();
          if (filterIxs != null && filterTSEs != null) {
            // Each index must be in range of the filter options. Only the first selected filter
            // becomes current.
            for (Integer filterIx : filterIxs) {
              ToolbarElementState tse = filterTSEs.get(filterIx);
              currentFilterIds.add(tse.getId());
            } // for int i=0;i < filterIxs.size()
          } // if (filterIxs != null)
          // When the filter option list is null, nothing is collected and the previous filter id
          // stays as it was.
          if (currentFilterIds != null && currentFilterIds.size() > 0) {
            setCurrentFilterId(currentFilterIds.get(0));
          }
        } // else of "if filterIxs == null"
      }
  }

  /**
   * Returns null when neither the current nor the default property gives a directive. For example,
   * list order on a type that is not an ordered list falls back to the default property in
   * direction 1.
   */
  public SortDirective getCurrentSortDirectiveForType(String pAssetType) {
    NamedSortDirective nsd = null;
    String sortProp = getCurrentSortProperty();
    int sortDir = getCurrentSortDirection();
    
    if (sortProp != null) {
          nsd = createNamedSortDirective(pAssetType, sortProp, sortDir);
    }

    // If the selection is currently to sort by list order, then
    // maybe display name would be better.
    if (nsd == null && !getDefaultSortProp().equals(sortProp)) {
      sortProp = getDefaultSortProp();
      // I think that it is important not to use the sort direction from the selection,
      // because if you choose to sort by date descending, it really is hard to use a catalog
      // sorted by display name in reverse order.
      sortDir = getDefaultSortDirection();
      nsd = createNamedSortDirective(pAssetType, sortProp, sortDir);
    }
    if (nsd == null) return null;
    // Also null when a NamedSortDirective carries no SortDirective, as for list order or after a
    // repository error.
    return nsd.getSortDirective();
  }

  public class NamedSortDirective {
    String mPropertyIdentifier = null;
    public String getPropertyIdentifier() {return mPropertyIdentifier;}
    public void setPropertyIdentifier(String pPropertyIdentifier) {mPropertyIdentifier = pPropertyIdentifier;}
    SortDirective mSortDirective = null;
    public SortDirective getSortDirective() {return mSortDirective;}
    public void setSortDirective(SortDirective pSortDirective) {mSortDirective = pSortDirective;}
  }


  /**
   * Returns null when the property cannot sort this type, which lets the caller fall back. Returns
   * an instance without a directive for list order on ordered types and on repository errors; in
   * those cases the caller does not fall back.
   */
  private NamedSortDirective createNamedSortDirective(String pAssetType, String pSortProperty, int pDirection) {
    NamedSortDirective namedSD = new NamedSortDirective();
    namedSD.setPropertyIdentifier(pSortProperty);
    if (pSortProperty == null) {
      return null;
    }
    // You can't actually request a sort directive for list order because
    // that requires postqueryprocessing, and the repository plumbing can't
    // handle it.  It's not really a problem -- we can still return the
    // property to the AssetNavigatorView, which knows how to deal with it.
    if (pSortProperty.equals(ToolbarManager.SORT_PROP_LISTORDER)) {
      if (isOrderedList(pAssetType)) {
        return namedSD;
      }
      return null;
    }
    try {
      RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pAssetType);        
      // Maps the sort identifier to a property of this item descriptor. Null means the type has no
      // matching property.
      String propName = ToolbarUtils.getSortPropertyName(pSortProperty, desc);        
      if (propName == null) {
        return null;
      }

      DynamicPropertyDescriptor pd = desc.getPropertyDescriptor(propName);

      RepositoryPropertyDescriptor rpd = null;
      // Descriptors that are not repository property descriptors, including a null one, skip the
      // queryable check and still get a directive.
      if (pd instanceof RepositoryPropertyDescriptor) {
        rpd = (RepositoryPropertyDescriptor)pd;
      }      

      if (rpd != null && !rpd.isQueryable()) {
        String msg = "Problem while creating sort directive for type " + pAssetType +
        " property " + pSortProperty +
        " direction " + pDirection + 
        ".  That property is not queryable." + 
        "  Please remove that option from the sort options in the toolbar configuration.";
        // Logged once per session, so repeated toolbar renders do not repeat the message.
        ServiceUtils.logErrorOnlyOnceInSessionInfo(msg, null);
        return null;
      }
      SortDirective sd = new SortDirective(propName, pDirection);
      namedSD.setSortDirective(sd);
      return namedSD;
    }
      catch (RepositoryException e) {
      // Send back the property identifier with no SortDirective.
          String msg = "Problem while creating sort directive for type " + pAssetType +
          " property " + pSortProperty +
          " direction " + pDirection;
          ServiceUtils.logErrorOnlyOnceInSessionInfo(msg, e);
          return namedSD;        
    }
  }
  
  /**
   * Only the three built-in sort properties have labels, resolved against the current request.
   * Others give null.
   */
  private String getSortLabel(String pProperty) {
    if (pProperty == null) {
      return null;
    }
    if (pProperty.equals(ToolbarManager.SORT_PROP_ID)) {
      return AssetManagerResources.format(ToolbarManager.SORT_LABEL_RESOURCE_ID, ServletUtil.getCurrentRequest());
    }
    if (pProperty.equals(ToolbarManager.SORT_PROP_LISTORDER)) {
      return AssetManagerResources.format(ToolbarManager.SORT_LABEL_RESOURCE_LISTORDER, ServletUtil.getCurrentRequest());
    }
    if (pProperty.equals(ToolbarManager.SORT_PROP_DISPLAYNAME)) {
      return AssetManagerResources.format(ToolbarManager.SORT_LABEL_RESOURCE_DISPLAYNAME, ServletUtil.getCurrentRequest());
    }
    return null;
  }


}
