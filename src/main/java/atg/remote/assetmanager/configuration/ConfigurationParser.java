package atg.remote.assetmanager.configuration;

import atg.beans.DynamicBeans;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the parsers that turn one element of the task configuration XML into a configuration
 * container. The ConfigurationManager holds one parser per configuration name (see the
 * CONFIGURATION_* constants); each parser creates containers of its configuration class, fills
 * them from an element and can copy them (the properties named by cloneProperties) when a
 * configuration inherits from another one.
 */
public abstract class ConfigurationParser
  extends GenericService
  implements ConfigurationConstants
{
  //-------------------------------------
  // Property: cloneProperties
  //-------------------------------------

  /** The names of the properties copied when a configuration is cloned. */
  protected String[] mCloneProperties = new String[0];

  /**
   * The names of the properties copied when a configuration is cloned.
   * @return the property names
   */
  public String[] getCloneProperties() {
    return mCloneProperties;
  }

  /**
   * Sets the names of the properties copied when a configuration is cloned.
   * @param pCloneProperties the property names
   */
  public void setCloneProperties(String[] pCloneProperties) {
    mCloneProperties = (pCloneProperties == null) ? new String[0] : pCloneProperties;
  }

  //-------------------------------------
  // Property: configurationClass
  //-------------------------------------

  /** The class of the configuration containers this parser creates. */
  protected Class<?> mConfigurationClass;

  /**
   * The class of the configuration containers this parser creates.
   * @return the configuration class
   */
  public Class<?> getConfigurationClass() {
    return mConfigurationClass;
  }

  /**
   * Sets the class of the configuration containers this parser creates.
   * @param pConfigurationClass the configuration class
   */
  public void setConfigurationClass(Class<?> pConfigurationClass) {
    mConfigurationClass = pConfigurationClass;
  }

  //-------------------------------------
  // Parsing
  //-------------------------------------

  /**
   * Fills the configuration container from the XML element.
   * @param pConfigurationManager the manager that holds the parsers
   * @param pMainElement the element that defines the configuration
   * @param pId the id given to the configuration by its owner, may be null
   * @param pConfiguration the container to fill, made by createConfiguration or cloneConfiguration
   * @return the key the owner stores the configuration under, or null when the owner holds a
   *   single configuration of this kind
   * @throws ServiceException if the element can not be parsed
   */
  public abstract String parseConfiguration(ConfigurationManager pConfigurationManager,
                                            Element pMainElement,
                                            String pId,
                                            Object pConfiguration)
    throws ServiceException;

  /**
   * Creates an empty configuration container of the configuration class.
   * @param pParent the owner of the new container
   * @return the new container
   * @throws ServiceException if no configuration class is set or it can not be instantiated
   */
  public Object createConfiguration(Object pParent) throws ServiceException {
    if (mConfigurationClass == null) {
      throw new ServiceException("No configurationClass set for the configuration parser " + getClass().getName());
    }
    Object configuration;
    try {
      configuration = mConfigurationClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new ServiceException("Cannot create a configuration of class " + mConfigurationClass.getName(), e);
    }
    if (configuration instanceof ConfigurationBase) {
      ConfigurationBase base = (ConfigurationBase) configuration;
      base.setParent(pParent);
      base.setConfigurationParser(this);
    }
    return configuration;
  }

  /**
   * Creates a container holding a copy of the clone properties of another one. Maps, sets and
   * lists are copied, so parsing into the copy leaves the source unchanged.
   * @param pSource the container to copy
   * @param pParent the owner of the new container
   * @return the new container
   * @throws ServiceException if the container can not be created or copied
   */
  public Object cloneConfiguration(Object pSource, Object pParent) throws ServiceException {
    Object configuration = createConfiguration(pParent);
    if (pSource == null) {
      return configuration;
    }
    try {
      for (String propertyName : getCloneProperties()) {
        PropertyDescriptor source = getPropertyDescriptor(pSource.getClass(), propertyName);
        PropertyDescriptor dest = getPropertyDescriptor(configuration.getClass(), propertyName);
        if (source == null || source.getReadMethod() == null || dest == null || dest.getWriteMethod() == null) {
          if (isLoggingDebug())
            logDebug("Property " + propertyName + " is not copied to " + configuration.getClass().getName());
          continue;
        }
        Object value = source.getReadMethod().invoke(pSource);
        dest.getWriteMethod().invoke(configuration, copyValue(value));
      }
    }
    catch (ReflectiveOperationException | IntrospectionException e) {
      throw new ServiceException("Cannot copy the configuration " + pSource, e);
    }
    return configuration;
  }

  /**
   * Copies maps, sets and lists (and the ones inside them); any other value is shared.
   */
  protected Object copyValue(Object pValue) {
    if (pValue instanceof Map) {
      Map<Object, Object> copy = new LinkedHashMap<Object, Object>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) pValue).entrySet()) {
        copy.put(entry.getKey(), copyValue(entry.getValue()));
      }
      return copy;
    }
    if (pValue instanceof Set) {
      Set<Object> copy = new LinkedHashSet<Object>();
      for (Object member : (Set<?>) pValue) {
        copy.add(copyValue(member));
      }
      return copy;
    }
    if (pValue instanceof List) {
      List<Object> copy = new ArrayList<Object>();
      for (Object member : (List<?>) pValue) {
        copy.add(copyValue(member));
      }
      return copy;
    }
    return pValue;
  }

  /**
   * Makes the configuration for an element: a copy of the configuration named by its
   * inherit-from attribute (looked up in pConfigurations), else a copy of pExisting (a
   * configuration the owner got from what it inherits), else a new one.
   * @param pElement the element of the configuration
   * @param pExisting the configuration the owner already holds for this element, or null
   * @param pConfigurations the configurations an inherit-from attribute may name, or null
   * @param pParent the owner of the configuration
   * @return the configuration to parse the element into
   * @throws ServiceException if the inherited configuration does not exist
   */
  public Object createConfiguration(Element pElement,
                                    Object pExisting,
                                    Map<String, ?> pConfigurations,
                                    Object pParent)
    throws ServiceException
  {
    String inheritFrom = pElement.getAttribute(ATTR_INHERIT_FROM);
    if (!StringUtils.isBlank(inheritFrom)) {
      Object source = (pConfigurations == null) ? null : pConfigurations.get(inheritFrom.trim());
      if (source == null) {
        throw new ServiceException("<" + pElement.getTagName() + "> inherits from the unknown configuration " + inheritFrom);
      }
      return cloneConfiguration(source, pParent);
    }
    if (pExisting != null) {
      return cloneConfiguration(pExisting, pParent);
    }
    return createConfiguration(pParent);
  }

  /**
   * Parses the single child element named pTagName with the parser named pParserName.
   * @return the parsed configuration, or pExisting when there is no such child
   */
  protected Object parseChildConfiguration(ConfigurationManager pConfigurationManager,
                                           Element pParent,
                                           String pTagName,
                                           String pParserName,
                                           Object pExisting,
                                           Object pOwner)
    throws ServiceException
  {
    Element element = getElementByTagName(pParent, pTagName);
    if (element == null) {
      return pExisting;
    }
    ConfigurationParser parser = getConfigurationParser(pConfigurationManager, pParserName);
    Object configuration = parser.createConfiguration(element, pExisting, null, pOwner);
    parser.parseConfiguration(pConfigurationManager, element, element.getAttribute(ATTR_ID), configuration);
    return configuration;
  }

  /**
   * Parses the pane elements inside the panes child of pParent into pPanes (keyed by pane id)
   * and rebuilds pPaneIds: the pane ids ordered by pane-order, then by document order.
   */
  protected void parsePanes(ConfigurationManager pConfigurationManager,
                            Element pParent,
                            Object pOwner,
                            Map<String, PaneConfiguration> pPanes,
                            List<String> pPaneIds)
    throws ServiceException
  {
    Element panesElement = getElementByTagName(pParent, TAG_PANES);
    if (panesElement != null) {
      ConfigurationParser paneParser = getConfigurationParser(pConfigurationManager, CONFIGURATION_PANE);
      for (Element paneElement : getElementsByTagName(panesElement, TAG_PANE)) {
        String id = paneElement.getAttribute(ATTR_ID);
        if (StringUtils.isBlank(id)) {
          id = getNodeValue(getElementByTagName(paneElement, TAG_PANE_ID));
        }
        if (StringUtils.isBlank(id)) {
          throw new ServiceException("A <pane> has no id");
        }
        id = id.trim();
        if (COMBINE_REMOVE.equals(paneElement.getAttribute(ATTR_COMBINE))) {
          pPanes.remove(id);
          continue;
        }
        PaneConfiguration pane =
          (PaneConfiguration) paneParser.createConfiguration(paneElement, pPanes.get(id), pPanes, pOwner);
        String key = paneParser.parseConfiguration(pConfigurationManager, paneElement, id, pane);
        pPanes.put((key == null) ? id : key, pane);
      }
    }

    // Order the ids by pane order; the sort is stable, so equal orders keep the map order.
    List<PaneConfiguration> panes = new ArrayList<PaneConfiguration>(pPanes.values());
    panes.sort((p1, p2) -> Integer.compare(p1.getPaneOrder(), p2.getPaneOrder()));
    pPaneIds.clear();
    for (PaneConfiguration pane : panes) {
      pPaneIds.add(pane.getId());
    }
  }

  /**
   * Returns the parser registered under the name, failing when there is none.
   */
  protected ConfigurationParser getConfigurationParser(ConfigurationManager pConfigurationManager, String pName)
    throws ServiceException
  {
    ConfigurationParser parser = pConfigurationManager.getConfigurationParser(pName);
    if (parser == null) {
      throw new ServiceException("No configuration parser registered as " + pName);
    }
    return parser;
  }

  /**
   * Sets a bean property from the text of the child element pChildTag. The property is left
   * unchanged when there is no such child. String, int and boolean properties are supported.
   * @param pParent the element whose direct child is read
   * @param pChildTag the tag name of the child
   * @param pBean the bean to set the property on
   * @param pPropertyName the name of the property
   * @throws ServiceException if the bean has no such property or the value does not convert
   */
  public void parseStringProperty(Element pParent, String pChildTag, Object pBean, String pPropertyName)
    throws ServiceException
  {
    Element child = getElementByTagName(pParent, pChildTag);
    if (child == null) {
      return;
    }
    String value = getNodeValue(child);
    try {
      PropertyDescriptor descriptor = getPropertyDescriptor(pBean.getClass(), pPropertyName);
      Method setter = (descriptor == null) ? null : descriptor.getWriteMethod();
      if (setter == null) {
        throw new ServiceException("No writable property " + pPropertyName + " in " + pBean.getClass().getName());
      }
      Class<?> type = descriptor.getPropertyType();
      Object converted = value;
      if (type == int.class || type == Integer.class) {
        converted = Integer.valueOf(value);
      }
      else if (type == boolean.class || type == Boolean.class) {
        converted = Boolean.valueOf(value);
      }
      setter.invoke(pBean, converted);
    }
    catch (NumberFormatException e) {
      throw new ServiceException("<" + pChildTag + "> is not a number: " + value, e);
    }
    catch (ReflectiveOperationException | IntrospectionException e) {
      throw new ServiceException("Cannot set " + pPropertyName + " from <" + pChildTag + ">", e);
    }
  }

  /**
   * Reads the property children of the element into the properties of the configuration. Each
   * property has a name and a value (attribute, else the element text); combine="remove" takes
   * an inherited property out, combine="append" appends the value to an inherited one, after a
   * comma. A value "nucleus:/path/Component.property" is replaced by that component property's
   * value when the component resolves.
   * @param pParent the element whose property children are read
   * @param pConfiguration the configuration that receives the properties
   * @throws ServiceException if a property has no name
   */
  public void parseProperties(Element pParent, ConfigurationBase pConfiguration) throws ServiceException {
    Map<String, Object> properties = pConfiguration.getProperties();
    if (properties == null) {
      properties = new LinkedHashMap<String, Object>();
      pConfiguration.setProperties(properties);
    }
    for (Element property : getElementsByTagName(pParent, TAG_PROPERTY)) {
      String name = property.getAttribute(ATTR_NAME);
      if (StringUtils.isBlank(name)) {
        throw new ServiceException("A <property> has no name");
      }
      String combine = property.getAttribute(ATTR_COMBINE);
      if (COMBINE_REMOVE.equals(combine)) {
        properties.remove(name);
        continue;
      }
      Object value = property.hasAttribute(ATTR_VALUE) ? property.getAttribute(ATTR_VALUE) : getNodeValue(property);
      value = resolvePropertyValue((String) value);
      Object current = properties.get(name);
      if (COMBINE_APPEND.equals(combine) && current != null) {
        value = current + "," + value;
      }
      properties.put(name, value);
    }
  }

  /**
   * Returns the value of the component property named by a "nucleus:" value, or the value itself.
   */
  protected Object resolvePropertyValue(String pValue) {
    if (pValue == null || !pValue.startsWith(NUCLEUS_PROPERTY_PREFIX)) {
      return pValue;
    }
    String reference = pValue.substring(NUCLEUS_PROPERTY_PREFIX.length());
    int delimiter = reference.indexOf(NUCLEUS_PROPERTY_DELIMITER, reference.lastIndexOf('/') + 1);
    if (delimiter <= 0) {
      return pValue;
    }
    Object component = Nucleus.getGlobalNucleus().resolveName(reference.substring(0, delimiter));
    if (component == null) {
      if (isLoggingWarning())
        logWarning("Cannot resolve the component of the property value " + pValue);
      return pValue;
    }
    try {
      return DynamicBeans.getPropertyValue(component, reference.substring(delimiter + 1));
    }
    catch (Exception e) {
      if (isLoggingWarning())
        logWarning("Cannot read the property value " + pValue + ": " + e);
      return pValue;
    }
  }

  //-------------------------------------
  // DOM helpers
  //-------------------------------------

  /**
   * Returns the first direct child element with the tag name, or null.
   * @param pParent the parent element, may be null
   * @param pTagName the tag name
   * @return the child element or null
   */
  public Element getElementByTagName(Element pParent, String pTagName) {
    if (pParent == null) {
      return null;
    }
    for (Node child = pParent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && pTagName.equals(child.getNodeName())) {
        return (Element) child;
      }
    }
    return null;
  }

  /**
   * Returns the direct child elements with the tag name, in document order. Never null.
   * @param pParent the parent element, may be null
   * @param pTagName the tag name
   * @return the child elements
   */
  public List<Element> getElementsByTagName(Element pParent, String pTagName) {
    List<Element> elements = new ArrayList<Element>();
    if (pParent == null) {
      return elements;
    }
    for (Node child = pParent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && pTagName.equals(child.getNodeName())) {
        elements.add((Element) child);
      }
    }
    return elements;
  }

  /**
   * Returns the trimmed text of the element, or null for a null element.
   * @param pElement the element
   * @return the text
   */
  public String getNodeValue(Element pElement) {
    if (pElement == null) {
      return null;
    }
    String text = pElement.getTextContent();
    return (text == null) ? null : text.trim();
  }

  /**
   * Returns the bean property descriptor with the name, or null.
   */
  protected static PropertyDescriptor getPropertyDescriptor(Class<?> pClass, String pPropertyName)
    throws IntrospectionException
  {
    for (PropertyDescriptor descriptor : Introspector.getBeanInfo(pClass).getPropertyDescriptors()) {
      if (descriptor.getName().equals(pPropertyName)) {
        return descriptor;
      }
    }
    return null;
  }
}
