package atg.xml.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Maps a child element to a property of the bean that an ElemToBean builds. The child's value
 * comes from the handler registered for the child's element name. An array or List property
 * collects one value for each child; any other property takes the value of the last child.
 */
public class ElemToProperty {

  /** The name of the child element. */
  private final String mElementName;

  /** The name of the bean property the child's value goes to. */
  private final String mPropertyName;

  /** The property, set when the owning ElemToBean is built. */
  private PropertyDescriptor mDescriptor;

  /**
   * Create a new ElemToProperty mapping an element named pElementName to a property named
   * pPropertyName.
   */
  public ElemToProperty(String pElementName, String pPropertyName) {
    mElementName = pElementName;
    mPropertyName = pPropertyName;
  }

  /**
   * Returns the name of the child element.
   */
  public String getElementName() {
    return mElementName;
  }

  /**
   * Returns the name of the bean property.
   */
  public String getPropertyName() {
    return mPropertyName;
  }

  /**
   * Binds this mapping to the property of pBeanClass; called by the owning ElemToBean.
   * @throws IntrospectionException if pBeanClass has no such property
   */
  void setBeanClass(Class pBeanClass) throws IntrospectionException {
    mDescriptor = ElemToBean.findProperty(pBeanClass, mPropertyName);
  }

  /**
   * Assigns the value of one child element to the property of pBean. An array property gets
   * pPropertyValue appended, in a new array of the property's component type; a List or
   * Collection property gets it added; any other property is set to it. Text is converted to
   * the property type where it is not already of that type. A property without a setter is left
   * alone.
   */
  void assignPropertyValue(Object pBean, Object pPropertyValue) throws SAXException {
    Method setter = mDescriptor.getWriteMethod();
    if (setter == null)
      return;
    Class type = mDescriptor.getPropertyType();
    Object value;
    if (type.isArray()) {
      Object old = currentValue(pBean);
      int length = (old == null) ? 0 : Array.getLength(old);
      value = Array.newInstance(type.getComponentType(), length + 1);
      if (old != null)
        System.arraycopy(old, 0, value, 0, length);
      try {
        Array.set(value, length, coerce(pPropertyValue, type.getComponentType()));
      }
      catch (IllegalArgumentException e) {
        throw new SAXException("<" + mElementName + "> does not fit property " + mPropertyName, e);
      }
    }
    else if (Collection.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) {
      Collection old = (Collection) currentValue(pBean);
      List list = (old == null) ? new ArrayList() : new ArrayList(old);
      list.add(pPropertyValue);
      value = list;
    }
    else {
      value = coerce(pPropertyValue, type);
    }
    ElemToBean.invoke(setter, pBean, value, mPropertyName);
  }

  /**
   * Sets an array property that no child element filled, and that is still null, to an empty
   * array of its component type, so that readers need no null test.
   */
  void fillEmptyArray(Object pBean) throws SAXException {
    Class type = mDescriptor.getPropertyType();
    Method setter = mDescriptor.getWriteMethod();
    if (type != null && type.isArray() && setter != null && currentValue(pBean) == null)
      ElemToBean.invoke(setter, pBean, Array.newInstance(type.getComponentType(), 0), mPropertyName);
  }

  /**
   * Returns the property's value through its getter, or null if it has none.
   */
  private Object currentValue(Object pBean) throws SAXException {
    Method getter = mDescriptor.getReadMethod();
    return (getter == null) ? null : ElemToBean.invoke(getter, pBean, null, mPropertyName);
  }

  /**
   * Converts a String value to pType where it is not already of that type.
   */
  private static Object coerce(Object pValue, Class pType) throws SAXException {
    if (pValue instanceof String && !ElemToAtom.wrapperOf(pType).isInstance(pValue))
      return ElemToAtom.convert((String) pValue, pType);
    return pValue;
  }
}
