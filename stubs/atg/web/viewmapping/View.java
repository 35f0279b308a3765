// Stand-in for the view-mapping layer's view: a view item of the view-mapping repository (name, display name,
// context root, uri "Module:ViewClass", view component, attributes).
package atg.web.viewmapping;

import atg.repository.RepositoryItem;

import java.util.Map;

public class View {
  private final RepositoryItem mItem;

  public View(RepositoryItem pItem) { mItem = pItem; }

  public RepositoryItem getItem() { return mItem; }
  public String getName() { return ViewMappingFactory.string(mItem, "name"); }
  public String getDisplayName() { return ViewMappingFactory.string(mItem, "displayName"); }
  public String getContextRoot() { return ViewMappingFactory.string(mItem, "contextRoot"); }
  public String getUri() { return ViewMappingFactory.string(mItem, "uri"); }
  public String getViewComponent() { return ViewMappingFactory.string(mItem, "viewComponent"); }

  /** The view's attributes, name to value text. */
  public Map<String, String> getAttributes() { return ViewMappingFactory.attributeStrings(mItem); }
}
