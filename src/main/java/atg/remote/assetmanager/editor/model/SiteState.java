package atg.remote.assetmanager.editor.model;

/**
 * A SiteState is used to describe the name of a sharing site the user
 * can see.
 *
 */
public class SiteState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/SiteState.java#4 $$Change: 1179550 $";
  
  private String mDisplayName;
  /**
   * Identifier and display name are set separately. Neither is validated, and both are null until
   * set.
   */
  private String mId;

  /**
   * Sets the display name of the Site
   * 
   * @param pDisplayName
   *            the display name
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }


  /**
   * Gets the display name of the Site
   * 
   * @return the display name
   */
  public String getDisplayName() {
    return mDisplayName;
  }
  
  
  public void setId(String pId) {
    mId = pId;
  }
  
  public String getId() {
    return mId;
  }
  
}
