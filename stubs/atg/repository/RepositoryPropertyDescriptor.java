// Stand-in for the repository layer's property descriptor: data type, item references and repository flags.
package atg.repository;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;

public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor {
  private RepositoryItemDescriptor mItemDescriptor;
  private RepositoryItemDescriptor mPropertyItemDescriptor;
  private RepositoryItemDescriptor mComponentItemDescriptor;
  private boolean mQueryable = true;
  private boolean mIdProperty;
  private boolean mDerived;
  private boolean mPersistent = true;
  private boolean mCacheable = true;
  private boolean mCascadeDelete;
  private Object mDefaultValue;
  private String mTypeName;
  private String mCategory;

  public RepositoryPropertyDescriptor() { }

  public RepositoryPropertyDescriptor(String pName) {
    super(pName);
  }

  /** The item type that owns the property. */
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(RepositoryItemDescriptor pDescriptor) { mItemDescriptor = pDescriptor; }

  /** The item type of a single item-valued property, else null. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() { return mPropertyItemDescriptor; }
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDescriptor) { mPropertyItemDescriptor = pDescriptor; }

  /** The item type of the elements of a multi-valued item property, else null. */
  public RepositoryItemDescriptor getComponentItemDescriptor() { return mComponentItemDescriptor; }
  public void setComponentItemDescriptor(RepositoryItemDescriptor pDescriptor) { mComponentItemDescriptor = pDescriptor; }

  public DynamicBeanInfo getPropertyBeanInfo() { return mPropertyItemDescriptor; }
  public DynamicBeanInfo getComponentPropertyBeanInfo() { return mComponentItemDescriptor; }

  public boolean isQueryable() { return mQueryable; }
  public void setQueryable(boolean pValue) { mQueryable = pValue; }
  public boolean isIdProperty() { return mIdProperty; }
  public void setIdProperty(boolean pValue) { mIdProperty = pValue; }
  public boolean isDerived() { return mDerived; }
  public void setDerived(boolean pValue) { mDerived = pValue; }
  public boolean isPersistent() { return mPersistent; }
  public void setPersistent(boolean pValue) { mPersistent = pValue; }
  public boolean isCacheable() { return mCacheable; }
  public void setCacheable(boolean pValue) { mCacheable = pValue; }
  public boolean getCascadeDelete() { return mCascadeDelete; }
  public void setCascadeDelete(boolean pValue) { mCascadeDelete = pValue; }
  public Object getDefaultValue() { return mDefaultValue; }
  public void setDefaultValue(Object pValue) { mDefaultValue = pValue; }

  /** The data type name of the definition file (string, int, enumerated, set, ...). */
  public String getTypeName() { return mTypeName; }
  public void setTypeName(String pName) { mTypeName = pName; }

  public String getCategory() { return mCategory; }
  /** The category also shows as the "propertyCategory" attribute, which the editor's tabs group by. */
  public void setCategory(String pCategory) {
    mCategory = pCategory;
    setValue("propertyCategory", pCategory);
  }

  public boolean isMultiValued() {
    return mComponentItemDescriptor != null || super.isMultiValued();
  }
}
