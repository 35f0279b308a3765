package atg.remote.assetmanager.editor.model;

/**
 * Describes an ATG Item Descriptor
 */
public class TypeDescriptor {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/TypeDescriptor.java#4 $$Change: 1179550 $";
  
  /**
   * All six fields are plain strings, null until set, with no validation.
   */
  private String mItemType;
  private String mItemTypeDisplayName;
  private String mRepositoryName;
  private String mRepositoryPath;
  /**
   * New and create display names are separate labels for a type drop-down, and setting one does
   * not fill the other.
   */
  private String mNewDisplayName;
  private String mCreateDisplayName;


  /**
   * Set the type of FULL item described by this descriptor.
   */
  public void setItemType(String pItemType) {
    // The reference descriptors hold their own item type and repository fields rather than a
    // TypeDescriptor, so values set here do not reach them.
    mItemType = pItemType;
  }


  /**
   * Gets type of item described by this descriptor.
   */
  public String getItemType() {
    return mItemType;
  }

  /**
   * Set the type display name of the FULL item described by this descriptor.
   */
  public void setItemTypeDisplayName(String pItemTypeDisplayName) {
    mItemTypeDisplayName = pItemTypeDisplayName;
  }


  /**
   * Gets type display name of the FULL item described by this descriptor.
   */
  public String getItemTypeDisplayName() {
    return mItemTypeDisplayName;
  }


  /**
   * Set the name of the repository containing the items described by this descriptor.
   */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }


  /**
   * Gets name of the repository containing the items described by this descriptor.
   */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  /**
   * Set the path of the repository containing the items described by this descriptor.
   */
  public void setRepositoryPath(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }


  /**
   * Gets path of the repository containing the items described by this descriptor.
   */
  public String getRepositoryPath() {
    return mRepositoryPath;
  }

  /**
   * Set the Display Name of a new item described by this descriptor for a type drop-down
   */
  public void setNewDisplayName(String pNewDisplayName) {
    mNewDisplayName = pNewDisplayName;
  }
  
  /**
   * Gets Display name of new item
   */
  public String getNewDisplayName() {
    return mNewDisplayName;
  }

  /**
   * Set the Create Display Name of a new item described by this descriptor for a type drop-down
   */
  public void setCreateDisplayName(String pCreateDisplayName) {
    mCreateDisplayName = pCreateDisplayName;
  }
  
  /**
   * Gets create display name of new item
   */
  public String getCreateDisplayName() {
    return mCreateDisplayName;
  }
  

}
