package atg.remote.controlcenter.service;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 * This service will be set the application context of the currently
 * running application.
 *
 *
 */
public class ApplicationContext extends GenericService {
  //-------------------------------------
  // constants
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationContext.java#4 $$Change: 1179550 $";

  /* path for getting the current applicaton context service */
  public static String APPLICATION_CONTEXT_PATH =
    "/atg/remote/controlcenter/service/ApplicationContext";

  //-------------------------------------
  // properties
  //-------------------------------------

  /* to store the applicaton configuration manager */
  ApplicationConfigurationManager mApplicationConfigurationManager;
  public void setApplicationConfigurationManager(ApplicationConfigurationManager pApplicationConfigurationManager){
    mApplicationConfigurationManager = pApplicationConfigurationManager;
  }
  public ApplicationConfigurationManager getApplicationConfigurationManager(){
    return mApplicationConfigurationManager;
  }


  /* to store the application id of the current requested application */
  protected String mApplicationId;
  /**
   * Holds the id of the application requested in the current request.
   */
  public void setApplicationId(String pApplicationId){
    mApplicationId = pApplicationId;
  }
  public String getApplicationId(){
    return mApplicationId;
  }

  /**
   * Return the current ApplicationContext from the request scope.
   */
  public static ApplicationContext getCurrentContext(){
    // Outside a request there is no request scope, so this returns null.
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if(request == null) return null;

    // Resolves the component at APPLICATION_CONTEXT_PATH through the current request.
    return (ApplicationContext)request.resolveName(APPLICATION_CONTEXT_PATH);
  }

  /**
   * Returns the Id of the current application.
   * This is read from the ApplicationContext stored in the request scope.
   */
  public static String getCurrentApplicationId() {
    ApplicationContext ac = getCurrentContext();

    if(ac == null) return null;

    return ac.getApplicationId();
  }

  /**
   * Returns the configuration object for the current application.
   * This is read from the ApplicationContext stored in the request scope
   * using the current application id.
   */
  public static Object getCurrentApplicationConfiguration() {
    ApplicationContext ac = getCurrentContext();

    if(ac == null) return null;

    return ac.getApplicationConfiguration();
  }
  
  /**
   * Returns the application object for the current application.
   * Returns null if current application is not found.
   * @return     the Application object.
   */
  public static Application getCurrentApplication() {
    ApplicationContext ac = getCurrentContext();

    if(ac == null) return null;

    // getApplication returns null for an unknown or null id, since HashMap accepts a null key.
    return ac.getApplicationConfigurationManager().getApplication(ac.getApplicationId());
  }
  
  /**
   * From the ApplicationContext stored in the request scope,
   * get the current application. Then return the 
   * object held within the application's configuration path.
   * What the object is depends on the implementing application.
   *
   * @return found object using the application's configuration path, or null
   * if the current application is null, or if not found in the request scope, or if there's no
   * configuration.
   */
  public Object getApplicationConfiguration() {
    // Uses this instance's application id.
    return getApplicationConfiguration(getApplicationId());
  }
  
  /**
   * From the specified application Id, get the application.
   * Then return the object held within the application's 
   * configuration path.  What the object is depends on the
   * implementing application.
   *
   * @param pApplicationId     the application id.
   * @return found object using the application's configuration path, or null
   * if the application, or configuration is not found.
   */
  protected Object getApplicationConfiguration(String pApplicationId) {
    // Returns null when the id is unknown to the manager.
    Application application = getApplicationConfigurationManager().getApplication(pApplicationId);
    if(application == null) return null;

    String applicationConfigPath = application.getConfigurationPath();
    // A null or empty configuration path means the application has no configuration object.
    if(StringUtils.isEmpty(applicationConfigPath)) return null;
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    // The configuration path is resolved through the current request.
    return request.resolveName(applicationConfigPath);
    
  }
}
