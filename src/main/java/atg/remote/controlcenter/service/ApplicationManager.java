package atg.remote.controlcenter.service;

import atg.remote.controlcenter.model.ApplicationState;

import java.util.List;
import java.util.Map;

/**
 * This is a service interface for application manager.
 *
 *
 * <p>
 * This is a service interface to get available applications based on user's role.
 * <p>
 * Application Manager should initialize application before setting focus to the
 * application. When the application is initialized, application manager will
 * return the result from the application initializer. By default, it will return
 * map with application state bean. However, implementation can launch a JSF page
 * if a JSF application
 *
 */
public interface ApplicationManager {
  //-------------------------------------
  // constants
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationManager.java#4 $$Change: 1179550 $";

  /**
   * Returns list of available applications
   * @param pApplicationId The application id
   * @param pApplicationExtra the extra map for possible application specific initialization data
   * @return list of available applications
   * @throws ApplicationConfigurationException
   */
  public List<ApplicationState> getApplications(String pApplicationId, Map pApplicationExtra)
     throws ApplicationConfigurationException;

  /**
   * Initialize application. When the application is initialized, application
   * manager will return the result from the application initializer. By default,
   * it will return map of parameters (application state bean in the map).
   * However, implementation can launch a JSF page if a JSF application.
   */
  public Object initializeApplication(String pApplicationId, Map pApplicationExtra);

  /**
   * Returns the Id of the application that is initially loaded upon BCC entry
   */
  public String getInitialApplication();

}
