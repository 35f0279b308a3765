// Stand-in for the view-mapping layer's attribute: an attributeValue item of the view-mapping repository,
// whose "value" property is the attribute's value.
package atg.web.viewmapping.r2j;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

public class AttributeValue extends RepositoryItemWrapper {
  public AttributeValue(RepositoryItem pItem) {
    super(pItem);
  }

  public String getName() { return (String) getPropertyValue("name"); }

  /** The value text (the "value" property). */
  public String getValue() {
    Object value = getPropertyValue("value");
    return value == null ? null : value.toString();
  }

  @Override
  public String toString() { return getValue(); }
}
