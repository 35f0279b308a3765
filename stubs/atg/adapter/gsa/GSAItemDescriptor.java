// Stand-in for the repository's item type: super-type and sub-types, id property and id space, the sub-type
// property, and the type's items (held in memory, in the order they were added).
package atg.adapter.gsa;

import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Links types into a super-type tree: setting a super-type also adds this type to that parent's
 * sub-type list. The id spaces and the sub-type property are looked up through the super-type
 * chain when this type sets none. newItem makes a folder item or a plain item, depending on the
 * folder flag. The type's items sit in a map in memory, and no table is read or written, unlike
 * the library's adapter. getOwnItems copies that map under the repository's lock.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl implements RepositoryItemDescriptorContainer {
  private GSAItemDescriptor mSuperTypeDescriptor;
  private final List<GSAItemDescriptor> mSubTypeDescriptors = new ArrayList<>();
  private String mIdPropertyName = "id";
  private String[] mIdPartPropertyNames = new String[0];
  private String[] mIdSpaceNames;
  private String mSubTypeValue;
  private String mSubTypePropertyName;
  private String mLastModifiedPropertyName;
  private String mVersionPropertyName;
  private String mFolderIdPropertyName;
  private String mContentNamePropertyName;
  private String mContentPathPropertyName;
  private String mContentPropertyName;
  private String mContentLengthPropertyName;
  private boolean mFolder;
  private final Table mPrimaryTable = new Table(this);
  final Map<String, GSAItem> mItems = new LinkedHashMap<>();

  public GSAItemDescriptor(GSARepository pRepository, String pName) {
    super(pRepository, pName);
  }

  public GSARepository getGSARepository() { return (GSARepository) getRepository(); }

  public GSAItemDescriptor getSuperTypeDescriptor() { return mSuperTypeDescriptor; }

  void setSuperTypeDescriptor(GSAItemDescriptor pSuperType) {
    mSuperTypeDescriptor = pSuperType;
    if (pSuperType != null && !pSuperType.mSubTypeDescriptors.contains(this))
      pSuperType.mSubTypeDescriptors.add(this);
  }

  /** The direct sub-types (never null). */
  public GSAItemDescriptor[] getSubTypeDescriptors() { return mSubTypeDescriptors.toArray(new GSAItemDescriptor[0]); }

  /** This type and all its sub-types, depth first. */
  public List<GSAItemDescriptor> getTypeAndSubTypes() {
    List<GSAItemDescriptor> types = new ArrayList<>();
    types.add(this);
    for (GSAItemDescriptor subType : mSubTypeDescriptors)
      types.addAll(subType.getTypeAndSubTypes());
    return types;
  }

  /** The names of all sub-types (not this type). */
  public String[] getItemDescriptorNames() {
    List<String> names = new ArrayList<>();
    for (GSAItemDescriptor type : getTypeAndSubTypes())
      if (type != this)
        names.add(type.getItemDescriptorName());
    return names.toArray(new String[0]);
  }

  public RepositoryItemDescriptor getParentItemDescriptor() { return mSuperTypeDescriptor; }

  public boolean areInstances(RepositoryItemDescriptor pDescriptor) {
    for (GSAItemDescriptor type = pDescriptor instanceof GSAItemDescriptor ? (GSAItemDescriptor) pDescriptor : null;
        type != null; type = type.mSuperTypeDescriptor)
      if (type == this)
        return true;
    return false;
  }

  public String getIdPropertyName() { return mIdPropertyName; }
  /** The properties that read the parts of an id of several columns ("p1:u1"), in order; empty for one column. */
  public String[] getIdPartPropertyNames() { return mIdPartPropertyNames; }
  public void setIdPartPropertyNames(String[] pNames) { mIdPartPropertyNames = pNames; }
  public void setIdPropertyName(String pName) { mIdPropertyName = pName; }
  public GSAPropertyDescriptor getIdProperty() {
    return (GSAPropertyDescriptor) getPropertyDescriptor(mIdPropertyName);
  }

  public String[] getIdSpaceNames() {
    if (mIdSpaceNames != null)
      return mIdSpaceNames;
    return mSuperTypeDescriptor != null ? mSuperTypeDescriptor.getIdSpaceNames() : new String[] { getItemDescriptorName() };
  }
  public void setIdSpaceNames(String[] pNames) { mIdSpaceNames = pNames; }

  /** The value of the sub-type property that marks items of this type. */
  public String getSubTypeValue() { return mSubTypeValue; }
  public void setSubTypeValue(String pValue) { mSubTypeValue = pValue; }

  public void setSubTypePropertyName(String pName) { mSubTypePropertyName = pName; }
  public GSAPropertyDescriptor getSubTypeProperty() {
    String name = mSubTypePropertyName;
    for (GSAItemDescriptor type = this; name == null && type != null; type = type.mSuperTypeDescriptor)
      name = type.mSubTypePropertyName;
    return name == null ? null : (GSAPropertyDescriptor) getPropertyDescriptor(name);
  }

  public void setLastModifiedPropertyName(String pName) { mLastModifiedPropertyName = pName; }
  public RepositoryPropertyDescriptor getLastModifiedProperty() {
    return (RepositoryPropertyDescriptor) getPropertyDescriptor(mLastModifiedPropertyName);
  }

  public void setVersionPropertyName(String pName) { mVersionPropertyName = pName; }
  public RepositoryPropertyDescriptor getVersionProperty() {
    return (RepositoryPropertyDescriptor) getPropertyDescriptor(mVersionPropertyName);
  }

  public void setFolderIdPropertyName(String pName) { mFolderIdPropertyName = pName; }
  public RepositoryPropertyDescriptor getFolderIdProperty() {
    return (RepositoryPropertyDescriptor) getPropertyDescriptor(mFolderIdPropertyName);
  }

  /** The name of a folder or of a content item's file (content items: see GSAContentItemDescriptor). */
  public void setContentNamePropertyName(String pName) { mContentNamePropertyName = pName; }
  public RepositoryPropertyDescriptor getContentNameProperty() {
    return (RepositoryPropertyDescriptor) getPropertyDescriptor(mContentNamePropertyName);
  }

  public void setContentPathPropertyName(String pName) { mContentPathPropertyName = pName; }
  public RepositoryPropertyDescriptor getContentPathProperty() {
    return (RepositoryPropertyDescriptor) getPropertyDescriptor(mContentPathPropertyName);
  }

  public void setContentPropertyName(String pName) { mContentPropertyName = pName; }
  public RepositoryPropertyDescriptor getContentProperty() {
    return (RepositoryPropertyDescriptor) getPropertyDescriptor(mContentPropertyName);
  }

  public void setContentLengthPropertyName(String pName) { mContentLengthPropertyName = pName; }
  public RepositoryPropertyDescriptor getContentLengthProperty() {
    return (RepositoryPropertyDescriptor) getPropertyDescriptor(mContentLengthPropertyName);
  }

  /** A folder type: its items are folders (GSAFolderItem). */
  public void setFolder(boolean pFolder) { mFolder = pFolder; }

  /** A new item of this type. */
  GSAItem newItem(String pId, boolean pTransient) {
    return mFolder ? new GSAFolderItem(this, pId, pTransient) : new GSAItem(this, pId, pTransient);
  }

  public RepositoryPropertyDescriptor[] getCascadeDeleteProperties() {
    List<RepositoryPropertyDescriptor> properties = new ArrayList<>();
    for (RepositoryPropertyDescriptor property : getRepositoryPropertyDescriptors())
      if (property.getCascadeDelete())
        properties.add(property);
    return properties.toArray(new RepositoryPropertyDescriptor[0]);
  }

  public Table getPrimaryTable() { return mPrimaryTable; }

  /** The items of exactly this type (not of sub-types), in the order they were added. */
  public List<GSAItem> getOwnItems() {
    synchronized (getGSARepository()) {
      return new ArrayList<>(mItems.values());
    }
  }
}
