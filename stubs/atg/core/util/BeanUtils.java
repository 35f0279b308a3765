// Stand-in for the platform's bean helpers: reads a property through its JavaBeans getter.
package atg.core.util;

import atg.core.exception.ItemNotFoundException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

public class BeanUtils {
  /** The value of the named property of the bean; a dotted name follows nested properties. */
  public static Object getPropertyValue(Object pBean, String pPropertyName) throws ItemNotFoundException {
    if (pBean == null || pPropertyName == null)
      throw new ItemNotFoundException("no bean or no property name");
    Object value = pBean;
    for (String name : StringUtils.splitStringAtCharacter(pPropertyName, '.')) {
      if (value == null)
        return null;
      value = getSimplePropertyValue(value, name);
    }
    return value;
  }

  private static Object getSimplePropertyValue(Object pBean, String pName) throws ItemNotFoundException {
    try {
      for (PropertyDescriptor descriptor : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors()) {
        if (descriptor.getName().equals(pName) && descriptor.getReadMethod() != null)
          return descriptor.getReadMethod().invoke(pBean);
      }
    }
    catch (IntrospectionException | IllegalAccessException e) {
      throw new ItemNotFoundException("cannot read property " + pName + " of " + pBean.getClass().getName(), e);
    }
    catch (InvocationTargetException e) {
      throw new ItemNotFoundException("cannot read property " + pName + " of " + pBean.getClass().getName(),
          e.getCause());
    }
    throw new ItemNotFoundException("no property " + pName + " in " + pBean.getClass().getName());
  }
}
