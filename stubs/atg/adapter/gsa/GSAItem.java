// Stand-in for the repository's item: an id, an item type and live property values (collections that the item
// hands out are the ones it holds, so changes to them write through).
package atg.adapter.gsa;

import atg.beans.DynamicPropertyConverterImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds an item's id, its type and its property values in a map in memory, with no database behind
 * it, unlike the library's SQL-backed item. Reads answer the id property and the id-part
 * properties from the id, which is split on ":", and answer properties that have another side
 * through the repository. Other properties come from the map, where an empty collection or map is
 * made on first read. Writes convert the value and copy collections into the held one. They then
 * fire an update event through the repository unless the item is transient.
 */
public class GSAItem implements MutableRepositoryItem {
  private final GSAItemDescriptor mItemDescriptor;
  private final String mRepositoryId;
  private boolean mTransient;
  private final Map<String, Object> mValues = new HashMap<>();

  public GSAItem(GSAItemDescriptor pItemDescriptor, String pRepositoryId, boolean pTransient) {
    mItemDescriptor = pItemDescriptor;
    mRepositoryId = pRepositoryId;
    mTransient = pTransient;
  }

  public String getRepositoryId() { return mRepositoryId; }
  public Repository getRepository() { return mItemDescriptor.getRepository(); }
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public GSAItemDescriptor getGSAItemDescriptor() { return mItemDescriptor; }
  public boolean isTransient() { return mTransient; }
  void setTransient(boolean pTransient) { mTransient = pTransient; }

  /** The value of a property; a multi-valued property gives its live (never null) collection or map. */
  public synchronized Object getPropertyValue(String pPropertyName) {
    if (pPropertyName == null)
      return null;
    if (pPropertyName.equals(mItemDescriptor.getIdPropertyName()))
      return mRepositoryId;
    List<String> idParts = Arrays.asList(mItemDescriptor.getIdPartPropertyNames());
    if (idParts.contains(pPropertyName)) {
      String[] parts = mRepositoryId.split(":", idParts.size());
      return idParts.indexOf(pPropertyName) < parts.length ? parts[idParts.indexOf(pPropertyName)] : null;
    }
    RepositoryPropertyDescriptor descriptor = (RepositoryPropertyDescriptor) mItemDescriptor.getPropertyDescriptor(pPropertyName);
    if (descriptor instanceof GSAPropertyDescriptor && ((GSAPropertyDescriptor) descriptor).getOtherSide() != null)
      return getGSARepository().getOtherSideItems(this, (GSAPropertyDescriptor) descriptor);
    Object value = mValues.get(pPropertyName);
    if (value == null && descriptor != null) {
      value = emptyCollection(descriptor.getPropertyType());
      if (value != null)
        mValues.put(pPropertyName, value);
    }
    return value;
  }

  /** Sets a property: text converts to the property's type; a collection is copied into the live one. */
  public void setPropertyValue(String pPropertyName, Object pValue) {
    Object newValue;
    synchronized (this) {
      RepositoryPropertyDescriptor descriptor = (RepositoryPropertyDescriptor) mItemDescriptor.getPropertyDescriptor(pPropertyName);
      if (descriptor == null)
        throw new IllegalArgumentException("no property " + pPropertyName + " in item type "
            + mItemDescriptor.getItemDescriptorName());
      if (pPropertyName.equals(mItemDescriptor.getIdPropertyName()))
        return;
      newValue = convert(descriptor, pValue);
      Object current = mValues.get(pPropertyName);
      if (current == null)
        current = emptyCollection(descriptor.getPropertyType());
      if (current instanceof Collection && current != pValue) {
        Collection live = (Collection) current;
        List<Object> copy = newValue instanceof Collection ? new ArrayList<>((Collection) newValue)
            : atg.adapter.gsa.query.QueryValues.elements(newValue);
        live.clear();
        live.addAll(copy);
        newValue = live;
      }
      else if (current instanceof Map && current != pValue) {
        Map live = (Map) current;
        Map<Object, Object> copy = newValue instanceof Map ? new LinkedHashMap<>((Map) newValue) : new LinkedHashMap<>();
        live.clear();
        live.putAll(copy);
        newValue = live;
      }
      else if (current != null && current == pValue)
        newValue = current;
      if (newValue == null)
        mValues.remove(pPropertyName);
      else
        mValues.put(pPropertyName, newValue);
    }
    if (!mTransient)
      getGSARepository().fireEvent(this, PropertiesChangedEvent.UPDATE,
          Collections.singletonMap(pPropertyName, newValue));
  }

  /** Sets a value with no conversion and no event (the loader and clones). */
  synchronized void putValue(String pPropertyName, Object pValue) {
    if (pValue == null)
      mValues.remove(pPropertyName);
    else
      mValues.put(pPropertyName, pValue);
  }

  /** The values set so far (a copy). */
  synchronized Map<String, Object> getValues() {
    return new HashMap<>(mValues);
  }

  GSARepository getGSARepository() { return (GSARepository) mItemDescriptor.getRepository(); }

  public String getItemDisplayName() {
    String property = mItemDescriptor.getItemDisplayNameProperty();
    Object value = property == null ? null : getPropertyValue(property);
    if (value instanceof RepositoryItem)
      return ((RepositoryItem) value).getItemDisplayName();
    return value != null ? String.valueOf(value) : mRepositoryId;
  }

  /** The ids of the contexts (sites) that the item's membership property holds, or an empty collection. */
  public Collection<String> getContextMemberships() {
    RepositoryPropertyDescriptor property = mItemDescriptor.getContextMembershipProperty();
    List<String> ids = new ArrayList<>();
    if (property != null)
      for (Object value : atg.adapter.gsa.query.QueryValues.elements(getPropertyValue(property.getName())))
        ids.add(value instanceof RepositoryItem ? ((RepositoryItem) value).getRepositoryId() : String.valueOf(value));
    return ids;
  }

  static Object emptyCollection(Class pType) {
    if (pType == null)
      return null;
    if (Set.class.isAssignableFrom(pType))
      return new ChangeAwareSet();
    if (List.class.isAssignableFrom(pType) || pType == Collection.class)
      return new ChangeAwareList();
    if (Map.class.isAssignableFrom(pType))
      return new LinkedHashMap();
    return null;
  }

  /** A value in the property's form: enumerated values and codes to the held form, text to numbers and dates. */
  static Object convert(RepositoryPropertyDescriptor pDescriptor, Object pValue) {
    if (pValue == null)
      return null;
    Class type = pDescriptor.getPropertyType();
    if (pDescriptor instanceof EnumPropertyDescriptor && !(pValue instanceof Collection)) {
      Object held = ((EnumPropertyDescriptor) pDescriptor).toPropertyValue(pValue);
      if (held == null)
        throw new IllegalArgumentException("\"" + pValue + "\" is no option of " + pDescriptor.getName());
      return held;
    }
    if (type == null || type.isInstance(pValue))
      return pValue;
    if (RepositoryItem.class.isAssignableFrom(type))
      throw new IllegalArgumentException("property " + pDescriptor.getName() + " takes a repository item");
    return DynamicPropertyConverterImpl.CONVERTER.convertValue(pDescriptor, pValue);
  }

  public String toString() {
    return mItemDescriptor.getItemDescriptorName() + ":" + mRepositoryId + (mTransient ? " (transient)" : "");
  }
}
