// Stand-in for the repository layer's helpers: type tests, display names, mutable items, clones and references.
package atg.repository;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.query.QueryValues;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

public class RepositoryUtils {
  /** The descriptor a secured wrapper wraps, else the descriptor itself. */
  public static RepositoryItemDescriptor unwrapItemDescriptor(RepositoryItemDescriptor pDescriptor)
      throws RepositoryException {
    if (pDescriptor instanceof GenericSecuredRepositoryItemDescriptor)
      return ((GenericSecuredRepositoryItemDescriptor) pDescriptor).getRawItemDescriptor();
    return pDescriptor;
  }

  /** True when pDescriptor is pType or one of its sub-types. */
  public static boolean isTypeOfItemDesc(RepositoryItemDescriptor pDescriptor, RepositoryItemDescriptor pType)
      throws RepositoryException {
    if (pDescriptor == null || pType == null)
      return false;
    RepositoryItemDescriptor descriptor = unwrapItemDescriptor(pDescriptor);
    RepositoryItemDescriptor type = unwrapItemDescriptor(pType);
    return descriptor == type || type.areInstances(descriptor);
  }

  /** The super-type, or null. */
  public static RepositoryItemDescriptor getParentItemDescriptor(RepositoryItemDescriptor pDescriptor) {
    RepositoryItemDescriptor descriptor = pDescriptor instanceof GenericSecuredRepositoryItemDescriptor
        ? ((GenericSecuredRepositoryItemDescriptor) pDescriptor).getRawItemDescriptor() : pDescriptor;
    return descriptor instanceof RepositoryItemDescriptorContainer
        ? ((RepositoryItemDescriptorContainer) descriptor).getParentItemDescriptor() : null;
  }

  /** The root of the type's hierarchy. */
  public static RepositoryItemDescriptor getBaseItemDescriptor(RepositoryItemDescriptor pDescriptor)
      throws RepositoryException {
    RepositoryItemDescriptor descriptor = unwrapItemDescriptor(pDescriptor);
    for (RepositoryItemDescriptor parent = getParentItemDescriptor(descriptor); parent != null;
        parent = getParentItemDescriptor(parent))
      descriptor = parent;
    return descriptor;
  }

  /** The type's display name (its name when it has none). */
  public static String getItemDescriptorDisplayName(RepositoryItemDescriptor pDescriptor) {
    if (pDescriptor == null)
      return null;
    String name = pDescriptor.getBeanDescriptor() == null ? null : pDescriptor.getBeanDescriptor().getDisplayName();
    return name != null ? name : pDescriptor.getItemDescriptorName();
  }

  /** The item itself when it is mutable, else the repository's item for update. */
  public static MutableRepositoryItem getMutableRepositoryItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null || pItem instanceof MutableRepositoryItem)
      return (MutableRepositoryItem) pItem;
    if (!(pItem.getRepository() instanceof MutableRepository))
      throw new RepositoryException("the repository of " + pItem + " is not writable");
    return ((MutableRepository) pItem.getRepository()).getItemForUpdate(pItem.getRepositoryId(),
        pItem.getItemDescriptor().getItemDescriptorName());
  }

  /**
   * Copies an item into a new item of the same type in pRepository (id pId, generated when null). Properties that
   * pExcludedProperties (type name to a collection of property names) names for the item's type are left out.
   * Item-valued properties are copied deeply when pDeep is true, or when pDeepExceptions (property name to the map
   * for the nested items) names them while pDeep is false (shallow otherwise: the same items). The clone stays
   * transient when pTransient is true, else it is added.
   */
  public static MutableRepositoryItem cloneItem(RepositoryItem pItem, boolean pDeep, Map pDeepExceptions,
      Map pExcludedProperties, MutableRepository pRepository, String pId, boolean pTransient)
      throws RepositoryException {
    MutableRepositoryItem clone = cloneItem(pItem, pDeep, pDeepExceptions, pExcludedProperties, pRepository, pId,
        new IdentityHashMap<>());
    if (!pTransient)
      pRepository.addItem(clone);
    return clone;
  }

  private static MutableRepositoryItem cloneItem(RepositoryItem pItem, boolean pDeep, Map pDeepExceptions,
      Map pExcludedProperties, MutableRepository pRepository, String pId, Map<RepositoryItem, RepositoryItem> pDone)
      throws RepositoryException {
    RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();
    String type = descriptor.getItemDescriptorName();
    MutableRepositoryItem clone = pRepository.createItem(pId, type);
    pDone.put(pItem, clone);
    Collection excluded = pExcludedProperties == null ? null : (Collection) pExcludedProperties.get(type);
    for (String name : descriptor.getPropertyNames()) {
      RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor) descriptor.getPropertyDescriptor(name);
      if (property == null || property.isIdProperty() || !property.isWritable() || property.isDerived()
          || (excluded != null && excluded.contains(name)))
        continue;
      Object value = pItem.getPropertyValue(name);
      boolean isItems = property.getPropertyItemDescriptor() != null || property.getComponentItemDescriptor() != null;
      boolean deep = isItems && (pDeep != (pDeepExceptions != null && pDeepExceptions.containsKey(name)));
      Map nested = pDeepExceptions == null || !(pDeepExceptions.get(name) instanceof Map) ? null
          : (Map) pDeepExceptions.get(name);
      if (deep && value != null) {
        if (value instanceof RepositoryItem)
          value = deepCopy((RepositoryItem) value, pDeep, nested, pExcludedProperties, pDone);
        else if (value instanceof Collection) {
          java.util.List<Object> copies = new java.util.ArrayList<>();
          for (Object element : (Collection) value)
            copies.add(element instanceof RepositoryItem
                ? deepCopy((RepositoryItem) element, pDeep, nested, pExcludedProperties, pDone) : element);
          value = copies;
        }
      }
      if (value != null)
        clone.setPropertyValue(name, value);
    }
    return clone;
  }

  private static RepositoryItem deepCopy(RepositoryItem pItem, boolean pDeep, Map pDeepExceptions,
      Map pExcludedProperties, Map<RepositoryItem, RepositoryItem> pDone) throws RepositoryException {
    RepositoryItem done = pDone.get(pItem);
    if (done != null)
      return done;
    if (!(pItem.getRepository() instanceof MutableRepository))
      return pItem;
    return cloneItem(pItem, pDeep, pDeepExceptions, pExcludedProperties, (MutableRepository) pItem.getRepository(),
        null, pDone);
  }

  /** True when an item of the item's repository refers to it. */
  public static boolean anyReferencesToItem(RepositoryItem pItem) throws RepositoryException {
    return referencesToItem(pItem, false);
  }

  /** Removes every reference to the item from the items of its repository (collections lose it, items get null). */
  public static void removeReferencesToItem(RepositoryItem pItem) throws RepositoryException {
    referencesToItem(pItem, true);
  }

  private static boolean referencesToItem(RepositoryItem pItem, boolean pRemove) throws RepositoryException {
    Repository repository = pItem.getRepository();
    boolean found = false;
    for (String typeName : repository.getItemDescriptorNames()) {
      RepositoryItemDescriptor type = repository.getItemDescriptor(typeName);
      if (type instanceof GSAItemDescriptor && ((GSAItemDescriptor) type).getSuperTypeDescriptor() != null)
        continue; // the root type's view covers the sub-types
      RepositoryView view = type.getRepositoryView();
      RepositoryItem[] items = view == null ? null : view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      if (items == null)
        continue;
      for (RepositoryItem item : items) {
        RepositoryItemDescriptor descriptor = item.getItemDescriptor();
        for (String name : descriptor.getPropertyNames()) {
          RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor) descriptor.getPropertyDescriptor(name);
          if (property == null || (property.getPropertyItemDescriptor() == null && property.getComponentItemDescriptor() == null))
            continue;
          Object value = item.getPropertyValue(name);
          if (!QueryValues.elements(value).contains(pItem))
            continue;
          found = true;
          if (!pRemove)
            return true;
          Object kept;
          if (value instanceof Collection) {
            java.util.List<Object> rest = new java.util.ArrayList<>((Collection) value);
            rest.removeIf(element -> element == pItem);
            kept = rest;
          }
          else if (value instanceof Map) {
            Map<Object, Object> rest = new java.util.LinkedHashMap<>((Map) value);
            rest.values().removeIf(element -> element == pItem);
            kept = rest;
          }
          else
            kept = null;
          getMutableRepositoryItem(item).setPropertyValue(name, kept);
        }
      }
    }
    return found;
  }
}
