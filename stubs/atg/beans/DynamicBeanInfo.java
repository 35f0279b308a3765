// Stand-in for the platform's dynamic bean info: a bean descriptor and named property descriptors.
package atg.beans;

import java.beans.BeanDescriptor;

public interface DynamicBeanInfo {
  BeanDescriptor getBeanDescriptor();
  DynamicPropertyDescriptor getPropertyDescriptor(String pName);
  DynamicPropertyDescriptor[] getPropertyDescriptors();
  String[] getPropertyNames();
  boolean hasProperty(String pName);
}
