// Stand-in for the platform's dynamic bean property descriptor: name, display name, attributes and type facts.
package atg.beans;

import java.beans.FeatureDescriptor;
import java.util.ResourceBundle;

public class DynamicPropertyDescriptor extends FeatureDescriptor {
  private Class mPropertyType;
  private Class mComponentPropertyType;
  private boolean mReadable = true;
  private boolean mWritable = true;
  private boolean mRequired;
  private String mResourceBundleName;

  public DynamicPropertyDescriptor() { }

  public DynamicPropertyDescriptor(String pName) {
    setName(pName);
  }

  public DynamicPropertyDescriptor(String pName, Class pPropertyType) {
    setName(pName);
    mPropertyType = pPropertyType;
  }

  public Class getPropertyType() { return mPropertyType; }
  public void setPropertyType(Class pType) { mPropertyType = pType; }

  /** The element type of a collection or array property, else null. */
  public Class getComponentPropertyType() { return mComponentPropertyType; }
  public void setComponentPropertyType(Class pType) { mComponentPropertyType = pType; }

  public boolean isReadable() { return mReadable; }
  public void setReadable(boolean pValue) { mReadable = pValue; }
  public boolean isWritable() { return mWritable; }
  public void setWritable(boolean pValue) { mWritable = pValue; }
  public boolean isRequired() { return mRequired; }
  public void setRequired(boolean pValue) { mRequired = pValue; }

  public boolean isMultiValued() {
    Class type = getPropertyType();
    // a byte[] (binary) value is one value, not a collection
    return type != null && (type.isArray() && !type.getComponentType().isPrimitive()
        || java.util.Collection.class.isAssignableFrom(type)
        || java.util.Map.class.isAssignableFrom(type));
  }

  /** The bean info of the property's value type, if it is a dynamic bean (a repository item type); else null. */
  public DynamicBeanInfo getPropertyBeanInfo() { return null; }

  /** The bean info of the element type of a multi-valued property, if any; else null. */
  public DynamicBeanInfo getComponentPropertyBeanInfo() { return null; }

  public String getResourceBundleName() { return mResourceBundleName; }
  public void setResourceBundleName(String pName) { mResourceBundleName = pName; }

  /** The property's resource bundle for the default locale, or null. */
  public ResourceBundle getLocalizedResourceBundle() {
    return getLocalizedResourceBundle(null);
  }

  public ResourceBundle getLocalizedResourceBundle(java.util.Locale pLocale) {
    if (mResourceBundleName == null)
      return null;
    try {
      return pLocale == null ? ResourceBundle.getBundle(mResourceBundleName)
          : ResourceBundle.getBundle(mResourceBundleName, pLocale);
    }
    catch (java.util.MissingResourceException e) {
      return null;
    }
  }

  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
