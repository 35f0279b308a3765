// Stand-in for the platform's repository form handler: its test of a property attribute.
package atg.repository.servlet;

import atg.beans.DynamicPropertyDescriptor;

public class RepositoryFormHandler {
  /** True when the property's attribute, as text, equals the value (ignoring case). */
  public static boolean testPropertyAttribute(DynamicPropertyDescriptor pDescriptor, String pAttribute, String pValue) {
    if (pDescriptor == null)
      return false;
    Object value = pDescriptor.getValue(pAttribute);
    return value != null && pValue != null && String.valueOf(value).trim().equalsIgnoreCase(pValue);
  }
}
