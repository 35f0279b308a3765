// Reads a definition file of the repository stand-in (format: see GSARepository) into item types and items.
package atg.adapter.gsa;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class DefinitionLoader {
  private final GSARepository mRepository;
  /** The property elements of each type, to rebuild the sub-type property with a sub-type's own default. */
  private final Map<String, Map<String, Element>> mPropertyElements = new HashMap<>();
  // item references to types declared further down the file: {property, type name, component?}
  private final List<Object[]> mForwardReferences = new ArrayList<>();

  DefinitionLoader(GSARepository pRepository) {
    mRepository = pRepository;
  }

  void load(Element pRoot) throws RepositoryException {
    if (pRoot.hasAttribute("name") && !mRepository.hasRepositoryName())
      mRepository.setRepositoryName(pRoot.getAttribute("name"));
    for (Element element : children(pRoot, "item-descriptor"))
      loadItemDescriptor(element);
    for (Object[] reference : mForwardReferences) {
      GSAItemDescriptor type = mRepository.getGSAItemDescriptor((String) reference[1]);
      if ((Boolean) reference[2])
        ((GSAPropertyDescriptor) reference[0]).setComponentItemDescriptor(type);
      else
        ((GSAPropertyDescriptor) reference[0]).setPropertyItemDescriptor(type);
    }
    List<GSAItem> items = new ArrayList<>();
    List<Element> itemElements = children(pRoot, "add-item");
    for (Element element : itemElements) {
      GSAItemDescriptor descriptor = mRepository.getGSAItemDescriptor(element.getAttribute("item-descriptor"));
      String id = element.hasAttribute("id") ? element.getAttribute("id")
          : mRepository.getIdGenerator().generateStringId(descriptor.getIdSpaceNames()[0]);
      GSAItem item = mRepository.findItem(descriptor, id);
      if (item == null) {
        item = descriptor.newItem(id, false);
        GSARepository.applyDefaults(item);
        synchronized (mRepository) {
          descriptor.mItems.put(id, item);
        }
      }
      items.add(item);
    }
    for (int i = 0; i < items.size(); i++) {
      GSAItem item = items.get(i);
      for (Element set : children(itemElements.get(i), "set-property")) {
        String name = set.getAttribute("name");
        RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor) item.getGSAItemDescriptor().getPropertyDescriptor(name);
        if (property == null)
          throw new RepositoryException("no property " + name + " in item type "
              + item.getGSAItemDescriptor().getItemDescriptorName());
        String text = set.hasAttribute("value") ? set.getAttribute("value") : set.getTextContent();
        try {
          item.putValue(name, mRepository.parseValue(property, text));
        }
        catch (IllegalArgumentException e) {
          throw new RepositoryException("bad value of " + name + " for item " + item + ": " + e.getMessage(), e);
        }
      }
    }
  }

  private void loadItemDescriptor(Element pElement) throws RepositoryException {
    String name = pElement.getAttribute("name");
    GSAItemDescriptor descriptor = flag(pElement, "content", false) ? new GSAContentItemDescriptor(mRepository, name)
        : new GSAItemDescriptor(mRepository, name);
    GSAItemDescriptor superType = null;
    if (pElement.hasAttribute("super-type")) {
      superType = mRepository.getGSAItemDescriptor(pElement.getAttribute("super-type"));
      descriptor.setSuperTypeDescriptor(superType);
      for (RepositoryPropertyDescriptor property : superType.getRepositoryPropertyDescriptors())
        descriptor.addPropertyDescriptor(property);
      for (java.util.Enumeration<String> names = superType.getBeanDescriptor().attributeNames(); names.hasMoreElements();) {
        String attribute = names.nextElement();
        descriptor.getBeanDescriptor().setValue(attribute, superType.getBeanDescriptor().getValue(attribute));
      }
      descriptor.setIdPropertyName(superType.getIdPropertyName());
      descriptor.setItemDisplayNameProperty(superType.getItemDisplayNameProperty());
    }
    if (pElement.hasAttribute("display-name"))
      descriptor.setDisplayName(pElement.getAttribute("display-name"));
    if (pElement.hasAttribute("plural-display-name"))
      descriptor.setPluralDisplayName(pElement.getAttribute("plural-display-name"));
    if (pElement.hasAttribute("new-display-name"))
      descriptor.setNewDisplayName(pElement.getAttribute("new-display-name"));
    if (pElement.hasAttribute("create-display-name"))
      descriptor.setCreateDisplayName(pElement.getAttribute("create-display-name"));
    if (pElement.hasAttribute("display-name-property"))
      descriptor.setItemDisplayNameProperty(pElement.getAttribute("display-name-property"));
    if (pElement.hasAttribute("id-property"))
      descriptor.setIdPropertyName(pElement.getAttribute("id-property"));
    if (pElement.hasAttribute("id-part-properties"))
      descriptor.setIdPartPropertyNames(pElement.getAttribute("id-part-properties").split(","));
    if (pElement.hasAttribute("id-space"))
      descriptor.setIdSpaceNames(new String[] { pElement.getAttribute("id-space") });
    if (pElement.hasAttribute("id-prefix"))
      mRepository.getIdGenerator().setPrefix(descriptor.getIdSpaceNames()[0], pElement.getAttribute("id-prefix"));
    if (pElement.hasAttribute("sub-type-property"))
      descriptor.setSubTypePropertyName(pElement.getAttribute("sub-type-property"));
    if (pElement.hasAttribute("sub-type-value"))
      descriptor.setSubTypeValue(pElement.getAttribute("sub-type-value"));
    if (pElement.hasAttribute("last-modified-property"))
      descriptor.setLastModifiedPropertyName(pElement.getAttribute("last-modified-property"));
    if (pElement.hasAttribute("version-property"))
      descriptor.setVersionPropertyName(pElement.getAttribute("version-property"));
    if (pElement.hasAttribute("folder-id-property"))
      descriptor.setFolderIdPropertyName(pElement.getAttribute("folder-id-property"));
    if (pElement.hasAttribute("content-name-property"))
      descriptor.setContentNamePropertyName(pElement.getAttribute("content-name-property"));
    if (pElement.hasAttribute("content-path-property"))
      descriptor.setContentPathPropertyName(pElement.getAttribute("content-path-property"));
    if (pElement.hasAttribute("content-property"))
      descriptor.setContentPropertyName(pElement.getAttribute("content-property"));
    if (pElement.hasAttribute("content-length-property"))
      descriptor.setContentLengthPropertyName(pElement.getAttribute("content-length-property"));
    descriptor.setFolder(flag(pElement, "folder", false));
    descriptor.getBeanDescriptor().setHidden(flag(pElement, "hidden", false));
    descriptor.getBeanDescriptor().setExpert(flag(pElement, "expert", false));
    descriptor.setWritable(flag(pElement, "writable", true));
    if (pElement.hasAttribute("resource-bundle"))
      descriptor.getBeanDescriptor().setValue("resourceBundle", pElement.getAttribute("resource-bundle"));
    for (Element attribute : children(pElement, "attribute"))
      descriptor.getBeanDescriptor().setValue(attribute.getAttribute("name"), attribute.getAttribute("value"));
    // the id property, unless the file declares it
    if (descriptor.getPropertyDescriptor(descriptor.getIdPropertyName()) == null) {
      GSAPropertyDescriptor id = new GSAPropertyDescriptor(descriptor.getIdPropertyName());
      id.setPropertyType(String.class);
      id.setTypeName("string");
      id.setIdProperty(true);
      id.setWritable(false);
      id.setRequired(true);
      id.setDisplayName("Id");
      id.setItemDescriptor(descriptor);
      descriptor.addPropertyDescriptor(id);
    }
    Map<String, Element> elements = new HashMap<>();
    if (superType != null)
      elements.putAll(mPropertyElements.get(superType.getItemDescriptorName()));
    for (Element property : children(pElement, "property"))
      elements.put(property.getAttribute("name"), property);
    mPropertyElements.put(name, elements);
    mRepository.addItemDescriptor(descriptor);
    for (Element property : children(pElement, "property"))
      descriptor.addPropertyDescriptor(loadProperty(descriptor, property, null));
    // the sub-type property of this type defaults to this type's sub-type value
    GSAPropertyDescriptor subTypeProperty = descriptor.getSubTypeProperty();
    if (subTypeProperty != null && descriptor.getSubTypeValue() != null) {
      Element element = elements.get(subTypeProperty.getName());
      if (element != null)
        descriptor.addPropertyDescriptor(loadProperty(descriptor, element, descriptor.getSubTypeValue()));
    }
  }

  /** The item type of that name; one declared further down is set on the property once all types are read. */
  private GSAItemDescriptor itemType(GSAPropertyDescriptor pProperty, String pName, boolean pComponent)
      throws RepositoryException {
    GSAItemDescriptor type = (GSAItemDescriptor) mRepository.getItemDescriptor(pName);
    if (type == null)
      mForwardReferences.add(new Object[] { pProperty, pName, pComponent });
    return type;
  }

  private GSAPropertyDescriptor loadProperty(GSAItemDescriptor pOwner, Element pElement, String pDefault)
      throws RepositoryException {
    String name = pElement.getAttribute("name");
    String itemType = pElement.hasAttribute("item-type") ? pElement.getAttribute("item-type") : null;
    String dataType = pElement.hasAttribute("data-type") ? pElement.getAttribute("data-type").trim().toLowerCase()
        : itemType != null ? "item" : "string";
    dataType = dataType.replace(' ', '-');
    GSAPropertyDescriptor property;
    if (dataType.equals("enumerated") || dataType.equals("string-enumerated")) {
      EnumPropertyDescriptor enumerated = dataType.equals("enumerated") ? new EnumPropertyDescriptor(name)
          : new StringEnumPropertyDescriptor(name);
      enumerated.setUseCodeForValue(flag(pElement, "use-code-for-value", false));
      for (Element option : children(pElement, "option")) {
        String value = option.getAttribute("value");
        Object code = null;
        if (option.hasAttribute("code")) {
          String text = option.getAttribute("code").trim();
          if (dataType.equals("enumerated")) {
            try {
              code = Integer.valueOf(text);
            }
            catch (NumberFormatException e) {
              throw new RepositoryException("the code of option " + value + " of " + name + " is not a number");
            }
          }
          else
            code = text;
        }
        else if (dataType.equals("string-enumerated"))
          code = value;
        enumerated.addOption(value, code, option.hasAttribute("resource") ? option.getAttribute("resource") : null);
      }
      enumerated.setPropertyType(enumerated.getUseCodeForValue()
          ? (dataType.equals("enumerated") ? Integer.class : String.class) : String.class);
      property = enumerated;
    }
    else if (dataType.equals("date") || dataType.equals("timestamp")) {
      property = new DatePropertyDescriptor(name);
      property.setPropertyType(dataType.equals("date") ? java.util.Date.class : java.sql.Timestamp.class);
      property.setDataTypes(new int[] { dataType.equals("date") ? GSAPropertyDescriptor.DATE : GSAPropertyDescriptor.TIMESTAMP });
    }
    else {
      property = new GSAPropertyDescriptor(name);
      int code = dataTypeCode(dataType, name);
      if (code == GSAPropertyDescriptor.ITEM) {
        if (itemType == null)
          throw new RepositoryException("item property " + name + " names no item-type");
        property.setPropertyItemDescriptor(itemType(property, itemType, false));
      }
      property.setPropertyType(javaType(code, name));
      if (code == GSAPropertyDescriptor.SET || code == GSAPropertyDescriptor.LIST || code == GSAPropertyDescriptor.MAP
          || code == GSAPropertyDescriptor.ARRAY) {
        Class component;
        int componentCode;
        if (pElement.hasAttribute("component-item-type")) {
          property.setComponentItemDescriptor(itemType(property, pElement.getAttribute("component-item-type"), true));
          component = RepositoryItem.class;
          componentCode = GSAPropertyDescriptor.ITEM;
        }
        else {
          String componentType = pElement.hasAttribute("component-data-type")
              ? pElement.getAttribute("component-data-type").trim().toLowerCase().replace(' ', '-') : "string";
          componentCode = dataTypeCode(componentType, name);
          component = javaType(componentCode, name);
        }
        property.setComponentPropertyType(component);
        if (code == GSAPropertyDescriptor.ARRAY)
          property.setPropertyType(java.lang.reflect.Array.newInstance(component, 0).getClass());
        property.setDataTypes(new int[] { code, componentCode });
      }
      else
        property.setDataTypes(new int[] { code });
    }
    property.setTypeName(dataType);
    property.setItemDescriptor(pOwner);
    property.setDisplayName(pElement.hasAttribute("display-name") ? pElement.getAttribute("display-name") : name);
    if (pElement.hasAttribute("description"))
      property.setShortDescription(pElement.getAttribute("description"));
    if (pElement.hasAttribute("category"))
      property.setCategory(pElement.getAttribute("category"));
    if (pElement.hasAttribute("resource-bundle"))
      property.setResourceBundleName(pElement.getAttribute("resource-bundle"));
    property.setRequired(flag(pElement, "required", false));
    property.setHidden(flag(pElement, "hidden", false));
    property.setExpert(flag(pElement, "expert", false));
    property.setPreferred(flag(pElement, "preferred", false));
    property.setReadable(flag(pElement, "readable", true));
    property.setWritable(flag(pElement, "writable", true));
    property.setQueryable(flag(pElement, "queryable", true));
    property.setProhibitDuplicates(flag(pElement, "prohibit-duplicates", false));
    // In this stub, cascade delete is on only for the exact value delete; the platform's
    // repository definition files also accept a comma-separated list such as insert,update,delete,
    // which leaves it off here.
    property.setCascadeDelete("delete".equals(pElement.getAttribute("cascade")));
    if (pElement.hasAttribute("other-side"))
      property.setOtherSide(pElement.getAttribute("other-side"));
    if (name.equals(pOwner.getIdPropertyName())) {
      property.setIdProperty(true);
      property.setPropertyType(String.class);
    }
    for (Element attribute : children(pElement, "attribute"))
      property.setValue(attribute.getAttribute("name"), attribute.getAttribute("value"));
    String defaultText = pDefault != null ? pDefault : pElement.hasAttribute("default") ? pElement.getAttribute("default") : null;
    if (defaultText != null) {
      if (property instanceof DatePropertyDescriptor && defaultText.trim().equalsIgnoreCase("now"))
        ((DatePropertyDescriptor) property).setUseNowForDefault(true);
      else if (property.getPropertyItemDescriptor() == null && property.getComponentItemDescriptor() == null) {
        try {
          property.setDefaultValue(mRepository.parseValue(property, defaultText));
        }
        catch (IllegalArgumentException e) {
          throw new RepositoryException("bad default of " + name + ": " + e.getMessage(), e);
        }
      }
    }
    return property;
  }

  private static int dataTypeCode(String pDataType, String pProperty) throws RepositoryException {
    switch (pDataType) {
      case "string": return GSAPropertyDescriptor.STRING;
      case "big-string": case "bigstring": return GSAPropertyDescriptor.BIG_STRING;
      case "boolean": return GSAPropertyDescriptor.BOOLEAN;
      case "int": case "integer": return GSAPropertyDescriptor.INT;
      case "long": return GSAPropertyDescriptor.LONG;
      case "short": return GSAPropertyDescriptor.SHORT;
      case "byte": return GSAPropertyDescriptor.BYTE;
      case "double": return GSAPropertyDescriptor.DOUBLE;
      case "float": return GSAPropertyDescriptor.FLOAT;
      case "date": return GSAPropertyDescriptor.DATE;
      case "timestamp": return GSAPropertyDescriptor.TIMESTAMP;
      case "item": return GSAPropertyDescriptor.ITEM;
      case "set": return GSAPropertyDescriptor.SET;
      case "list": return GSAPropertyDescriptor.LIST;
      case "map": return GSAPropertyDescriptor.MAP;
      case "array": return GSAPropertyDescriptor.ARRAY;
      case "binary": return GSAPropertyDescriptor.BINARY;
      default: throw new RepositoryException("unknown data type " + pDataType + " of property " + pProperty);
    }
  }

  private static Class javaType(int pCode, String pProperty) throws RepositoryException {
    switch (pCode) {
      case GSAPropertyDescriptor.STRING: case GSAPropertyDescriptor.BIG_STRING: return String.class;
      case GSAPropertyDescriptor.BOOLEAN: return Boolean.class;
      case GSAPropertyDescriptor.INT: return Integer.class;
      case GSAPropertyDescriptor.LONG: return Long.class;
      case GSAPropertyDescriptor.SHORT: return Short.class;
      case GSAPropertyDescriptor.BYTE: return Byte.class;
      case GSAPropertyDescriptor.DOUBLE: return Double.class;
      case GSAPropertyDescriptor.FLOAT: return Float.class;
      case GSAPropertyDescriptor.DATE: return java.util.Date.class;
      case GSAPropertyDescriptor.TIMESTAMP: return java.sql.Timestamp.class;
      case GSAPropertyDescriptor.ITEM: return RepositoryItem.class;
      case GSAPropertyDescriptor.SET: return java.util.Set.class;
      case GSAPropertyDescriptor.LIST: return java.util.List.class;
      case GSAPropertyDescriptor.MAP: return java.util.Map.class;
      case GSAPropertyDescriptor.ARRAY: return Object[].class;
      case GSAPropertyDescriptor.BINARY: return byte[].class;
      default: throw new RepositoryException("no element type for property " + pProperty);
    }
  }

  private static boolean flag(Element pElement, String pName, boolean pDefault) {
    return pElement.hasAttribute(pName) ? Boolean.parseBoolean(pElement.getAttribute(pName).trim()) : pDefault;
  }

  private static List<Element> children(Element pParent, String pName) {
    List<Element> elements = new ArrayList<>();
    for (Node node = pParent.getFirstChild(); node != null; node = node.getNextSibling())
      if (node instanceof Element && ((Element) node).getTagName().equals(pName))
        elements.add((Element) node);
    return elements;
  }
}
