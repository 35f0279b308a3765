package atg.xml.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.xml.sax.SAXException;

/**
 * Maps an attribute of an element to a property of the bean that an ElemToBean builds. When the
 * attribute is present its text is converted to the property type and set; when it is absent
 * the property keeps the bean's default.
 */
public class AttributeToProperty {

  /** The name of the attribute. */
  private final String mAttributeName;

  /** The name of the bean property the attribute's value goes to. */
  private final String mPropertyName;

  /** The property, set when the owning ElemToBean is built. */
  private PropertyDescriptor mDescriptor;

  /**
   * Create a new AttributeToProperty mapping an attribute named pAttributeName to a property
   * named pPropertyName.
   */
  public AttributeToProperty(String pAttributeName, String pPropertyName) {
    mAttributeName = pAttributeName;
    mPropertyName = pPropertyName;
  }

  /**
   * Returns the name of the attribute.
   */
  public String getAttributeName() {
    return mAttributeName;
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
   * Returns the type of the bound property.
   */
  protected Class getPropertyType() {
    return mDescriptor.getPropertyType();
  }

  /**
   * Converts the attribute text to the property type: a String as it is, a boolean or Boolean
   * by Boolean.valueOf, a number by its valueOf, any other type by its valueOf(String), a String
   * constructor or a PropertyEditor.
   */
  protected Object convertToPropertyType(String pPropertyValue) throws SAXException {
    return ElemToAtom.convert(pPropertyValue, getPropertyType());
  }

  /**
   * Converts pText and sets it on pBean. A property without a setter is left alone.
   */
  void setPropertyValue(Object pBean, String pText) throws SAXException {
    Method setter = mDescriptor.getWriteMethod();
    if (setter != null)
      ElemToBean.invoke(setter, pBean, convertToPropertyType(pText), mPropertyName);
  }
}
