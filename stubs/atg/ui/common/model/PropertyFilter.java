// Stand-in for the UI model's property filter: decides which properties of a bean type a chooser lists.
package atg.ui.common.model;

import atg.beans.DynamicPropertyDescriptor;

public interface PropertyFilter {
  boolean acceptProperty(DynamicPropertyDescriptor pProperty);
}
