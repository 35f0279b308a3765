// Stand-in for the repository layer's item type: its properties, its repository and its view.
package atg.repository;

import atg.beans.DynamicBeanInfo;

public interface RepositoryItemDescriptor extends DynamicBeanInfo {
  String getItemDescriptorName();
  Repository getRepository();
  RepositoryView getRepositoryView();
  RepositoryPropertyDescriptor getDisplayNameProperty();
  boolean isContextMembershipEnabled();
  RepositoryPropertyDescriptor getContextMembershipProperty();
  /** True when items of the given type are also items of this type (the same type or a sub-type). */
  boolean areInstances(RepositoryItemDescriptor pDescriptor);
  boolean isInstance(Object pObject);
}
