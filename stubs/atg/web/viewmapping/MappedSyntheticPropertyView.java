// Stand-in for the view-mapping layer's view of a synthetic property (one the item type does not have): its
// descriptor comes from the propertyViewMapping item (propertyType and componentPropertyType class names,
// componentItemType "<repository path>:<item type>" for a collection of items, displayName; a String by default).
package atg.web.viewmapping;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

public class MappedSyntheticPropertyView extends MappedPropertyView {
  public MappedSyntheticPropertyView(String pPropertyName, RepositoryItem pMapping, MappedItemView pView) {
    super(pPropertyName, pMapping, pView);
  }

  @Override
  public DynamicPropertyDescriptor getPropertyDescriptor() throws ItemMappingException {
    RepositoryPropertyDescriptor descriptor = new RepositoryPropertyDescriptor(getPropertyName());
    try {
      String type = ViewMappingFactory.string(getMapping(), "propertyType");
      descriptor.setPropertyType(type == null ? String.class : Class.forName(type));
      String componentType = ViewMappingFactory.string(getMapping(), "componentPropertyType");
      if (componentType != null)
        descriptor.setComponentPropertyType(Class.forName(componentType));
      String itemType = ViewMappingFactory.string(getMapping(), "componentItemType");
      if (itemType != null) {
        int colon = itemType.lastIndexOf(':');
        Repository repository = (Repository) Nucleus.getGlobalNucleus().resolveName(itemType.substring(0, colon));
        descriptor.setComponentItemDescriptor(repository.getItemDescriptor(itemType.substring(colon + 1)));
      }
    }
    catch (ClassNotFoundException | RepositoryException e) {
      throw new ItemMappingException("bad type of synthetic property " + getPropertyName(), e);
    }
    String displayName = ViewMappingFactory.string(getMapping(), "displayName");
    descriptor.setDisplayName(displayName != null ? displayName : getPropertyName());
    descriptor.setItemDescriptor(getView().getItemMapping().getItemDescriptor());
    return descriptor;
  }
}
