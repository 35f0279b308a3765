// Stand-in for the view-mapping layer's tab of an item mapping: an itemViewMapping item of the view-mapping
// repository (its id, name, display name, view, attributes and property mappings).
package atg.web.viewmapping;

import atg.repository.RepositoryItem;

import java.util.Map;

public class ItemViewMapping {
  private final RepositoryItem mItem;

  public ItemViewMapping(RepositoryItem pItem) { mItem = pItem; }

  public RepositoryItem getItem() { return mItem; }
  public String getId() { return mItem.getRepositoryId(); }
  public String getName() { return ViewMappingFactory.string(mItem, "name"); }
  public String getDisplayName() { return ViewMappingFactory.string(mItem, "displayName"); }

  public View getView() {
    Object view = mItem.getPropertyValue("view");
    return view instanceof RepositoryItem ? new View((RepositoryItem) view) : null;
  }

  public Map<String, String> getAttributes() { return ViewMappingFactory.attributeStrings(mItem); }
}
