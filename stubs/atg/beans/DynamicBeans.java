// Stand-in for the platform's dynamic bean access: property values of JavaBeans, Maps and repository items.
package atg.beans;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;

/**
 * Reads and writes a property of a repository item, a Map or a JavaBean found by introspection.
 * Both methods follow a dotted path by recursing through getPropertyValue, so a null step ends a
 * read with null but makes a write throw. Bean writes pass the value through the shared converter
 * to the setter's type. Reflection and conversion failures are rethrown as
 * PropertyNotFoundException.
 */
public class DynamicBeans {
  /** The value of a property, or of a dotted path of properties (a null on the way gives null). */
  public static Object getPropertyValue(Object pBean, String pPropertyName) throws PropertyNotFoundException {
    if (pBean == null)
      return null;
    int dot = pPropertyName.indexOf('.');
    if (dot > 0)
      return getPropertyValue(getPropertyValue(pBean, pPropertyName.substring(0, dot)), pPropertyName.substring(dot + 1));
    if (pBean instanceof RepositoryItem) {
      RepositoryItem item = (RepositoryItem) pBean;
      RepositoryItemDescriptor descriptor;
      try {
        descriptor = item.getItemDescriptor();
      }
      catch (RepositoryException e) {
        throw new PropertyNotFoundException(pPropertyName, e);
      }
      if (descriptor != null && !descriptor.hasProperty(pPropertyName))
        throw new PropertyNotFoundException("no property " + pPropertyName + " in item type "
            + descriptor.getItemDescriptorName());
      return item.getPropertyValue(pPropertyName);
    }
    if (pBean instanceof Map)
      return ((Map) pBean).get(pPropertyName);
    PropertyDescriptor descriptor = beanProperty(pBean, pPropertyName);
    if (descriptor == null || descriptor.getReadMethod() == null)
      throw new PropertyNotFoundException("no readable property " + pPropertyName + " in " + pBean.getClass().getName());
    try {
      return descriptor.getReadMethod().invoke(pBean);
    }
    catch (Exception e) {
      throw new PropertyNotFoundException("cannot read property " + pPropertyName + " of " + pBean.getClass().getName(), e);
    }
  }

  /** Sets a property (the last step of a dotted path), converting the value to the setter's type. */
  public static void setPropertyValue(Object pBean, String pPropertyName, Object pValue) throws PropertyNotFoundException {
    if (pBean == null)
      throw new PropertyNotFoundException("no bean to set " + pPropertyName + " on");
    int dot = pPropertyName.lastIndexOf('.');
    if (dot > 0) {
      setPropertyValue(getPropertyValue(pBean, pPropertyName.substring(0, dot)), pPropertyName.substring(dot + 1), pValue);
      return;
    }
    if (pBean instanceof MutableRepositoryItem) {
      ((MutableRepositoryItem) pBean).setPropertyValue(pPropertyName, pValue);
      return;
    }
    if (pBean instanceof Map) {
      ((Map) pBean).put(pPropertyName, pValue);
      return;
    }
    PropertyDescriptor descriptor = beanProperty(pBean, pPropertyName);
    if (descriptor == null || descriptor.getWriteMethod() == null)
      throw new PropertyNotFoundException("no writable property " + pPropertyName + " in " + pBean.getClass().getName());
    try {
      descriptor.getWriteMethod().invoke(pBean,
          DynamicPropertyConverterImpl.CONVERTER.convertValue(descriptor.getPropertyType(), pValue));
    }
    catch (Exception e) {
      throw new PropertyNotFoundException("cannot set property " + pPropertyName + " of " + pBean.getClass().getName(), e);
    }
  }

  private static PropertyDescriptor beanProperty(Object pBean, String pName) {
    try {
      for (PropertyDescriptor descriptor : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors())
        if (descriptor.getName().equals(pName))
          return descriptor;
    }
    catch (IntrospectionException e) {
      return null;
    }
    return null;
  }
}
