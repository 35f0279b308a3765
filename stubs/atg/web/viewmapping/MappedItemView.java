// Stand-in for the view-mapping layer's tab of a mapped item: an itemViewMapping item with its view, its
// attributes (the view's, overridden by the tab's) and its property views. A tab with mapAllProperties=true
// also shows every other visible property of the item type with its defaultPropertyView.
package atg.web.viewmapping;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

public class MappedItemView {
  private final RepositoryItem mItem;
  private final MappedItem mItemMapping;
  private final ItemViewMapping mItemViewMapping;
  private Map<String, MappedPropertyView> mPropertyMappings;

  public MappedItemView(RepositoryItem pItemViewMapping, MappedItem pItemMapping) {
    mItem = pItemViewMapping;
    mItemMapping = pItemMapping;
    mItemViewMapping = new ItemViewMapping(pItemViewMapping);
  }

  public MappedItem getItemMapping() { return mItemMapping; }
  public ItemViewMapping getItemViewMapping() { return mItemViewMapping; }

  public String getName() {
    String name = mItemViewMapping.getName();
    View view = mItemViewMapping.getView();
    return name != null || view == null ? name : view.getName();
  }

  public String getDisplayName() {
    String name = mItemViewMapping.getDisplayName();
    View view = mItemViewMapping.getView();
    return name != null || view == null ? name : view.getDisplayName();
  }

  public String getContextRoot() { View view = mItemViewMapping.getView(); return view == null ? null : view.getContextRoot(); }
  public String getUri() { View view = mItemViewMapping.getView(); return view == null ? null : view.getUri(); }
  public String getViewComponent() { View view = mItemViewMapping.getView(); return view == null ? null : view.getViewComponent(); }

  /** The view's attributes overridden by the tab's, name to value text. */
  public Map<String, String> getAttributes() {
    Map<String, String> attributes = new LinkedHashMap<>();
    View view = mItemViewMapping.getView();
    if (view != null)
      attributes.putAll(view.getAttributes());
    attributes.putAll(mItemViewMapping.getAttributes());
    return attributes;
  }

  /** Property name to property view, in the mapping's order. */
  public synchronized Map<String, MappedPropertyView> getPropertyMappings() throws ItemMappingException {
    if (mPropertyMappings == null) {
      Map<String, MappedPropertyView> mappings = new LinkedHashMap<>();
      for (RepositoryItem mapping : ViewMappingFactory.items(mItem, "propertyMappings")) {
        String name = ViewMappingFactory.string(mapping, "propertyName");
        if (name == null)
          continue;
        mappings.put(name, Boolean.TRUE.equals(mapping.getPropertyValue("synthetic"))
            ? new MappedSyntheticPropertyView(name, mapping, this) : new MappedPropertyView(name, mapping, this));
      }
      RepositoryItemDescriptor descriptor = mItemMapping.getItemDescriptor();
      if (Boolean.TRUE.equals(mItem.getPropertyValue("mapAllProperties")) && descriptor != null) {
        Object defaultView = mItem.getPropertyValue("defaultPropertyView");
        boolean showExpert = mItemMapping.getItemMapper() == null || mItemMapping.getItemMapper().isShowExpert();
        for (DynamicPropertyDescriptor property : descriptor.getPropertyDescriptors()) {
          if (property == null || property.isHidden() || (property.isExpert() && !showExpert)
              || mappings.containsKey(property.getName()))
            continue;
          mappings.put(property.getName(), new MappedPropertyView(property.getName(),
              defaultView instanceof RepositoryItem ? (RepositoryItem) defaultView : null, true, this));
        }
      }
      mPropertyMappings = mappings;
    }
    return mPropertyMappings;
  }
}
