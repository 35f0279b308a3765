package atg.remote.controlcenter.service;

import atg.remote.controlcenter.model.ApplicationState;

import java.util.Map;

/**
 * This is a callback interface for application initialization. if initializer
 * bean implements this interface, application manager will call back to this
 * interface for initialization. otherwise, application manager will return
 * map of parameters (application state bean in the map) and initializer can do
 * the initialization for itself.
 *
 *
 */
public interface ApplicationInitializer {
  //-------------------------------------
  // constants
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationInitializer.java#4 $$Change: 1179550 $";

  /**
   * Initialize application. When the application is initialized, initializer
   * bean will return the result. implementation can launch a JSF page if a JSF
   * application.
   */
  public Object initializeApplication(ApplicationState pApplicationState, Map pParameters);
}
