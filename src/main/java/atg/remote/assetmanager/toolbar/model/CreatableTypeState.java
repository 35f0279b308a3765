package atg.remote.assetmanager.toolbar.model;

/**
 *  This is a bean class used to represent elements in the Create menu builder.
 */
public class CreatableTypeState
  extends ToolbarElementState {
  /**
   * Inherits the id, label, icon, tooltip, data and keyboard shortcut properties through
   * ToolbarElementState, so a create menu entry carries the same display fields as any other
   * toolbar element.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/model/CreatableTypeState.java#4 $$Change: 1179550 $";
  
  /** keeps the NucleusPathName of the repository context. */
  String mNucleusPathName;
  
  /** the Repository name */
  String mRepositoryName;

  /** the type name **/
  String mTypeName;

  /** the parent asset URI */
  String mParentAssetURI;

  /** The link propery name to the parent, if available */
  String mLinkPropertyName;
  
  /** Reverse link property information */
  boolean mReverseLink;

  /** the display name used when dialog is in create mode **/
  String mCreateDisplayName;

  /** the display name used when dialog is in new mode **/
  String mNewDisplayName;

  /**
   *  This method returns name of the Nucleus component in which the repository
   * resides. This is typically set by the ToolbarStateService.
   *
   *  @return keeps the NucleusPathName of the repository context. it should
   * not be null.
   */
  public String getNucleusPathName() {
    return mNucleusPathName;
  }

  /**
   *  This method can be used to indicate the name of the
   * Nucleus component in which the repository resides.
   */
  public void setNucleusPathName(String pNucleusPathName) {
    mNucleusPathName = pNucleusPathName;
  }
  
  /**
   *  This method returns name of the repository that 
   * support the type represented by this state.
   *
   *  @return the repository name. it should not be null.
   */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  /**
   *  This method can be used to indicate the name of the
   * repository that support type represented by this state.
   */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  /**
   *  This method returns the type name represented by this state.
   */
  public String getTypeName() {
    return mTypeName;
  }

  /**
   *  This method can be used to set the type name.
   */
  public void setTypeName(String pTypeName) {
    mTypeName = pTypeName;
  }

  /**
   *  returns the parent asset URI, if it exists, otherwise null.  If this
   * value is null, that implies the create operation will happen at the root
   * level of the taxonomy.
   */
  public String getParentAssetURI() {
    // Null means the new asset is created at the taxonomy root. In that case the link property
    // name is expected to be null as well, though nothing here checks the pairing.
    return mParentAssetURI;
  }

  /**
   *  This method can be used to set the parent asset URI.
   */
  public void setParentAssetURI(String pParentAssetURI) {
    mParentAssetURI = pParentAssetURI;
  }
  /**
   *  This method returns the linking property name used to link
   * the parent and child.  If parent asset URI is null, the link
   * property name should be null as well.
   */
  public String getLinkPropertyName() {
    // Names the property that joins parent and child, so it only has meaning when a parent asset
    // URI is set. The two values are stored independently.
    return mLinkPropertyName;
  }

  /**
   *  This method can be used to set the linking property name between
   * the parent and the child.
   */
  public void setLinkPropertyName(String pLinkPropertyName) {
    mLinkPropertyName = pLinkPropertyName;
  }
  
  /**
   *  This method returns the rverse link property information used to 
   * determine how the parent and child should be linked.  If parent asset 
   * URI is null, the link property name should be null as well.
   */
  public boolean isReverseLink() {
    // Defaults to false. Like the link property name, it only matters when a parent asset URI is
    // present.
    return mReverseLink;
  }

  /**
   *  This method can be used to set the reverse link property name between
   * the parent and the child.
   */
  public void setReverseLink(boolean pReverseLink) {
    mReverseLink = pReverseLink;
  }
 
  /**
   *  This method returns the localized display name of the asset type used 
   * by dialogs, when the user performs a Create operation.  Example: Create News Item
   */
  public String getCreateDisplayName() {
    // Distinct from the new display name. Setting one leaves the other unchanged, so both must be
    // filled for dialogs in either mode.
    return mCreateDisplayName;
  }

  /**
   *  This method can be used to set the display name of the asset type used
   * by dialogs, when the user performs a Create operation.
   */
  public void setCreateDisplayName(String pCreateDisplayName) {
    mCreateDisplayName = pCreateDisplayName;
  }
  

  /**
   *  This method returns the localized display name of the asset type used 
   * by dialogs, when the user performs a Create/New operation.  Example: New News Item
   */
  public String getNewDisplayName() {
    return mNewDisplayName;
  }

  /**
   *  This method can be used to set the 'new' display name of the asset type used
   * by dialogs, when the user performs a Create/New operation.
   */
  public void setNewDisplayName(String pNewDisplayName) {
    mNewDisplayName = pNewDisplayName;
  }
}
