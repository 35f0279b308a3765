package atg.remote.workbench;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

/**
 * This class provides methods to access properties from an application configuration
 * object. This configuration object is used to access the Workbench.
 */
public class WorkbenchConfiguration
  extends GenericService {

	/**
	 * The class version string.
	 */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/workbench/WorkbenchConfiguration.java#4 $$Change: 1179550 $";

	/**
	 * The default name of the property used to define the URL of the Workbench.
	 */
  public static String DEFAULT_WORKBENCH_URL = "workbenchURL";

	/**
	 * The default name of the property used to define the URL of the user management in the 
	 * Workbench.
	 */
  public static String DEFAULT_WORKBENCH_USER_MANAGEMENT_URL = "workbenchUserManagementURL";

  ///////////////////////////////////////////////////////////////////////////
  // workbenchURLPropertyName property:String
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Stores the string that identifies the name of the property
   * that contains the Workbench URL.
   */
  protected String mWorkbenchURLPropertyName =
    DEFAULT_WORKBENCH_URL;

  /**
   * Returns the workbenchURLPropertyName.
   *
   * @return A string containing the value of the workbench URL property name.
   */
  public String getWorkbenchURLPropertyName () {
    return  mWorkbenchURLPropertyName;
  }

  /**
   * Sets the workbenchURLPropertyName property.
   *
   * @param pWorkbenchURLPropertyName A string which represents the value
   * of the workbench URL property name.
   */
  public void setWorkbenchURLPropertyName (String pWorkbenchURLPropertyName) {
    mWorkbenchURLPropertyName = pWorkbenchURLPropertyName;
  }


  ///////////////////////////////////////////////////////////////////////////
  // workbenchUserManagementURLPropertyName property:String
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Stores the string that identifies the name of the property
   * that contains the Workbench user management URL.
   */
  protected String mWorkbenchUserManagementURLPropertyName =
    DEFAULT_WORKBENCH_USER_MANAGEMENT_URL;

  /**
   * Returns the workbenchUserManagementURLPropertyName.
   *
   * @return A string containing the value of the workbench user
   * management URL property name.
   */
  public String getWorkbenchUserManagementURLPropertyName () {
    return  mWorkbenchUserManagementURLPropertyName;
  }

  /**
   * Sets the workbenchUserManagementURLPropertyName.
   *
   * @param pWorkbenchUserManagementURLPropertyName A string containing the 
   * value of the workbench user management URL property name.
   */
  public void setWorkbenchUserManagementURLPropertyName (String pWorkbenchUserManagementURLPropertyName) {
    mWorkbenchUserManagementURLPropertyName = pWorkbenchUserManagementURLPropertyName;
  }


  ///////////////////////////////////////////////////////////////////////////
  // showLinksToWorkbench property:boolean
  ///////////////////////////////////////////////////////////////////////////
  protected boolean mShowLinksToWorkbench = true;

  /**
   * @param pShowLinksToWorkbench whether links to the Workbench should be shown
   */
  public void setShowLinksToWorkbench (boolean pShowLinksToWorkbench) {
    mShowLinksToWorkbench = pShowLinksToWorkbench;
  }

  /**
   * Getter for showLinksToWorkbench property. If we have an applicationConfiguration then 
   * return showLinksToWorkbench, else return false.
   *
   * @return whether links to the Workbench should be shown
   */
  public boolean getShowLinksToWorkbench () {
    // With no application configuration resolved, links are never shown, whatever
    // showLinksToWorkbench is set to.
    Object component = getApplicationConfiguration();
    return (component != null && mShowLinksToWorkbench);
  }


  ///////////////////////////////////////////////////////////////////////////
  // ApplicationConfigurationPath property:String
  ///////////////////////////////////////////////////////////////////////////
  private String mApplicationConfigurationPath = null;

  /**
   * @return the Nucleus path of the application configuration object
   */
  public String getApplicationConfigurationPath () {
    return mApplicationConfigurationPath;
  }

  /**
   * Sets the path and resolves the application configuration object from it.
   *
   * @param pApplicationConfigurationPath the Nucleus path of the application
   * configuration object
   */
  public void setApplicationConfigurationPath (String pApplicationConfigurationPath) {
    // The path is resolved immediately through the global Nucleus, not on each read. A path set
    // before its component can be resolved leaves the configuration null. Any object set directly
    // beforehand is replaced by the result of this lookup.
    mApplicationConfigurationPath = pApplicationConfigurationPath;
    setApplicationConfiguration (Nucleus.getGlobalNucleus().resolveName(getApplicationConfigurationPath(), false));
  }

  ///////////////////////////////////////////////////////////////////////////
  // ApplicationConfiguration property:Object
  ///////////////////////////////////////////////////////////////////////////
  private Object mApplicationConfiguration = null;

  /**
   * @return the application configuration object
   */
  public Object getApplicationConfiguration () {
    return mApplicationConfiguration;
  }

  /**
   * @param pApplicationConfiguration the application configuration object
   */
  public void setApplicationConfiguration (Object pApplicationConfiguration) {
    // Setting the object directly bypasses the path, so the stored path and the object may no
    // longer match.
    mApplicationConfiguration = pApplicationConfiguration;
  }

  //-------------------------------------
  /**
   * Obtains the URL for the Workbench from the application configuration object.
   *
   * @return The URL of the workbench.
   */
  public String getWorkbenchURL () {
    // The URL is read from whichever property the name points to. With the default name
    // "workbenchURL", the configuration object's workbenchURL property is returned.
    return getPropertyByName (getWorkbenchURLPropertyName());
  }

  //-------------------------------------
  /**
   * Obtains the URL for user management in the Workbench from the application 
   * configuration object.
   *
   * @return The URL for user management in the Workbench.
   */
  public String getWorkbenchUserManagementURL () {
    return getPropertyByName (getWorkbenchUserManagementURLPropertyName());
  }

  /*
   * Encapsulates the code for obtaining the value of a property from the 
   * application configuration object.  This method will return null when
   * the application configuration object is not set, when the property 
   * does not exist or when it has no value.
   *
   * @return value of the named property from the application configuration 
   * 	object as a string type.
   */
  private String getPropertyByName (String pPropertyName) {
    // Without a configuration object there is nothing to read, so both URL getters return null.
    Object component = getApplicationConfiguration();
    if (component == null) {
      return null;
    }
    try {
      // Any property type is accepted and converted with toString; a null value stays null rather
      // than becoming the text "null".
      Object value = BeanUtils.getPropertyValue (component, pPropertyName);
      return (value == null) ? null : value.toString();
    }
    catch (ItemNotFoundException e) {
      if (isLoggingError()) {
        // A property that does not exist on the configuration object is logged and reported as
        // null, so the URL getters never throw for it.
        logError ("Trying to get workbenchURL from " +component, e);
      }
      return null;
    }
  }
}
