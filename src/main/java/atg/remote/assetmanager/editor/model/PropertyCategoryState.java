package atg.remote.assetmanager.editor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A PropertyCategoryState represents an organizational grouping of properties
 * within the Category view
 *
 */
public class PropertyCategoryState {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/PropertyCategoryState.java#4 $$Change: 1179550 $";
  
  private String mDisplayName;
  /**
   * Starts empty rather than null. setPropertyStates swaps in the caller's list by reference and
   * may set it to null.
   */
  private List<PropertyState> mPropertyStates = new ArrayList<PropertyState>();
  private String mCategoryImageURL;
  /**
   * Width and height default to 0 and are not validated, so negative sizes are stored as given.
   */
  private int mCategoryImageWidth;
  private int mCategoryImageHeight;
  private String mContextHelpString;

  /**
   * Sets the display name of the Category
   * 
   * @param pDisplayName
   *            the display name
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }


  /**
   * Gets the display name of the Category
   * 
   * @return the display name
   */
  public String getDisplayName() {
    return mDisplayName;
  }


  /**
   * Sets a list of properties
   * 
   * @param pPropertyStates
   *            the properties
   */
  public void setPropertyStates(List<PropertyState> pPropertyStates) {
    mPropertyStates = pPropertyStates;
  }


  /**
   * Gets a list of properties
   * 
   * @return the properties
   */
  public List<PropertyState> getPropertyStates() {
    return mPropertyStates;
  }
  
  /**
   * Sets the image URL of the category
   * 
   * @param pCategoryImageURL
   *            the category image URL
   */
  public void setCategoryImageURL(String pCategoryImageURL) {
    // Stored as a plain string; no format check or resolution happens here.
    mCategoryImageURL = pCategoryImageURL;
  }

  /**
   * Gets the image URL of the category
   * 
   * @return the image URL of the category
   */
  public String getCategoryImageURL() {
    return mCategoryImageURL;
  }

  /**
   * Set the width of the category image
   */
  public void setCategoryImageWidth (int pWidth)
  {
    mCategoryImageWidth = pWidth;
  }

  /**
   * Get the width of the category image
   * 
   * @return the width of the category image
   */
	public int getCategoryImageWidth() {
    return mCategoryImageWidth;
  }

  /**
   * Set the height of the category image
   */
  public void setCategoryImageHeight (int pHeight)
  {
    mCategoryImageHeight = pHeight;
  }

  /**
   * Get the height of the category image
   * 
   * @return the height of the category image
   */
	public int getCategoryImageHeight() {
    return mCategoryImageHeight;
  }

  /**
   * Sets the context help string of the category
   * 
   * @param pContextHelpString
   *            the context help string
   */
  public void setContextHelpString (String pContextHelpString)
  {
    mContextHelpString = pContextHelpString;
  }
  
  /**
   * Gets the context help string of the category
   * 
   * @return the context help string of the category
   */
  public String getContextHelpString() {
    return mContextHelpString;
  }

  /**
   * Unlike the other flags in this package, this one defaults to true. Only an explicit false
   * hides the heading.
   */
  private boolean mShowHeading = true;
  
  /**
   * Sets the showHeading flag
   * 
   * @param pShowHeading
   */
  public void setShowHeading(boolean pShowHeading) {
    mShowHeading = pShowHeading;
  }

  /**
   * Gets the showHeading flag
   * 
   * @return showHeading flag
   */
  public boolean getShowHeading() {
    return mShowHeading;
  }
}
