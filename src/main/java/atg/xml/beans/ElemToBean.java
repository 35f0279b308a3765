package atg.xml.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Turns an element into a bean. The bean is made with its public no-argument constructor; each
 * AttributeToProperty whose attribute is present sets its property; then each child element, in
 * document order, that has both an ElemToProperty here and a handler in the processor's table
 * is built by that handler and assigned to its property. Other children are skipped. Array
 * properties that no child filled are left as empty arrays rather than null.
 */
public class ElemToBean extends ElemHandler {

  /** The class of the beans this handler builds. */
  private final Class mBeanClass;

  /** The child element mappings. */
  private final ElemToProperty[] mElems;

  /** The attribute mappings. */
  private final AttributeToProperty[] mAttributes;

  /**
   * Create a handler that builds a pBeanClass from each element named pElementName, with the
   * child elements mapped by pElems.
   * @throws IntrospectionException if a mapped property does not exist on pBeanClass
   */
  public ElemToBean(String pElementName, Class pBeanClass, ElemToProperty[] pElems)
    throws IntrospectionException {
    this(pElementName, pBeanClass, pElems, null);
  }

  /**
   * Create a handler that builds a pBeanClass from each element named pElementName, with the
   * child elements mapped by pElems and the attributes mapped by pAttributes.
   * @throws IntrospectionException if a mapped property does not exist on pBeanClass
   */
  public ElemToBean(String pElementName, Class pBeanClass, ElemToProperty[] pElems,
                    AttributeToProperty[] pAttributes)
    throws IntrospectionException {
    super(pElementName);
    mBeanClass = pBeanClass;
    mElems = (pElems == null) ? new ElemToProperty[0] : pElems;
    mAttributes = (pAttributes == null) ? new AttributeToProperty[0] : pAttributes;
    for (ElemToProperty elem : mElems)
      elem.setBeanClass(pBeanClass);
    for (AttributeToProperty attribute : mAttributes)
      attribute.setBeanClass(pBeanClass);
  }

  /**
   * Returns the class of the beans this handler builds.
   */
  public Class getBeanClass() {
    return mBeanClass;
  }

  /**
   * Builds the bean for pElement.
   */
  @Override
  Object createValue(Element pElement, ElemHandlerTagProcessor pProcessor) throws SAXException {
    Object bean;
    try {
      bean = mBeanClass.getConstructor().newInstance();
    }
    catch (InvocationTargetException e) {
      throw new SAXException("cannot create " + mBeanClass.getName(), ElemToAtom.toException(e.getCause()));
    }
    catch (ReflectiveOperationException e) {
      throw new SAXException("cannot create " + mBeanClass.getName(), e);
    }

    for (AttributeToProperty attribute : mAttributes) {
      if (pElement.hasAttribute(attribute.getAttributeName()))
        attribute.setPropertyValue(bean, pElement.getAttribute(attribute.getAttributeName()));
    }

    Set<ElemToProperty> assigned = new HashSet<>();
    for (Node child = pElement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String name = ((Element) child).getTagName();
      ElemToProperty elem = findElem(name);
      ElemHandler handler = pProcessor.getHandler(name);
      if (elem == null || handler == null)
        continue;
      elem.assignPropertyValue(bean, handler.createValue((Element) child, pProcessor));
      assigned.add(elem);
    }

    for (ElemToProperty elem : mElems) {
      if (!assigned.contains(elem))
        elem.fillEmptyArray(bean);
    }
    return bean;
  }

  /**
   * Returns the mapping for the child element pElementName, or null if there is none.
   */
  private ElemToProperty findElem(String pElementName) {
    for (ElemToProperty elem : mElems) {
      if (elem.getElementName().equals(pElementName))
        return elem;
    }
    return null;
  }

  /**
   * Returns the property pPropertyName of pBeanClass.
   * @throws IntrospectionException if there is no such property
   */
  static PropertyDescriptor findProperty(Class pBeanClass, String pPropertyName)
    throws IntrospectionException {
    for (PropertyDescriptor descriptor : Introspector.getBeanInfo(pBeanClass).getPropertyDescriptors()) {
      if (descriptor.getName().equals(pPropertyName))
        return descriptor;
    }
    throw new IntrospectionException("no property " + pPropertyName + " in " + pBeanClass.getName());
  }

  /**
   * Calls pMethod on pBean, with pArg as its one argument or with none if pArg is null and
   * pMethod takes none, turning reflection errors into SAXExceptions.
   */
  static Object invoke(Method pMethod, Object pBean, Object pArg, String pPropertyName)
    throws SAXException {
    try {
      if (pMethod.getParameterCount() == 0)
        return pMethod.invoke(pBean);
      return pMethod.invoke(pBean, pArg);
    }
    catch (InvocationTargetException e) {
      throw new SAXException("property " + pPropertyName + " of " + pBean.getClass().getName(),
                             ElemToAtom.toException(e.getCause()));
    }
    catch (IllegalAccessException | IllegalArgumentException e) {
      throw new SAXException("property " + pPropertyName + " of " + pBean.getClass().getName(), e);
    }
  }
}
