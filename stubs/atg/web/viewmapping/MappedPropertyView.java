// Stand-in for the view-mapping layer's view of one property in a tab: a propertyViewMapping item (property
// name, read-only flag, attributes, propertyView) or, for a tab that maps all properties, its default
// propertyView. The propertyView item gives the context root, uri, view component and component attributes.
package atg.web.viewmapping;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

public class MappedPropertyView {
  private final String mPropertyName;
  private final RepositoryItem mMapping;
  private final RepositoryItem mPropertyView;
  private final MappedItemView mView;

  /** A view from a propertyViewMapping item. */
  public MappedPropertyView(String pPropertyName, RepositoryItem pMapping, MappedItemView pView) {
    mPropertyName = pPropertyName;
    mMapping = pMapping;
    Object propertyView = pMapping.getPropertyValue("propertyView");
    mPropertyView = propertyView instanceof RepositoryItem ? (RepositoryItem) propertyView : null;
    mView = pView;
  }

  /** A view from a propertyView item alone (the default view of a tab). */
  public MappedPropertyView(String pPropertyName, RepositoryItem pPropertyView, boolean pDefault, MappedItemView pView) {
    mPropertyName = pPropertyName;
    mMapping = null;
    mPropertyView = pPropertyView;
    mView = pView;
  }

  public String getPropertyName() { return mPropertyName; }
  public MappedItemView getView() { return mView; }
  public boolean isReadOnly() { return mMapping != null && Boolean.TRUE.equals(mMapping.getPropertyValue("readOnly")); }
  public String getContextRoot() { return ViewMappingFactory.string(mPropertyView, "contextRoot"); }
  public String getUri() { return ViewMappingFactory.string(mPropertyView, "uri"); }
  public String getViewComponent() { return ViewMappingFactory.string(mPropertyView, "viewComponent"); }

  /** The attributes of the mapping, name to value text. */
  public Map<String, String> getAttributes() {
    return mMapping == null ? new LinkedHashMap<>() : ViewMappingFactory.attributeStrings(mMapping);
  }

  /** The attributes of the property view, name to value text. */
  public Map<String, String> getComponentAttributes() {
    return mPropertyView == null ? new LinkedHashMap<>() : ViewMappingFactory.attributeStrings(mPropertyView);
  }

  /** The item type's descriptor of the property. */
  public DynamicPropertyDescriptor getPropertyDescriptor() throws ItemMappingException {
    RepositoryItemDescriptor descriptor = mView.getItemMapping().getItemDescriptor();
    DynamicPropertyDescriptor property = descriptor == null ? null : descriptor.getPropertyDescriptor(mPropertyName);
    if (property == null)
      throw new ItemMappingException("no property " + mPropertyName + " in " + descriptor);
    return property;
  }

  protected RepositoryItem getMapping() { return mMapping; }
}
