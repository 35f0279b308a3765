package atg.xml.beans;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.remote.controlcenter.service.ApplicationConstants;

import org.xml.sax.SAXException;

/**
 * This is an AttributeToProperty that can resolve attribute values of the
 * form "nucleus:component.property" to the value of a component property.
 *
 */

public class ApplicationAttributeToProperty extends AttributeToProperty
  implements ApplicationConstants {

  //-------------------------------------
  // Class version string
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/xml/beans/ApplicationAttributeToProperty.java#5 $$Change: 1184060 $";

  /** Create a new ApplicationAttributeToProperty mapping an attribute named attributeName to a
   *  property named propertyName.
   */
  public ApplicationAttributeToProperty(String pAttributeName, String pPropertyName) {
    super(pAttributeName, pPropertyName);
  }

  /**
   * If the attributeValue names a nucleus property holding a Boolean then return that value,
   * otherwise return the result of AttributeToProperty.convertToPropertyType(...).
   */
  @Override
  protected Object convertToPropertyType(String pPropertyValue) throws SAXException {
    if (pPropertyValue != null && pPropertyValue.startsWith("nucleus:")) {
      String nucleusProperty = pPropertyValue.substring("nucleus:".length());
      String[] s = StringUtils.splitStringAtCharacter(nucleusProperty, '.');
      // The text "nucleus:/a/B.enabled" splits into "/a/B" and "enabled". A value with no dot
      // skips straight to the superclass conversion, and parts after the second are ignored.
      if (s.length > 1) {
        String nucleusPath = s[0];
        String propertyName = s[1];
        Object component = Nucleus.getGlobalNucleus().resolveName(nucleusPath);
        if (component != null) {
          Object propertyValue = null;
          try {
            propertyValue = DynamicBeans.getPropertyValue(component, propertyName);
          }
          catch (PropertyNotFoundException e) {
            // A component that lacks the named property fails the whole parse rather than falling
            // back.
            throw new SAXException(e);
          }

          // Only a Boolean replaces the text. A null or any other type falls through, and the
          // superclass then converts the full string, prefix included.
          if (propertyValue != null && propertyValue instanceof Boolean) return propertyValue;
        }
      }
    }

    return super.convertToPropertyType(pPropertyValue);
  }
}
