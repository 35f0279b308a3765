package atg.remote.assetmanager.editor.model;

/**
 * A ReferencePropertyState represents a repository reference through a
 * scaffold object used in an AssetEditor.
 *
 */
public class ReferencePropertyState extends PropertyState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/ReferencePropertyState.java#4 $$Change: 1179550 $";
  
  /**
   * These fields are separate from the inherited value and descriptor, and nothing here keeps them
   * in step with those.
   */
  private String mDisplayName;
  /**
   * A string identifier, null until set.
   */
  private String mId;
  private String mItemTypeDisplayName;
  /**
   * Kept as a string. No date parsing or format is applied here, so it is stored and returned as
   * supplied.
   */
  private String mLastModifiedDate;
  /**
   * Icon and media image path are independent strings, and either may be null.
   */
  private String mIcon;
  private String mMediaImagePath;

  /**
   * Sets the display name of the ReferencePropertyState
   *
   * @param pDisplayName the display name
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }


  /**
   * Gets the display name of the ReferencePropertyState
   *
   * @return the display name
   */
  public String getDisplayName() {
    return mDisplayName;
  }


  /**
   * Gets the ID of the ReferencePropertyState
   *
   * @return the ID
   */
  public String getId() {
    return mId;
  }


  /**
   * Sets the ID of the ReferencePropertyState
   *
   * @param pId the ID
   */
  public void setId(String pId) {
    mId = pId;
  }


  /**
   * Sets the type display name of the ReferencePropertyState
   *
   * @param pItemTypeDisplayName the item type display name
   */
  public void setItemTypeDisplayName(String pItemTypeDisplayName) {
    mItemTypeDisplayName = pItemTypeDisplayName;
  }


  /**
   * Gets the item type display name of the ReferencePropertyState
   *
   * @return the item type display name
   */
  public String getItemTypeDisplayName() {
    return mItemTypeDisplayName;
  }

  /**
   * Gets the Last Modified Date of the fully specified item
   * 
   * @return Last Modified Date of the fully specified item
   */
  public String getLastModifiedDate() {
    return mLastModifiedDate;
  }


  /**
   * Sets the Last Modified Date of the fully specified item
   * 
   * @param pLastModifiedDate
   *          Last Modified Date of the fully specified item
   */
  public void setLastModifiedDate(String pLastModifiedDate) {
    mLastModifiedDate = pLastModifiedDate;
  }

  /**
   * Gets the icon of the referenced item
   * 
   * @return the icon path of the referenced item
   */
  public String getIcon() {
    return mIcon;
  }

  /**
   * Sets the icon path of the referenced item
   * 
   * @param pIcon
   *          the icon path of the referenced item
   */
  public void setIcon(String pIcon) {
    mIcon = pIcon;
  }
  
  /**
   * Gets the media image path of the referenced item
   * 
   * @return the media image path of the referenced item
   */
  public String getMediaImagePath() {
    return mMediaImagePath;
  }

  /**
   * Sets the media image path of the referenced item
   * 
   * @param pMediaImagePath
   *          the media image path of the referenced item
   */
  public void setMediaImagePath(String pMediaImagePath) {
    mMediaImagePath = pMediaImagePath;
  }

}
