package atg.remote.assetmanager.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An ReferencePropertyDescriptorState holds the meta data about a single
 * ATG repository reference in an AssetEditor.
 */
public class ReferencePropertyDescriptorState extends PropertyDescriptorState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/ReferencePropertyDescriptorState.java#4 $$Change: 1179550 $";
  
  /**
   * These strings are null until set, and nothing checks that they name an existing repository or
   * item type.
   */
  private String mItemType;
  private String mItemTypeDisplayName;
  /**
   * Holds the name of a property, not a display name itself; null until set.
   */
  private String mDisplayNamePropertyName;
  private String mRepositoryName;
  private String mRepositoryPath;

  /**
   * Set the type of FULL item referred to by this property.
   */
  public void setItemType(String pItemType) {
    mItemType = pItemType;
  }


  /**
   * Gets type of item referred to by this property.
   */
  public String getItemType() {
    return mItemType;
  }

  /**
   * Set the type display name of the FULL item referred to by this property.
   */
  public void setItemTypeDisplayName(String pItemTypeDisplayName) {
    mItemTypeDisplayName = pItemTypeDisplayName;
  }


  /**
   * Gets type display name of the item referred to by this property.
   */
  public String getItemTypeDisplayName() {
    return mItemTypeDisplayName;
  }

  public String getDisplayNamePropertyName() {
    return mDisplayNamePropertyName;
  }
  
  public void setDisplayNamePropertyName(String pDisplayNamePropertyName) {
    mDisplayNamePropertyName = pDisplayNamePropertyName;
  }

  /**
   * Set the name of the repository containing the items referred to by this property.
   */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }


  /**
   * Gets name of the repository containing the items referred to by this property.
   */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  /**
   * Set the path of the repository containing the items referred to by this property.
   */
  public void setRepositoryPath(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }


  /**
   * Gets path of the repository containing the items referred to by this property.
   */
  public String getRepositoryPath() {
    return mRepositoryPath;
  }
  
  /**
   * whether this is a cascade delete property
   */
  private boolean mCascadeDelete = false;

  /**
   * With the is prefix the bean property is cascadeDelete. The flag defaults to false.
   */
  public boolean isCascadeDelete() {
    return mCascadeDelete;
  }

  public void setCascadeDelete(boolean pCascadeDelete) {
    mCascadeDelete = pCascadeDelete;
  }

  /**
   * Starts as an empty list. setSubTypes replaces it by reference and may set it to null.
   */
  private List<TypeDescriptor> mSubTypes = new ArrayList<TypeDescriptor>();

  /**
   * Sets the subtypes for the property.
   * @param pSubTypes the subtypes for this property.
   */
  public void setSubTypes(List<TypeDescriptor> pSubTypes) {
      mSubTypes = pSubTypes;
  }

  /**
   * Gets the subtypes for this property.
   * @return the subtypes for this property
   */
  public List<TypeDescriptor> getSubTypes() {
      return mSubTypes;
  }

}
