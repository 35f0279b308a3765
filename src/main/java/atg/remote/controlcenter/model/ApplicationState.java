package atg.remote.controlcenter.model;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This class contains the information required to configure an application on the client. This class will contain all of the information
 * necessary to know how to represent an application within the application tree, and determine the application's layout.
 */
@SuppressWarnings("unchecked")
public class ApplicationState implements Cloneable {

  /** Class versions */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/model/ApplicationState.java#4 $$Change: 1179550 $";

  //--------------------------------------------------------------------------
  // property: applicationId
  private String mApplicationId;

  /**
   * Sets the applicationId property.
   *
   * @see #getApplicationId
   * @param pApplicationId a value for the applicationId property.
   */
  public void setApplicationId(String pApplicationId) {
    // No uniqueness check is made here; the id is stored as given.
    mApplicationId = pApplicationId;
  }

  /**
   * Gets the applicationId property.
   * <p>
   * This identifies the application.  It is arbitrary, but unique.
   *
   * @return the applicationId property.
   */
  public String getApplicationId() {
    return mApplicationId;
  }

  //--------------------------------------------------------------------------
  // property: parentId
  private String mParentId = null;

  /**
   *  Sets the ID of the parent application, can be used to set the
   *  parent application 
   * 
   *  @param pParentId a String, ID to specify as the parent.
   */
  public void setParentId(String pParentId) {
    // Defaults to null. Nothing checks that the id names an existing application.
    mParentId = pParentId;
  }

  /**
   *  Returns the ID of the parent application.
   * 
   *  @return a String, the ID of the parent application.
   */
  public String getParentId() {
    return mParentId;
  }

  //--------------------------------------------------------------------------
  // property: applicationURL
  private String mApplicationURL;

  /**
   * Sets the applicationURL property.
   *
   * @see #getApplicationURL
   * @param pApplicationURL a value for the applicationURL property.
   */
  public void setApplicationURL(String pApplicationURL) {
    mApplicationURL = pApplicationURL;
  }

  /**
   * Gets the applicationURL property.
   * <p>
   * This is the partial URL for the application to use when initializing applications.
   *
   * @return the partial URL to use.
   */
  public String getApplicationURL() {
    return mApplicationURL;
  }

  //--------------------------------------------------------------------------
  // property: applicationClassName
  private String mApplicationClassName;

  /**
   * Sets the applicationClassName property.
   *
   * @see #getApplicationClassName
   * @param pApplicationClassName a value for the applicationClassName property.
   */
  public void setApplicationClassName(String pApplicationClassName) {
    mApplicationClassName = pApplicationClassName;
  }

  /**
   * Gets the fully qualified Java class name used for this application in the workarea.
   * <p>
   * This is the fully qualified class name to use for the on-screen representation of the application.
   *
   * @return the fully qualified Java class name to use for the application.
   */
  public String getApplicationClassName() {
    return mApplicationClassName;
  }

  //--------------------------------------------------------------------------
  // property: displayName
  private String mDisplayName;

  /**
   * Sets the displayName property.
   *
   * @see #getDisplayName
   * @param pDisplayName a value for the displayName property.
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /**
   * Gets the display name for this application.
   * <p>
   * This is a user-friendly display name for the application.  If the resourceBundleName property is set, then this method
   * attempts to read the displayNameResource from that resource bundle, using the current locale.  If reading from the resource bundle
   * fails, then the value of the displayName property is returned.
   *
   * @return a String display name.
   */
  public String getDisplayName() {

    // Falls back to the plain displayName in two cases: a null or empty resourceBundleName, or any
    // exception from the lookup, such as a bundle that cannot be found.
    String displayName = mDisplayName;

    if (!StringUtils.isEmpty(getResourceBundleName())) {
      try {
        // The bundle is loaded for the current user's locale on every call, so the same object can
        // return different names for users with different locales.
        displayName =
            ResourceUtils.getUserMsgResource(getDisplayNameResource(), getResourceBundleName(),
                                             ResourceBundle.getBundle(getResourceBundleName(), ServletUtil.getUserLocale()));
      }
      catch(Exception e) {
        return mDisplayName;
      }
    }

    return displayName;
  }

  //--------------------------------------------------------------------------
  // property: displayNameResource
  private String mDisplayNameResource;

  /**
   * Sets the displayNameResource property.
   *
   * @see #getDisplayNameResource
   * @param pDisplayNameResource a value for the displayNameResource property.
   */
  public void setDisplayNameResource(String pDisplayNameResource) {
    mDisplayNameResource = pDisplayNameResource;
  }

  /**
   * Gets the name of the resource containing the application's display name.
   * <p>
   * The resource will be looked up in the resource bundle specified by the resourceBundleName property.
   *
   * @return the display name resource.
   */
  public String getDisplayNameResource() {
    return mDisplayNameResource;
  }

  //--------------------------------------------------------------------------
  // property: resourceBundleName
  private String mResourceBundleName;

  /**
   * Sets the resourceBundleName property.
   *
   * @see #getResourceBundleName
   * @param pResourceBundleName a value for the resourceBundleName property.
   */
  public void setResourceBundleName(String pResourceBundleName) {
    mResourceBundleName = pResourceBundleName;
  }

  /**
   * Gets the name of the resource bundle the application will use.
   * <p>
   * It is used for localization of the application's display name.
   *
   * @return the value of the resource bundle to use.
   */
  public String getResourceBundleName() {
    return mResourceBundleName;
  }

  //--------------------------------------------------------------------------
  // property: applicationProperties
  private Map<String,Object> mApplicationProperties = new HashMap<String, Object>();

  /**
   * Sets the map of application properties to be used by this application.
   *
   * @see #getApplicationProperties
   * @param pApplicationProperties a value for the applicationProperties property.
   */
  public void setApplicationProperties(Map<String, Object> pApplicationProperties) {
    // The map is kept by reference. clone casts it to HashMap, so a map of any other class makes
    // clone throw ClassCastException; a null map is accepted and stays null in the clone.
    mApplicationProperties = pApplicationProperties;
  }

  /**
   * Gets the map of application properties to be used by this application.
   *
   * @return a Map of the application properties.
   */
  public Map<String, Object> getApplicationProperties() {
    return mApplicationProperties;
  }

  //--------------------------------------------------------------------------
  // property: enabled
  private boolean mEnabled;

  {
    // Applications start enabled; only setEnabled(false) turns this off.
    mEnabled = true;
  }

  /**
   * Sets the enabled property.
   *
   * @see #getEnabled
   * @param pEnabled a value for the enabled property.
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /**
   * Gets the enabled property.
   *
   * @return a boolean indicating the state.
   */
  public boolean getEnabled() {
    return mEnabled;
  }

  //--------------------------------------------------------------------------
  // property: maxWorkareas
  private int mMaxWorkareas;

  /**
   * Num workareas this application is allowed to have
   *
   * @return max workareas
   */
  public int getMaxWorkareas() {
    // Defaults to 0 until set, and no range is enforced.
    return mMaxWorkareas;
  }

  /**
   * Sets max workareas
   *
   * @param pMaxWorkareas value
   */
  public void setMaxWorkareas(int pMaxWorkareas) {
    mMaxWorkareas = pMaxWorkareas;
  }

  //--------------------------------------------------------------------------
  // property: childApplications
  private List<ApplicationState> mChildApplications;

  /**
   * List of children applications, can be null
   *
   * @return list of children applications
   */
  public List<ApplicationState> getChildApplications() {
    return mChildApplications;
  }

  /**
   * Sets list of children applications
   *
   * @param pChildApplications value
   */
  public void setChildApplications(List<ApplicationState> pChildApplications) {
    // Stored by reference. clone requires an ArrayList here, and a null list stays null in the
    // clone.
    mChildApplications = pChildApplications;
  }

  //--------------------------------------------------------------------------
  // property: minimumSize
  private int mMinimumSize;

  /**
   * Min size of the application, could be # pixels or %, depending on direction,
   * -1 means resizing of the component is disabled
   *
   * @return min size of the component
   */
  public int getMinimumSize() {
    return mMinimumSize;
  }

  /**
   * Set min size of the application
   *
   * @param pMinimumSize value
   */
  public void setMinimumSize(int pMinimumSize) {
    mMinimumSize = pMinimumSize;
  }

  
  //--------------------------------------------------------------------------
  // property: snapThreshold
  private int mSnapThreshold;

  /**
   * This is the pixel threshold used to auto-snap iViews and tabs.
   * 
   * @return min threshold.
   */
  public int getSnapThreshold() {
    return mSnapThreshold;
  }

  /**
   * Defaults to 0, and the value is not checked.
   */
  public void setSnapThreshold(int pSnapThreshold) {
    mSnapThreshold = pSnapThreshold;
  }

  //--------------------------------------------------------------------------
  // property: direction
  private String mDirection;

  /**
   * Direction in which the application lays out its children.
   *
   * @return direction
   */
  public String getDirection() {
    return mDirection;
  }

  /**
   * Sets direction for children
   *
   * @param pDirection
   */
  public void setDirection(String pDirection) {
    // Any string is stored; no set of allowed values is checked here.
    mDirection = pDirection;
  }

  //--------------------------------------------------------------------------
  // property: workareaApplicationId
  private String mWorkareaApplicationId;

  /**
   * Gets the workareaApplicationId property.
   *
   * @return the workarea application id.
   */
  public String getWorkareaApplicationId() {
    return mWorkareaApplicationId;
  }
  
  public void setWorkareaApplicationId(String pWorkareaApplicationId) {
    mWorkareaApplicationId = pWorkareaApplicationId;
  }

  //--------------------------------------------------------------------------
  // property: applicationExpanded
  private boolean mApplicationExpanded = false;

  /**
   *  Used to determine if we should display the application according to how is was rendered
   *  the previous time the user used this workarea.
   *
   * @return a boolean value.
   */
  public boolean isApplicationExpanded() {
    return mApplicationExpanded;
  }

  /**
   * This instructs the FlexCC to display the application to match how the user left the workarea.
   *
   * @param pApplicationExpanded
   */
  public void setApplicationExpanded(boolean pApplicationExpanded) {
    mApplicationExpanded = pApplicationExpanded;
  }

  //--------------------------------------------------------------------------

  /**
   * Creates a clone of this object. The application properties map and the child application list are copied, so that
   * the clone does not share them with this object.
   *
   * @throws CloneNotSupportedException  If this class is not declared to support {@link Cloneable}.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // super.clone copies every field, so strings, ints and booleans are independent, but the map
    // and list would be shared. The two steps below give the clone its own map and list.
    ApplicationState c = (ApplicationState) super.clone();

    if (mApplicationProperties != null) {
      // The copy is shallow: the values in the map are the same objects in both instances.
      c.mApplicationProperties = (HashMap<String, Object>) ((HashMap<String, Object>)mApplicationProperties).clone();
    }

    if (mChildApplications != null) {
      // Only the list is new. The child ApplicationState objects are shared, so changing a child
      // through one instance shows in the other.
      c.mChildApplications = (ArrayList<ApplicationState>) ((ArrayList<ApplicationState>)mChildApplications).clone();
    }

    return c;
  }
}
