// Stand-in for the repository layer's item type: names, display names, properties, attributes and listeners.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.beans.BeanDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an item type's properties in insertion order and its names in a BeanDescriptor. The
 * plural, new and create display names fall back to the display name when unset. The context
 * membership property is read from the bean descriptor's "contextMembershipProperty" attribute.
 * Listeners are kept without duplicates, and events are sent to a copy of the list, so a listener
 * may remove itself while an event is being sent.
 */
public abstract class ItemDescriptorImpl implements RepositoryItemDescriptor {
  private final String mItemDescriptorName;
  private final BeanDescriptor mBeanDescriptor = new BeanDescriptor(RepositoryItem.class);
  private Repository mRepository;
  private String mPluralDisplayName;
  private String mNewDisplayName;
  private String mCreateDisplayName;
  private String mItemDisplayNameProperty;
  private boolean mWritable = true;
  private final Map<String, RepositoryPropertyDescriptor> mProperties = new LinkedHashMap<>();
  private final List<PropertiesChangedListener> mListeners = new ArrayList<>();

  protected ItemDescriptorImpl(Repository pRepository, String pName) {
    mRepository = pRepository;
    mItemDescriptorName = pName;
    mBeanDescriptor.setName(pName);
    mBeanDescriptor.setDisplayName(pName);
  }

  public String getItemDescriptorName() { return mItemDescriptorName; }
  public Repository getRepository() { return mRepository; }
  public BeanDescriptor getBeanDescriptor() { return mBeanDescriptor; }

  public String getDisplayName() { return mBeanDescriptor.getDisplayName(); }
  public void setDisplayName(String pValue) { mBeanDescriptor.setDisplayName(pValue); }
  public String getPluralDisplayName() { return mPluralDisplayName != null ? mPluralDisplayName : getDisplayName(); }
  public void setPluralDisplayName(String pValue) { mPluralDisplayName = pValue; }
  public String getNewDisplayName() { return mNewDisplayName != null ? mNewDisplayName : "New " + getDisplayName(); }
  public void setNewDisplayName(String pValue) { mNewDisplayName = pValue; }
  public String getCreateDisplayName() { return mCreateDisplayName != null ? mCreateDisplayName : getNewDisplayName(); }
  public void setCreateDisplayName(String pValue) { mCreateDisplayName = pValue; }
  public boolean isWritable() { return mWritable; }
  public void setWritable(boolean pValue) { mWritable = pValue; }

  /** The name of the property that gives an item's display name, or null. */
  public String getItemDisplayNameProperty() { return mItemDisplayNameProperty; }
  public void setItemDisplayNameProperty(String pValue) { mItemDisplayNameProperty = pValue; }
  public RepositoryPropertyDescriptor getDisplayNameProperty() {
    return (RepositoryPropertyDescriptor) getPropertyDescriptor(mItemDisplayNameProperty);
  }

  public void addPropertyDescriptor(RepositoryPropertyDescriptor pDescriptor) {
    mProperties.put(pDescriptor.getName(), pDescriptor);
  }

  public DynamicPropertyDescriptor getPropertyDescriptor(String pName) {
    return pName == null ? null : mProperties.get(pName);
  }

  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    return mProperties.values().toArray(new RepositoryPropertyDescriptor[0]);
  }

  public Collection<RepositoryPropertyDescriptor> getRepositoryPropertyDescriptors() {
    return mProperties.values();
  }

  public String[] getPropertyNames() { return mProperties.keySet().toArray(new String[0]); }
  public boolean hasProperty(String pName) { return pName != null && mProperties.containsKey(pName); }

  public RepositoryView getRepositoryView() {
    try {
      return mRepository.getView(mItemDescriptorName);
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  public boolean isContextMembershipEnabled() { return getContextMembershipProperty() != null; }

  /** The property named by the item type's "contextMembershipProperty" attribute, or null. */
  public RepositoryPropertyDescriptor getContextMembershipProperty() {
    Object name = mBeanDescriptor.getValue("contextMembershipProperty");
    return name == null ? null : (RepositoryPropertyDescriptor) getPropertyDescriptor(name.toString());
  }

  public boolean areInstances(RepositoryItemDescriptor pDescriptor) { return pDescriptor == this; }

  public boolean isInstance(Object pObject) {
    try {
      return pObject instanceof RepositoryItem && areInstances(((RepositoryItem) pObject).getItemDescriptor());
    }
    catch (RepositoryException e) {
      return false;
    }
  }

  public synchronized void addPropertiesChangedListener(PropertiesChangedListener pListener) {
    if (pListener != null && !mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  public synchronized void removePropertiesChangedListener(PropertiesChangedListener pListener) {
    mListeners.remove(pListener);
  }

  /** The listeners (a copy). */
  public synchronized List<PropertiesChangedListener> getPropertiesChangedListeners() {
    return new ArrayList<>(mListeners);
  }

  /** Sends an event to the listeners of this type. */
  public void firePropertiesChangedEvent(PropertiesChangedEvent pEvent) {
    for (PropertiesChangedListener listener : getPropertiesChangedListeners())
      listener.propertiesChanged(pEvent);
  }

  public String toString() {
    return getClass().getSimpleName() + ":" + mItemDescriptorName;
  }
}
