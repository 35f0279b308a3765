package atg.xml.beans;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.remote.controlcenter.service.ApplicationConstants;

import org.xml.sax.SAXException;

/**
 * This is an ElemToProperty that can resolve element values of the
 * form "nucleus:component.property" to the value of a component property.
 *
 */

public class ApplicationElemToProperty extends ElemToProperty
  implements ApplicationConstants {

  //-------------------------------------
  // Class version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/xml/beans/ApplicationElemToProperty.java#4 $$Change: 1179550 $";

  /** Create a new ApplicationElemToProperty mapping an element named elementName to a
   *  property named propertyName.
   */
  public ApplicationElemToProperty(String pElementName, String pPropertyName) {
    super(pElementName, pPropertyName);
  }

  /**
   * Values starting with "nucleus:" are replaced by the named component
   * property (or null if it cannot be resolved) before being assigned.
   */
  @Override
  void assignPropertyValue(Object pBean, Object pPropertyValue)
    throws SAXException{
    // toString lets a value of any type be checked for the prefix.
    if (pPropertyValue != null && pPropertyValue.toString().startsWith("nucleus:")) {
      String nucleusProperty = pPropertyValue.toString().substring("nucleus:".length());
      String[] s = StringUtils.splitStringAtCharacter(nucleusProperty,'.');

      Object component = null;
      Object propertyValue = null;
      if (s.length > 0)
        component =
          Nucleus.getGlobalNucleus().resolveName(s[0]);
      // Unlike the attribute variant, this assigns a property value of any type. An unresolved
      // component or a value with no dot assigns null, never the raw text.
      if (s.length > 1 && component != null)
        try {
          propertyValue = DynamicBeans.getPropertyValue(component, s[1]);
        }
        catch (PropertyNotFoundException e) {
          // A component that lacks the named property aborts the parse.
          throw new SAXException(e);
        }

      super.assignPropertyValue(pBean, propertyValue);
    }
    else {
      super.assignPropertyValue(pBean, pPropertyValue);
    }
  }
}
